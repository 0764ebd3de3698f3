package cz.i.rep.client.gui;

import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBReader;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.awt.Component;
import java.util.ArrayList;

/**
 * EmailAddressInfo, represents information about one email address<p>
 * User name + address + default flag<p>
 */
public class EmailAddressInfo {
    /**
     * These fields are public and are read directly by EmailAddressTableModel. The no-argument
     * constructor leaves all three null.
     */
    public String name = null;
    public String email = null;
    public Boolean def = null;

    public EmailAddressInfo() {
    }
    public EmailAddressInfo(String name, String email, Boolean def) {
        this.name = name;
        this.email = email;
        this.def = def;
    }
    /**
     * This method loads emails addresses, shows an error message and returns null if an error occurs.
     * @param parentFrm Frame and component
     * @return ArrayList of EmailAddressInfo(name + email + default)
     */
    public static ArrayList loadEmailAddressData(Component parentFrm){
    	ArrayList emailData = new ArrayList();
        DBConnection conn = new DBConnection();
        DBStatement sm = DBStatementFactory.makeInstance();
        try {
            // The connection is requested inside the try, so a failure to connect is also reported
            // and returns null.
            conn.grantConnection();
            sm.setType(DBStatement.SELECT);
            sm.addTable("rp_tEmailAdd");
            sm.addColumn("name");
            sm.addColumn("email");
            sm.addColumn("implicit");
            sm.executeQuery(conn);
            DBReader reader = sm.getReader();
            while (reader.nextRow()) {
            	// Reader indexes follow the addColumn order: 0 name, 1 email, 2 implicit. Only a
            	// bit value of 1 counts as default.
            	emailData.add(new EmailAddressInfo(reader.getString(0), 
            									   reader.getString(1), 
            									   new Boolean(reader.getBit(2) == 1)));
            }
            // No rows gives an empty list. Null is returned only on error, after the message has
            // been shown.
            return emailData;
        }
        catch (Exception e) {
            e.printStackTrace();
            GuiUtils.error(parentFrm, new DBException(e), GuiUtils.getString("MSG_SETUPDLG_CANTREADEMAILS"));
            return null;
        }
        finally {
                // This runs on both paths. The statement is closed and the connection released,
                // and cleanup errors are ignored so they cannot replace the result.
                try {
                        if (sm != null) sm.close();
                        conn.releaseConnection();
                }
                catch (Exception exx) { }
        }
    };
    /**
     * This method loads email addresses marked as default.<p>
     * (For select list in delivery dialog).
     * 
     * Shows an error message if error occurs.
     * @param parentFrm Frame and component
     * @return null if error occurs or ArrayList of Strings
     */
    public static ArrayList getDefaultEmailAddresses(Component parentFrm){
    	ArrayList emailData = new ArrayList();
        DBConnection conn = new DBConnection();
        DBStatement sm = DBStatementFactory.makeInstance();
        try {
            conn.grantConnection();
            sm.setType(DBStatement.SELECT);
            sm.addTable("rp_tEmailAdd");
            sm.addColumn("email");
            // Only rows flagged implicit are returned. Unlike loadEmailAddressData, the list holds
            // plain email Strings.
            sm.setWhere("implicit = 1");
            sm.executeQuery(conn);
            DBReader reader = sm.getReader();
            while (reader.nextRow()) {
            	emailData.add(reader.getString(0) );
            }
            return emailData;
        }
        catch (Exception e) {
            e.printStackTrace();
            GuiUtils.error(parentFrm, new DBException(e), GuiUtils.getString("MSG_SETUPDLG_CANTREADEMAILS"));
            return null;
        }
        finally {
                try {
                        if (sm != null) sm.close();
                        conn.releaseConnection();
                }
                catch (Exception exx) { }
        }
    };
}
