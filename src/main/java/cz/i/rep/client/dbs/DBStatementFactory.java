/*
 * Keeps one process-wide database type and builds a matching DBStatement on each makeInstance
 * call, so setDBType must be called first.
 */
package cz.i.rep.client.dbs;

public class DBStatementFactory
{
    public static final int PG_SQL = 0;
    public static final int SYBASE = 1;
    public static final int MS_SQL = 2;
    public static final int MCKOI = 3;
    public static final int HYPERSONIC_SQL = 4;
    public static final int INFORMIX = 5;
    public static final int ORACLE = 6;

    /**
     * Starts at -1, which matches no constant.
     */
    private static int dbSelected = -1;

	private DBStatementFactory(){}

    public static final void setDBType(int type)
    {
        // Any int is stored without a range check.
        dbSelected = type;
    }

    public static final DBStatement makeInstance()
    {
        if (dbSelected == PG_SQL) return new PGStatement();
        else if (dbSelected == SYBASE) return new SybaseStatement();
        else if (dbSelected == MS_SQL) return new MSSQLStatement();
        else if (dbSelected == MCKOI) return new MckoiStatement();
        else if (dbSelected == HYPERSONIC_SQL) return new HSQLDBStatement();
        // Reached for INFORMIX, ORACLE, the initial -1 or any other value.
        return null;
    }
}
