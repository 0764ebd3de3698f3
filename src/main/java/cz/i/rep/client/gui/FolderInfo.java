/*
 * Models one folder in a mail client folder tree: its name, a numeric type code, a system or user
 * flag, parent and child links, a cache of loaded objects and a lazily built Swing mail table.
 * Type codes are converted to and from stored strings by getTypeString and getFolderType. The same
 * codes drive the capability checks for subfolder creation, opening a mail window and local
 * storage. FolderNode wraps instances as tree user objects and calls add and remove so both trees
 * stay in step. createMailTable_Model must run before the table getters return anything but null.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.theme.UISwitchListener;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.UIManager;

public class FolderInfo {

	/**
	 * Values for folderTypeDefined only, kept apart from the 1xx folder type codes held in type; a
	 * new folder starts as SYSTEM_DEFINED.
	 */
	public static final int			SYSTEM_DEFINED			= 10;
	public static final int			USER_DEFINED			= 11;

	public static final int			INBOX					= 101;
	public static final int			SENT					= 102;
	public static final int			TRASH					= 103;
	public static final int			TEMPLATES				= 104;
	public static final int			DRAFTS					= 105;
	public static final int			CENTER_INBOX			= 106;
	public static final int			CENTER_SENT				= 107;
	public static final int			CENTER					= 108;
	public static final int			LOCAL					= 109;
	public static final int			ROOT					= 110;
	public static final int			TOSEND					= 111;
	public static final int			CENTER_DETAIL			= 112;

	// uzivatelske foldery stejneho typu jak je CENTER_INBOX
	public static final int			CENTER_INBOX_STANDARD	= 120;
	// uzivatelske foldery stejneho typu jak je CENTER_SENT
	public static final int			CENTER_SENT_STANDARD	= 130;

	/**
	 * Receipt and expiry subtypes numbered just above CENTER_INBOX_STANDARD (120); each has its
	 * own string in getTypeString and getFolderType, and none may hold subfolders.
	 */
	public static final int			CENTER_INBOX_POSTAL_RECP		= 121;
	public static final int			CENTER_INBOX_ACCESS_RECP		= 122;
	public static final int			CENTER_INBOX_DELIVERY_RECP		= 123;
	public static final int			CENTER_INBOX_NOT_DELIV_RECP		= 124;
	public static final int			CENTER_INBOX_EXPIRED			= 125;
	
	public static final int			CENTER_SENT_DELIVERY_RECP = 131;
	
	/**
	 * Contact folder codes; getTypeString returns null for them and getFolderType never yields
	 * them, so they do not round-trip through the string form.
	 */
	public static final int			CONTACTS_ROOT			= 150;
	public static final int			CONTACTS_SHARED			= 151;
	public static final int			CONTACTS_USERDEFINED	= 152;
	public static final int			CONTACTS_USERDEFINED_GROUP	= 153;
	
	/**
	 * Left package-private because FolderOrganizerDlg reads it directly to compare source and
	 * target folders; it stays null when the two-argument constructor is used.
	 */
	Integer							id						= null;

	private String					name					= null;

	private int						type					= INBOX;

	private int						folderTypeDefined		= SYSTEM_DEFINED;

	private FolderInfo				parent					= null;

	/**
	 * Created in both constructors, so it is never null for a constructed folder; getChildren
	 * hands out this same list, not a copy.
	 */
	private ArrayList				children				= null;

	/**
	 * Null until setLoadedObjects is called; getLoadedObjects uses null to mean nothing has been
	 * loaded yet.
	 */
	private ArrayList				loadedObjects			= null;

	/**
	 * Set by setUpdated and read by wasUpdated; nothing in this class clears it again.
	 */
	private boolean updated								= false;
	/**
	 * Built together by createMailTable_Model; both stay null until that runs.
	 */
	MailListTableModel	mailListTableModel		= null;
	JTable				mailTable				= null;

	public FolderInfo(String _name, int _type) {
		children = new ArrayList();
		name = _name;
		type = _type;
	}

	public FolderInfo(Integer _id, String _name, int _type) {
		children = new ArrayList();
		id = _id;
		name = _name;
		type = _type;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		name = _name;
	}

	public int getType() {
		return (type);
	}

	public void setType(int _type) {
		type = _type;
	}

	public void setSystemDefined() {
		folderTypeDefined = SYSTEM_DEFINED;
	}

	public void setUserDefined() {
		folderTypeDefined = USER_DEFINED;
	}

	/**
	 * Sets objects loaded into the folder info. In the instance it can be mails, corresponding to the folder or
	 * subfolders, or attachments corresponding to message.
	 */
	public void setLoadedObjects(ArrayList objs) {
		loadedObjects = objs;
	}

	/**
	 * 
	 * @return loaded objects or null if object were not loaded.
	 */
	public ArrayList getLoadedObjects() {
		return loadedObjects;
	}

	public boolean isUserDefined() {
		return (folderTypeDefined == USER_DEFINED);
	}

	public boolean isSystemDefined() {
		return (folderTypeDefined == SYSTEM_DEFINED);
	}

	/**
	 * Sets the back link before appending, so getParent is right as soon as the child is in the
	 * list; a child still listed under another folder is not taken out of that folder's list.
	 */
	public void add(FolderInfo child) {
		child.setParent(this);
		children.add(child);
	}

	/**
	 * Clears the back link and removes the child by equals, which is identity here because equals
	 * is not overridden; removing a folder that is not in the list only nulls its parent.
	 */
	public void remove(FolderInfo child) {
		child.setParent(null);
		children.remove(child);
	}

	public FolderInfo getParent() {
		return parent;
	}

	public void setParent(FolderInfo _parent) {
		parent = _parent;
	}

	public ArrayList getChildren() {
		return children;
	}

	/**
	 * The copy carries only name and type, while id, parent, children, loaded objects, the defined
	 * flag and the table keep their defaults; for example, a user-defined folder clones as
	 * system-defined.
	 */
	public Object clone() {
		return (new FolderInfo(name, type));
	}

	public String toString() {
		if (name == null)
			return ("UNKNOWN");
		return (name);
	}

	/**
	 * Maps the numeric type to its stored string form, the inverse of getFolderType; ROOT, the
	 * contact codes and unknown numbers fall through to null.
	 */
	public String getTypeString() {
		switch (getType()) {
		case INBOX:
			return "INBOX";

		case SENT:
			return "SENT";

		case TRASH:
			return "TRASH";

		case TEMPLATES:
			return "TEMPLATES";

		case DRAFTS:
			return "DRAFTS";

		case CENTER_INBOX:
			return "CT_INBOX";

		case CENTER_SENT:
			return "CT_SENT";

		case CENTER:
			return "CENTER";

		case LOCAL:
			return "LOCAL";

		case TOSEND:
			return "TOSEND";

		case CENTER_DETAIL:
			return "CT_DETAIL";

		case CENTER_INBOX_STANDARD:
			return "CT_INBOX_STD";

			// TODO: zastupce u nekterych adrese - zobrazit v GUI
		case CENTER_INBOX_POSTAL_RECP:
			return "CT_INBOX_POSTAL_RCP";
		
		case CENTER_INBOX_ACCESS_RECP:
			return "CT_INBOX_ACCESS_RCP";
			
			// TODO: zastupce u nekterych adrese - zobrazit v GUI
		case CENTER_INBOX_DELIVERY_RECP:
			return "CT_INBOX_DELIV_RCP";

		case CENTER_INBOX_NOT_DELIV_RECP:
			return "CT_INBOX_NOT_DELIV_RCP";
			
		case CENTER_INBOX_EXPIRED:
			return "CT_INBOX_EXP";
			
		case CENTER_SENT_STANDARD:
			return "CT_SENT_STD";

		case CENTER_SENT_DELIVERY_RECP:
			return "CT_SENT_DELIV_RCP";
		}

		return null;
	}

	/**
	 * Every code listed refuses subfolders; all others, such as INBOX (101), TRASH (103), TOSEND
	 * (111) or a contact code, fall through to true.
	 */
	public boolean getCanCreateSubFolders() {
		switch (getType()) {
		case CENTER_INBOX:
		case CENTER_SENT:
		case CENTER:
		case LOCAL:
		case ROOT:
		case CENTER_DETAIL:
		case CENTER_INBOX_STANDARD:
		case CENTER_SENT_STANDARD:
		case CENTER_SENT_DELIVERY_RECP:
		case CENTER_INBOX_POSTAL_RECP:
	    case CENTER_INBOX_ACCESS_RECP:
	    case CENTER_INBOX_DELIVERY_RECP:
	    case CENTER_INBOX_NOT_DELIV_RECP:	
	    case CENTER_INBOX_EXPIRED:
			return (false);
		}

		return (true);
	}

	/**
	 * Only the five local system folders open a mail window; TOSEND (111) and all center types
	 * return false.
	 */
	public boolean getCanOpenMailWindow() {
		switch (getType()) {
		case INBOX:
		case SENT:
		case TRASH:
		case TEMPLATES:
		case DRAFTS:
			return (true);
		}

		return (false);
	}

	/**
	 * Exact, case-sensitive match against the strings of getTypeString; null or any other string,
	 * such as "inbox" or "ROOT", yields -1, which matches no type constant.
	 */
	public static final int getFolderType(String typeDb) {
		if (typeDb == null)
			return (-1);

		if (typeDb.equals("CENTER"))
			return (FolderInfo.CENTER);

		if (typeDb.equals("LOCAL"))
			return (FolderInfo.LOCAL);

		if (typeDb.equals("CT_INBOX"))
			return (FolderInfo.CENTER_INBOX);

		if (typeDb.equals("CT_SENT"))
			return (FolderInfo.CENTER_SENT);

		if (typeDb.equals("SENT"))
			return (FolderInfo.SENT);

		if (typeDb.equals("INBOX"))
			return (FolderInfo.INBOX);

		if (typeDb.equals("TOSEND"))
			return (FolderInfo.TOSEND);

		if (typeDb.equals("TRASH"))
			return (FolderInfo.TRASH);

		if (typeDb.equals("DRAFTS"))
			return (FolderInfo.DRAFTS);

		if (typeDb.equals("TEMPLATES"))
			return (FolderInfo.TEMPLATES);

		if (typeDb.equals("CT_DETAIL"))
			return (FolderInfo.CENTER_DETAIL);

		if (typeDb.equals("CT_INBOX_STD"))
			return (FolderInfo.CENTER_INBOX_STANDARD);
		
		if (typeDb.equals("CT_INBOX_POSTAL_RCP"))
			return (FolderInfo.CENTER_INBOX_POSTAL_RECP);
		
		if (typeDb.equals("CT_INBOX_ACCESS_RCP"))
			return (FolderInfo.CENTER_INBOX_ACCESS_RECP);
		
		if (typeDb.equals("CT_INBOX_DELIV_RCP"))
			return (FolderInfo.CENTER_INBOX_DELIVERY_RECP);
		
		if (typeDb.equals("CT_INBOX_NOT_DELIV_RCP"))
			return (FolderInfo.CENTER_INBOX_NOT_DELIV_RECP);
		
		if (typeDb.equals("CT_INBOX_EXP"))
			return (FolderInfo.CENTER_INBOX_EXPIRED);

		if (typeDb.equals("CT_SENT_STD"))
			return (FolderInfo.CENTER_SENT_STANDARD);
		
		if (typeDb.equals("CT_SENT_DELIV_RCP"))
			return (FolderInfo.CENTER_SENT_DELIVERY_RECP);

		return (-1);
	}

	/**
	 * Returns true if the folder is stored in the local database.
	 * 
	 * @return true for local system folders and for user defined folders.
	 */
	public boolean isLocal() {
		// System folder types answer first, so TOSEND (111) gives true even when system-defined,
		// while a CENTER_INBOX_STANDARD (120) folder gives true only after setUserDefined.
		switch (getType()) {
		case INBOX:
		case SENT:
		case TRASH:
		case TEMPLATES:
		case DRAFTS:
		case TOSEND:
			return (true);
		}
		if (isUserDefined())
			return true;

		return false;
	}

	/**
	 * sets flag that folder has been updated with notification about update of messages
	 */
	public void setUpdated() {
		updated = true;
	}

	/**
	 * Get folder update status
	 * 
	 * @return folder update status
	 */
	public boolean wasUpdated() {
		return this.updated;
	}
	
    public void createMailTable_Model(MainFrm mainFrm) {
    	
        // The model is keyed by this folder's type and reuses the main frame's from/to mapping
        // table.
        mailListTableModel = new MailListTableModel(type, mainFrm.rpFromToMappingHashtable);
        
        mailTable = new JTable();
        GuiUtils.setJTable(mailTable, mailListTableModel);
        // The main frame receives both row selection and mouse events from this table, and the
        // popup support adds its own mouse listener for the context menu.
        mailTable.getSelectionModel().addListSelectionListener(mainFrm);
        mailTable.addMouseListener(mainFrm);
        mainFrm.popupMenuSupport.addMouseListenerForMailListTable(mailTable);
        mailListTableModel.setupTable(mailTable);
        // Registered on the global UIManager so the table follows look-and-feel changes; each call
        // adds another listener and replaces the table and model fields.
        UIManager.addPropertyChangeListener(new UISwitchListener(mailTable));
    }

	public JTable getMailTable() {
		return mailTable;
	}
	
	public MailListTableModel getMailListTableModel() {
		return mailListTableModel;
	}
}
