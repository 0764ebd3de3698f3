package cz.i.rep.client.dbs;

import cz.i.rep.client.gui.GuiUtils;

/**
 * Class used for transferring error states based on database throwing proper
 * error message 
 */
public class DBException extends Exception
{
	String message = null;
	
	public DBException() {
		super();
	}

	public DBException(String message) {
		super();
		this.message = message;
	}

	public DBException(Exception cause) {
		super(cause);
	}

	/**
	 * message is set only by the String constructor; otherwise a localized generic text is
	 * returned even when a cause exists.
	 */
	public String getMessage() {
		if (this.message != null) {
			return message;
		} else {
			return GuiUtils.getString("MSG_DBEXCEPT_UNKNOWNERR");
		}
	}
	
}
