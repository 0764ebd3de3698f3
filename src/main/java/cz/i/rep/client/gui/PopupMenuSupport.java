/*
 * Builds right-click popup menus for either the main frame or the contact organizer, and sends
 * each menu choice back to a command method on that frame. Which frame owns the menus depends on
 * which constructor ran. registerPopups must be called before any popup can appear, because it
 * creates the menus and attaches the shared popupListener. On each mouse press or release that is
 * a popup trigger, the listener enables, disables or hides items to match the current selection
 * and folder, then shows the menu at the click point. actionPerformed matches the event source
 * against each item field by identity and calls the matching c* method.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.TableSorter;
import cz.i.rep.client.gui.theme.UISwitchListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.UIManager;

/** Popup menus of the main frame and of the contact organizer */

public class PopupMenuSupport implements ActionListener
{
	/**
	 * Owner when built for the main frame; it stays null otherwise, and the null checks in
	 * registerPopups and in the listener use it to pick which menus exist.
	 */
	MainFrm mainFrm = null;
	/**
	 * Owner when built for the contact organizer; it stays null when the main-frame constructor
	 * was used.
	 */
	ContactOrganizerFrm contactOrganizerFrm = null;

	/**
	 * Sets only mainFrm, so registerPopups builds the main frame's contact table, folder tree and
	 * mail table menus.
	 */
	public PopupMenuSupport(MainFrm mainFrm)
	{
		this.mainFrm = mainFrm;
	}
	
	/**
	 * Sets only contactOrganizerFrm, so registerPopups builds just the organizer's table and tree
	 * menus.
	 */
	public PopupMenuSupport(ContactOrganizerFrm contactOrganizerFrm)
	{
		this.contactOrganizerFrm = contactOrganizerFrm;
	}
	
	/**
	 * actionPerformed compares the event source to these item fields by identity, so each field
	 * must hold the same instance that was added to its menu.
	 */
	JPopupMenu popup_MFContactTable;
	JMenuItem propertiesItem_MFContactTable;
	JMenuItem removeItem_MFContactTable;

	/**
	 * Folder tree menu; before each show its items are enabled from the selected FolderInfo.
	 */
	JPopupMenu popup_MFFolderTree;
	JMenuItem newItem_MFFolderTree;
	JMenuItem moveItem_MFFolderTree;
	JMenuItem renameItem_MFFolderTree;
	JMenuItem removeItem_MFFolderTree;
	JMenuItem filterItem_MFFolderTree;
	
	/**
	 * Mail table menu; before each show, items are enabled and some are shown or hidden depending
	 * on the folder type and whether the folder is local.
	 */
	JPopupMenu popup_MFMailTable;
	JMenuItem firstPageItem_MFMailTable;
	JMenuItem previousPageItem_MFMailTable;
	JMenuItem nextPageItem_MFMailTable;
	JMenuItem lastPageItem_MFMailTable;
	JMenuItem selectAllItem_MFMailTable;
	JMenuItem moveMessageItem_MFMailTable;
	JMenuItem deleteMessageItem_MFMailTable;
	JMenuItem shownParcelsFilterItem_MFMailTable;
	JMenuItem replyItem_MFMailTable;
	JMenuItem replyAllItem_MFMailTable;
	JMenuItem forwardItem_MFMailTable;
	JMenuItem decryptSaveAttachmentsItem_MFMailTable;
	JMenuItem openItem_MFMailTable;
	JMenuItem downloadItem_MFMailTable;
	
	/**
	 * Contact organizer table menu; it is built only when this object was constructed for a
	 * ContactOrganizerFrm.
	 */
	JPopupMenu popup_CORGContactTable;
	JMenuItem propertiesItem_CORGContactTable;
	JMenuItem newContactItem_CORGContactTable;
	JMenuItem moveGroupContactItem_CORGContactTable;
	JMenuItem removeContactFolderItem_CORGContactTable;

	/**
	 * Contact organizer tree menu; its enabled state comes from the organizer's bContact*_Selected
	 * queries.
	 */
	JPopupMenu popup_CORGContactTree;
	JMenuItem propertiesContactFolderItem_CORGContactTree;
	JMenuItem newContactFolderItem_CORGContactTree;
	JMenuItem renameContactFolderItem_CORGContactTree;
	JMenuItem removeContactFolderItem_CORGContactTree;
		
	//Create the popup menus.
	public void registerPopups()
	{
		// The main-frame branch is tested first. With either constructor only one owner is
		// non-null, so only one set of menus is built.
		if (mainFrm != null)
		{
			// The shared listener is attached before the menus exist, which is harmless because a
			// popup only shows on a later mouse event. The mail list table is not attached here;
			// see addMouseListenerForMailListTable.
			mainFrm.contactTable.addMouseListener(popupListener);
			mainFrm.mailFoldersTree.addMouseListener(popupListener);
			
			//Create the popup menu.
			popup_MFContactTable = new JPopupMenu();	
			// POPUP: A contact in the main contact table has been selected, properties of this contact are to be shown 
			propertiesItem_MFContactTable = new JMenuItem(GuiUtils.getString("TX_POPUP_EDITCONTACT"));
			// Every item uses this object as its ActionListener, so all clicks go through
			// actionPerformed and are told apart by their source.
			propertiesItem_MFContactTable.addActionListener(this);
			popup_MFContactTable.add(propertiesItem_MFContactTable);
			
			popup_MFContactTable.addSeparator();
			// POPUP: A contact in the main contact table has been selected, it's to be removed	
			removeItem_MFContactTable = new JMenuItem(GuiUtils.getString("TX_POPUP_REMOVECONTACT"));
			removeItem_MFContactTable.addActionListener(this);
			popup_MFContactTable.add(removeItem_MFContactTable);
			
			//Create the popup menu.
			popup_MFFolderTree = new JPopupMenu();	
			// POPUP: A new message folder is to be created in a message tree
			newItem_MFFolderTree = new JMenuItem(GuiUtils.getString("TX_POPUP_NEWFOLDER"));
			newItem_MFFolderTree.addActionListener(this);
			popup_MFFolderTree.add(newItem_MFFolderTree);
		
			// POPUP: A standard message folder in a message tree should be moved
			moveItem_MFFolderTree = new JMenuItem(GuiUtils.getString("TX_POPUP_MOVETOFOLDER"));
			moveItem_MFFolderTree.addActionListener(this);
			popup_MFFolderTree.add(moveItem_MFFolderTree);	
				
			// POPUP: A standard message folder in a message tree should be renamed
			renameItem_MFFolderTree = new JMenuItem(GuiUtils.getString("TX_POPUP_RENAMEFOLDER"));
			renameItem_MFFolderTree.addActionListener(this);
			popup_MFFolderTree.add(renameItem_MFFolderTree);
	
			// POPUP: A standard message folder in a message tree should be deleted
			removeItem_MFFolderTree = new JMenuItem(GuiUtils.getString("TX_POPUP_REMOVEFOLDER"));
			removeItem_MFFolderTree.addActionListener(this);
			popup_MFFolderTree.add(removeItem_MFFolderTree);
	
			popup_MFFolderTree.addSeparator();
			
			// POPUP: Shown parcels should be filtered in a message tree
			filterItem_MFFolderTree = new JMenuItem(GuiUtils.getString("TX_POPUP_SHOWNPARCELS"));
			filterItem_MFFolderTree.addActionListener(this);
			popup_MFFolderTree.add(filterItem_MFFolderTree);
					
			//Create the popup menu.
			popup_MFMailTable = new JPopupMenu();	
			// POPUP: A message in the message table has been selected, Open.
			openItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_OPEN"));
			openItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(openItem_MFMailTable);
			
			// POPUP: Receive
			downloadItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_DOWNLOAD"));
			downloadItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(downloadItem_MFMailTable);

			// POPUP: Reply to the selected message
			replyItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_REPLY"));
			replyItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(replyItem_MFMailTable);
	
			// POPUP: Reply all to the selected message
			replyAllItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_REPLYALL"));
			replyAllItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(replyAllItem_MFMailTable);
	
			// POPUP: Forward the selected message
			forwardItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_FORWARD"));
			forwardItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(forwardItem_MFMailTable);
			
			popup_MFMailTable.addSeparator();

			// POPUP: A message in the message table has been selected, it's to be moved
			moveMessageItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_MOVETOFOLDER"));
			moveMessageItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(moveMessageItem_MFMailTable);	
			
			// POPUP: A message in the message table has been selected, it's to be deleted
			deleteMessageItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_REMOVEPARCEL"));
			deleteMessageItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(deleteMessageItem_MFMailTable);
			
			popup_MFMailTable.addSeparator();

			// POPUP: All messages in the table are to be selected
			selectAllItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_SELECTALL"));
			selectAllItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(selectAllItem_MFMailTable);

			popup_MFMailTable.addSeparator();
	
			// POPUP: Indicates that the messages displayed may be filtered
			shownParcelsFilterItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_SHOWNPARCELS"));
			shownParcelsFilterItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(shownParcelsFilterItem_MFMailTable);
	
			popup_MFMailTable.addSeparator();

			// POPUP: Decrypt and save attachments of the selected messages
			decryptSaveAttachmentsItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_SAVEATTACHMENTS"));
			decryptSaveAttachmentsItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(decryptSaveAttachmentsItem_MFMailTable);

			popup_MFMailTable.addSeparator();

			// POPUP: Move to the first page
			firstPageItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_FIRSTPAGE"));
			firstPageItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(firstPageItem_MFMailTable);

			// POPUP: Move to the previous page
			previousPageItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_PREVPAGE"));
			previousPageItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(previousPageItem_MFMailTable);

			// POPUP: Move to the next page
			nextPageItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_NEXTPAGE"));
			nextPageItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(nextPageItem_MFMailTable);
			
			// POPUP: Move to the last page
			lastPageItem_MFMailTable = new JMenuItem(GuiUtils.getString("TX_POPUP_LASTPAGE"));
			lastPageItem_MFMailTable.addActionListener(this);
			popup_MFMailTable.add(lastPageItem_MFMailTable);
			
			// Each menu gets its own UISwitchListener registered for UIManager property changes.
			// Calling registerPopups again would register further listeners, attach popupListener
			// a second time and replace the menu fields.
			UIManager.addPropertyChangeListener(new UISwitchListener(popup_MFContactTable));
			UIManager.addPropertyChangeListener(new UISwitchListener(popup_MFFolderTree));
			UIManager.addPropertyChangeListener(new UISwitchListener(popup_MFMailTable));
		}
		else if (contactOrganizerFrm != null)
		{
			// Both organizer components share the same popupListener; maybeShowPopup tells them
			// apart by component identity.
			contactOrganizerFrm.folderTree.addMouseListener(popupListener);
			contactOrganizerFrm.contactsTable.addMouseListener(popupListener);

			//Create the popup menu.
			popup_CORGContactTable = new JPopupMenu();	
			// POPUP: A contact in the main contact table has been selected, properties of this contact are to be shown 
			propertiesItem_CORGContactTable = new JMenuItem(GuiUtils.getString("TX_POPUP_EDITCONTACT"));
			propertiesItem_CORGContactTable.addActionListener(this);
			popup_CORGContactTable.add(propertiesItem_CORGContactTable);
			
			// POPUP: Add new contacts
			newContactItem_CORGContactTable = new JMenuItem(GuiUtils.getString("TX_POPUP_NEWREPBOX"));
			newContactItem_CORGContactTable.addActionListener(this);
			popup_CORGContactTable.add(newContactItem_CORGContactTable);
			
			// POPUP: Move selected contact to some directory
			moveGroupContactItem_CORGContactTable = new JMenuItem(GuiUtils.getString("TX_POPUP_MOVECONTACT"));
			moveGroupContactItem_CORGContactTable.addActionListener(this);
			popup_CORGContactTable.add(moveGroupContactItem_CORGContactTable);
			
			// POPUP: A contact in the main contact table has been selected, it's to be removed	
			removeContactFolderItem_CORGContactTable = new JMenuItem(GuiUtils.getString("TX_POPUP_REMOVECONTACT"));
			removeContactFolderItem_CORGContactTable.addActionListener(this);
			popup_CORGContactTable.add(removeContactFolderItem_CORGContactTable);
			
			//Create the popup menu.
			popup_CORGContactTree = new JPopupMenu();	
			// POPUP: Properties of the selected contact or group are to be shown
			propertiesContactFolderItem_CORGContactTree = new JMenuItem(GuiUtils.getString("TX_POPUP_EDITCONTACT"));
			propertiesContactFolderItem_CORGContactTree.addActionListener(this);
			popup_CORGContactTree.add(propertiesContactFolderItem_CORGContactTree);
			
			// POPUP: A new contact folder is to be created in a contact tree
			newContactFolderItem_CORGContactTree = new JMenuItem(GuiUtils.getString("TX_POPUP_NEWFOLDER"));
			newContactFolderItem_CORGContactTree.addActionListener(this);
			popup_CORGContactTree.add(newContactFolderItem_CORGContactTree);
				
			// POPUP: A standard contact folder in a contact tree should be renamed
			renameContactFolderItem_CORGContactTree = new JMenuItem(GuiUtils.getString("TX_POPUP_RENAMEFOLDER"));
			renameContactFolderItem_CORGContactTree.addActionListener(this);
			popup_CORGContactTree.add(renameContactFolderItem_CORGContactTree);
	
			// POPUP: A standard contact folder in a contact tree should be deleted
			removeContactFolderItem_CORGContactTree = new JMenuItem(GuiUtils.getString("TX_POPUP_REMOVEFOLDER"));
			removeContactFolderItem_CORGContactTree.addActionListener(this);
			popup_CORGContactTree.add(removeContactFolderItem_CORGContactTree);
			
			// Same UIManager registration as the main-frame menus, done for the two organizer
			// menus.
			UIManager.addPropertyChangeListener(new UISwitchListener(popup_CORGContactTree));
			UIManager.addPropertyChangeListener(new UISwitchListener(popup_CORGContactTable));
		}
	}
	
	/**
	 * Tests the source against each item in turn, and the first match wins because every branch
	 * returns. Fields of menus that were never built are null, and an ActionEvent source can't be
	 * null, so those tests simply fail. A source that matches nothing does nothing.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == propertiesItem_MFContactTable) // Properties	
		{
			mainFrm.cOpenContact();
			return;
		}
		if (e.getSource() == removeItem_MFContactTable) // Remove	
		{
			mainFrm.cRemoveContact();
			return;
		}
		if (e.getSource() == newItem_MFFolderTree) // New folder	
		{
			mainFrm.cNewFolder();
			return;
		}
		if (e.getSource() == moveItem_MFFolderTree) // Move folder	
		{
			mainFrm.cMoveFolder();
			return;
		}
		if (e.getSource() == renameItem_MFFolderTree) // Rename folder	
		{
			mainFrm.cRenameFolder();
			return;
		}
		if (e.getSource() == removeItem_MFFolderTree) // Delete folder	
		{
			mainFrm.cDeleteFolder();
			return;
		}
		// Routes to the same command as the mail table's parcels-shown item.
		if (e.getSource() == filterItem_MFFolderTree) // Parcels shown	
		{
			mainFrm.cSetupParcelsShown();
			return;
		}
		if (e.getSource() == selectAllItem_MFMailTable) // Select all	
		{
			mainFrm.cSelectAll();
			return;
		}
		if (e.getSource() == moveMessageItem_MFMailTable) // Move message	
		{
			mainFrm.cMoveMessage();
			return;
		}
		if (e.getSource() == deleteMessageItem_MFMailTable) // Delete message	
		{
			mainFrm.cDeleteMessage();
			return;
		}
		if (e.getSource() == shownParcelsFilterItem_MFMailTable) // Parcels shown	
		{
			mainFrm.cSetupParcelsShown();
			return;
		}
		// The else-if links in this chain behave like the plain ifs around them, because every
		// matched branch returns.
		if (e.getSource() == downloadItem_MFMailTable) // Download	
		{
			mainFrm.cFetchSelected();
			return;
		}
		else if (e.getSource() == openItem_MFMailTable) // Open	
		{
			mainFrm.cOpen();
			return;
		}
		if (e.getSource() == replyItem_MFMailTable) // Reply	
		{
			mainFrm.cReplyMail();
			return;
		}
		if (e.getSource() == replyAllItem_MFMailTable) // Reply all	
		{
			mainFrm.cReplyAllMail();
			return;
		}
		if (e.getSource() == forwardItem_MFMailTable) // Forward	
		{
			mainFrm.cForwardMail();
			return;
		}
		if (e.getSource() == decryptSaveAttachmentsItem_MFMailTable) // Save attachments	
		{
			mainFrm.cDecryptSaveAttachments();
			return;
		}
		else if (e.getSource() == firstPageItem_MFMailTable) // First page	
		{
			mainFrm.cSetFirstPage_Center();
			return;
		}
		else if (e.getSource() == previousPageItem_MFMailTable) // Previous page	
		{
			mainFrm.cSetPreviousPage_Center();
			return;
		}
		else if (e.getSource() == nextPageItem_MFMailTable) // Next page	
		{
			mainFrm.cSetNextPage_Center();
			return;
		}
		else if (e.getSource() == lastPageItem_MFMailTable) // Last page	
		{
			mainFrm.cSetLastPage_Center();
			return;
		}
		// The organizer items are null when built for the main frame, so contactOrganizerFrm is
		// only dereferenced when one of its own items fires.
		if (e.getSource() == propertiesItem_CORGContactTable) // Properties	
		{
			contactOrganizerFrm.cOpenContact();
			return;
		}
		if (e.getSource() == newContactItem_CORGContactTable) // Add new contacts	
		{
			contactOrganizerFrm.cImportContacts();
			return;
		}
		if (e.getSource() == moveGroupContactItem_CORGContactTable) // Move contact	
		{
			contactOrganizerFrm.cMoveGroupContact();
			return;
		}
		if (e.getSource() == removeContactFolderItem_CORGContactTable) // Remove	
		{
			contactOrganizerFrm.cRemoveContact();
			return;
		}
		if (e.getSource() == propertiesContactFolderItem_CORGContactTree) // Properties of a group	
		{
			contactOrganizerFrm.cOpenGroup();
			return;
		}
		if (e.getSource() == newContactFolderItem_CORGContactTree) // New folder	
		{
			contactOrganizerFrm.cNewContactFolder();
			return;
		}
		if (e.getSource() == renameContactFolderItem_CORGContactTree) // Rename folder	
		{
			// The tree's rename item calls cRenameContact, not a folder-specific method.
			contactOrganizerFrm.cRenameContact();
			return;
		}
		if (e.getSource() == removeContactFolderItem_CORGContactTree) // Delete folder	
		{
			// Calls cRemoveGroupOrFolder. Its enabled state allows an editable folder, a contact
			// or a group as the selection.
			contactOrganizerFrm.cRemoveGroupOrFolder();
			return;
		}
	}

	/**
	 * The mail list table gets the shared popupListener here rather than in registerPopups. The
	 * listener reacts to it only if the table's model is a TableSorter that wraps a
	 * MailListTableModel.
	 */
	public void addMouseListenerForMailListTable(JTable mailListTable)
	{
		mailListTable.addMouseListener(popupListener);
	}

	/**
	 * One listener instance serves every component. It is created when this object is constructed
	 * and reads mainFrm, contactOrganizerFrm and the menu fields only when an event arrives.
	 */
	final MouseListener popupListener = new PopupListener();
	class PopupListener extends MouseAdapter
	{
		/**
		 * Press and release are both forwarded because in Swing isPopupTrigger is true on press on
		 * some platforms and on release on others.
		 */
		public void mousePressed(MouseEvent e)
		{
	    	maybeShowPopup(e);
	    }
	
		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}
	
		/**
		 * Finds the target component by identity, then updates and shows a menu only if the event
		 * is a popup trigger. Other events on known components end without effect.
		 */
		private void maybeShowPopup(MouseEvent e)
		{
			if (mainFrm != null && e.getComponent() == mainFrm.contactTable)
			{
	            if (e.isPopupTrigger())
	            {
	            	// Both items need at least one selected row. With zero rows selected the menu
	            	// still appears, but both items are disabled.
	            	propertiesItem_MFContactTable.setEnabled(mainFrm.contactTable.getSelectedRowCount() != 0);
	            	removeItem_MFContactTable.setEnabled(mainFrm.contactTable.getSelectedRowCount() != 0);
	            			            	
	            	popup_MFContactTable.show(e.getComponent(), e.getX(), e.getY());
	            }
	            return;
			}
			else if (mainFrm != null && e.getComponent() == mainFrm.mailFoldersTree)
			{
	            if (e.isPopupTrigger())
	            {
	            	// A null selection disables all five items. Move, rename and remove need a
	            	// user-defined folder; New needs a folder that allows subfolders.
	            	FolderInfo selFolderInfo = mainFrm.getSelectedFolderInfo();
	            	boolean bCanChangeFolder = selFolderInfo != null && selFolderInfo.isUserDefined();
	            	boolean bCanCreateSubFolders = selFolderInfo != null && selFolderInfo.getCanCreateSubFolders();

	            	newItem_MFFolderTree.setEnabled(bCanCreateSubFolders);
	            	moveItem_MFFolderTree.setEnabled(bCanChangeFolder);
	            	renameItem_MFFolderTree.setEnabled(bCanChangeFolder);
	            	removeItem_MFFolderTree.setEnabled(bCanChangeFolder);
	            	filterItem_MFFolderTree.setEnabled(selFolderInfo != null && selFolderInfo.isLocal());

	            	popup_MFFolderTree.show(e.getComponent(), e.getX(), e.getY());
	            }
	            return;
			}
			else if (mainFrm != null && e.getComponent() instanceof JTable)
			{
				JTable table = (JTable)e.getComponent();
				if (table.getModel() instanceof TableSorter)
				{
					TableSorter sorter = (TableSorter)table.getModel();
					if (sorter.getModel() instanceof MailListTableModel)
					{
			            if (e.isPopupTrigger())
			            {
			            	FolderInfo selFolderInfo = mainFrm.getSelectedFolderInfo();
			            	
			            	int fType = selFolderInfo.getType();
			            	
			            	// A non-null result from getSelectedMailMessages counts as a
			            	// selection.
			            	boolean bMessageSelected = mainFrm.getSelectedMailMessages() != null;
			            	
							// The subfolder-creation flag also gates move, delete, reply and
							// forward through bEnableUpdate.
							boolean bCorrectFolder =
								selFolderInfo != null && 
								selFolderInfo.getCanCreateSubFolders(); 

							boolean bEnableUpdate = bCorrectFolder && bMessageSelected; 
							boolean bIsLocalFolder = selFolderInfo.isLocal();
							
							// Excludes TOSEND, TRASH, DRAFTS and TEMPLATES. In DRAFTS, for
							// example, reply, reply all, forward, the parcels filter and saving
							// attachments are all disabled.
							boolean bIsReplyFolder = fType != FolderInfo.TOSEND && fType != FolderInfo.TRASH && fType != FolderInfo.DRAFTS && fType != FolderInfo.TEMPLATES; 
							
							// inbox folder types
							boolean bIsInbox = fType == FolderInfo.CENTER_INBOX || fType == FolderInfo.CENTER_INBOX_STANDARD || fType == FolderInfo.CENTER_INBOX_ACCESS_RECP || fType == FolderInfo.CENTER_INBOX_DELIVERY_RECP || fType == FolderInfo.CENTER_INBOX_NOT_DELIV_RECP; 
							
							// True only when the selected messages are all regular; it gates
							// decrypt-and-save of attachments.
							boolean bAreRegularOnly = mainFrm.areSelectedRegularOnly();
							
			            	moveMessageItem_MFMailTable.setEnabled(bEnableUpdate);
			            	deleteMessageItem_MFMailTable.setEnabled(bEnableUpdate);
		            		
		            		openItem_MFMailTable.setEnabled(bMessageSelected);
		            		
		            		// Needs both a selection and one of the five CENTER_INBOX* types. For
		            		// example, a selected message in a CENTER_INBOX_STANDARD folder
		            		// enables Download.
		            		downloadItem_MFMailTable.setEnabled(bMessageSelected && bIsInbox);
		            		
		            		replyItem_MFMailTable.setEnabled(bEnableUpdate && bIsReplyFolder);
		            		replyAllItem_MFMailTable.setEnabled(bEnableUpdate && bIsReplyFolder);
		            		forwardItem_MFMailTable.setEnabled(bEnableUpdate & bIsReplyFolder);
		            		
		            		// In a folder that is not local, only Download is visible among these
		            		// five; in a local folder the other four are visible instead. The
		            		// enabled state set above still applies to hidden items.
		            		downloadItem_MFMailTable.setVisible(!bIsLocalFolder);
		            		openItem_MFMailTable.setVisible(bIsLocalFolder);
		            		replyItem_MFMailTable.setVisible(bIsLocalFolder);
		            		replyAllItem_MFMailTable.setVisible(bIsLocalFolder);
		            		forwardItem_MFMailTable.setVisible(bIsLocalFolder);
		            		
			            	// Needs a selection in a qualifying folder, a local folder and a
			            	// reply-capable folder type together.
			            	shownParcelsFilterItem_MFMailTable.setEnabled(bEnableUpdate && bIsLocalFolder && bIsReplyFolder);

			            	decryptSaveAttachmentsItem_MFMailTable.setEnabled(bEnableUpdate && bIsReplyFolder && bAreRegularOnly);

			            	// Paging follows mainFrm's page flags whatever the selection is, so
			            	// paging works even with no message selected.
			            	firstPageItem_MFMailTable.setEnabled(mainFrm.getHasFirstPage_Center());
			            	previousPageItem_MFMailTable.setEnabled(mainFrm.getHasPreviousPage_Center());
			            	nextPageItem_MFMailTable.setEnabled(mainFrm.getHasNextPage_Center());
			            	lastPageItem_MFMailTable.setEnabled(mainFrm.getHasLastPage_Center());
			            		
			            	popup_MFMailTable.show(e.getComponent(), e.getX(), e.getY());
			            }
					}					
				}				
			}
			// The mail table branch has no return, so control reaches these checks. They fail
			// whenever contactOrganizerFrm is null.
			if (contactOrganizerFrm != null && e.getComponent() == contactOrganizerFrm.folderTree)
			{
	            if (e.isPopupTrigger())
	            {
	            	// Properties needs a contact or group, New needs a folder, Rename needs an
	            	// editable folder, and Remove accepts an editable folder, a contact or a
	            	// group.
	            	propertiesContactFolderItem_CORGContactTree.setEnabled(contactOrganizerFrm.bContact_Selected()
	            															|| contactOrganizerFrm.bContactGroup_Selected());
	            	newContactFolderItem_CORGContactTree.setEnabled(contactOrganizerFrm.bContactFolder_Selected());
	            	renameContactFolderItem_CORGContactTree.setEnabled(contactOrganizerFrm.bContactFolderEditable_Selected());
	            	removeContactFolderItem_CORGContactTree.setEnabled(contactOrganizerFrm.bContactFolderEditable_Selected()
	            															|| contactOrganizerFrm.bContact_Selected()
	            															|| contactOrganizerFrm.bContactGroup_Selected());

	            	popup_CORGContactTree.show(e.getComponent(), e.getX(), e.getY());
	            }
	            return;
			}
			else if (contactOrganizerFrm != null && e.getComponent() == contactOrganizerFrm.contactsTable)
			{
	            if (e.isPopupTrigger())
	            {
	            	propertiesItem_CORGContactTable.setEnabled(contactOrganizerFrm.bContact_Selected());
	            	// New contact is disabled only when a group is selected. Move and remove are
	            	// both enabled by a folder selection.
	            	newContactItem_CORGContactTable.setEnabled(!contactOrganizerFrm.bContactGroup_Selected());
	            	moveGroupContactItem_CORGContactTable.setEnabled(contactOrganizerFrm.bContactFolder_Selected());
	            	removeContactFolderItem_CORGContactTable.setEnabled(contactOrganizerFrm.bContactFolder_Selected());
	            	
	            	popup_CORGContactTable.show(e.getComponent(), e.getX(), e.getY());
	            }
	            return;
			}
		}
	}
}
