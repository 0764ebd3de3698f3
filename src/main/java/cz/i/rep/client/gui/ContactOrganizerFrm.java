/*
 * Runs a contact organizer window with a tree of contact folders and groups on the left, a table
 * of the selected node's contacts on the right, and a status line that shows the contact count.
 * Selecting a tree node stores its FolderInfo, reloads the table through RepDir and refreshes the
 * menu controls. Command methods (open, create, import, move, remove, rename) change the store
 * through RepDir and then call updateContactList or updateTree to rebuild the view that changed.
 * While updateTree rebuilds the tree it lowers bStartAction, so both selection listeners ignore
 * the changes it causes. After each reload, parentFrm is told to refresh its own contact list.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.gui.theme.UISwitchListener;
import cz.i.rep.common.GroupCln;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ContactOrganizerFrm extends JFrame implements MouseListener,ListSelectionListener, TreeSelectionListener
{
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel2 = new JPanel();
    JSplitPane jSplitPane1 = new JSplitPane();
    JScrollPane jScrollPane1 = new JScrollPane();
    JScrollPane jScrollPane2 = new JScrollPane();
    JTree folderTree = null;
    JLabel statusLabel = new JLabel();
    BorderLayout borderLayout2 = new BorderLayout();
    MainFrm parentFrm = null;
    MainFrmMenu mainFrmMenu = null;
    JTable contactsTable = new JTable();
    ContactTableModel contactTableModel = null;
    /**
     * Holds the FolderInfo of the node last selected in folderTree, or null when nothing is
     * selected; most commands return early on null.
     */
    FolderInfo selectedFolderInfo = null;
    /**
     * The hidden tree root; updateTree rebuilds its children, placing the shared folder first and
     * the groups after it.
     */
    FolderNode rootFolderNode= null;
    FolderNode sharedFolderNode = null;
    /**
     * Cleared by updateTree while it clears and rebuilds the tree; both valueChanged handlers
     * return at once while it is false.
     */
    boolean bStartAction = true;
    boolean bContactFolderSelected;
    boolean bContactGroupSelected;
    boolean bContactGroupMemberSelected;
    
    /**
     * Closing the window only hides it through cEndContacts, so the frame and its state survive to
     * be shown again.
     */
    final WindowAdapter windowListener = new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            cEndContacts();
        }
    };
 
    /**
     * Any exception from jbInit is printed and swallowed, which leaves the frame only partly
     * built.
     */
    public ContactOrganizerFrm(MainFrm parentFrm) {
        this.parentFrm = parentFrm;
        try {
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    private void jbInit() throws Exception {
        addWindowListener(windowListener);
        
        setIconImage(Icons.repIconAddresses.getImage());
        setTitle(GuiUtils.getString("WT_CONTACTORGANIZER"));
        
        // The menu and the contact table must exist before the tree is built and selected, because
        // the tree selection handler calls both of them.
        mainFrmMenu = new MainFrmMenu(this); 
        createContactTable();
        createContactFoldersJTree();
        
        jPanel1.setLayout(borderLayout1);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new Dimension(14, 25));
        jPanel2.setLayout(borderLayout2);
        statusLabel.setBorder(BorderFactory.createLoweredBevelBorder());
        getContentPane().add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jSplitPane1,  BorderLayout.CENTER);
        jSplitPane1.add(jScrollPane1,  JSplitPane.LEFT);
        jSplitPane1.setDividerLocation(0.3);
        jScrollPane1.getViewport().add(folderTree, null);
        
        jSplitPane1.add(jScrollPane2,  JSplitPane.RIGHT);
        jScrollPane2.getViewport().add(contactsTable, null);
        
        getContentPane().add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(statusLabel, BorderLayout.CENTER);
        
        UIManager.addPropertyChangeListener(new UISwitchListener(getRootPane()));
        
        // The root is hidden, so row 0 is the shared folder, the first child added by updateTree.
        // Selecting it fires valueChanged, which loads the shared contacts into the table.
        folderTree.setSelectionRow(0);
        mainFrmMenu.updateControlsForFolder_ContactOrganizerFrm();
        new PopupMenuSupport(this).registerPopups();
    }
    
    // folder type codes: 150 = all contacts (root), 151 = shared folder,
    // 152 = contact subfolder, 153 = contact group
    void createContactFoldersJTree() {
        FolderInfo info = new FolderInfo("All", FolderInfo.CONTACTS_ROOT);
        rootFolderNode = new FolderNode(info);
        
        info = new FolderInfo(GuiUtils.getString("TX_CONTACTORGFRM_SHARED"), FolderInfo.CONTACTS_SHARED);
        sharedFolderNode = new FolderNode(info);
        
        folderTree = new JTree(rootFolderNode);
        folderTree.setCellRenderer(new MailFolderTreeRenderer());
        
        folderTree.setShowsRootHandles(true);
        folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        folderTree.setRootVisible(false);
        folderTree.putClientProperty("JTree.lineStyle", "Angled");
        folderTree.addTreeSelectionListener(this);
        folderTree.addMouseListener(this);    
        
        updateContactList();
        updateTree();
    }
    
    /**
     * Rebuilds the tree from the store and keeps the selection path and the split divider position
     * as they were. The selection is cleared first, with bStartAction false, so that removing
     * nodes does not reload the table through valueChanged.
     */
    private void updateTree() {
        TreePath selectedPath = folderTree.getSelectionPath();
        folderTree.getSelectionModel().clearSelection();
        bStartAction = false;
        int divLoc = jSplitPane1.getDividerLocation();
        
        if (rootFolderNode.getChildCount() != 0) rootFolderNode.removeAllChildren();
        if (sharedFolderNode.getChildCount() != 0) sharedFolderNode.removeAllChildren();
        
        // The shared folder is added back as the root's first child; addRepDirFolderGroups then
        // appends the groups after it.
        rootFolderNode.add(sharedFolderNode);
        try {
          addRepDirFolder(sharedFolderNode, null); 
          addRepDirFolderGroups(rootFolderNode);
        }
        catch(DBException ex) {
            GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTUPDATEFOLDERLIST"));
        }
        
        // Redraws the tree after its nodes were changed directly rather than through a tree model.
        folderTree.updateUI();
        
        // getRowCount grows as each row expands, so this loop also opens rows revealed by earlier
        // expansions, and every folder level ends up expanded.
        for(int i = 0; i < folderTree.getRowCount(); i++) {
            folderTree.expandRow(i);
        }
        
        parentFrm.updateContactList();
        jSplitPane1.setDividerLocation(divLoc);
        // The listeners are re-enabled before the old path is selected again, so restoring it
        // reloads the table for that folder.
        bStartAction = true;
        if(selectedPath != null) folderTree.setSelectionPath(selectedPath);
    }
    
    /**
     * Adds the folders whose parent is idRepDir, depth first; a null id lists the top-level
     * folders that go under the shared node. Each child is filled by a recursive call before its
     * next sibling is added.
     */
    private final static void addRepDirFolder(FolderNode parentFolderNode, Integer idRepDir) throws DBException {
        FolderNode  childFolderNode;
        
        ArrayList arr = RepDir.listRepDir(idRepDir);
        for(int i = 0; i < arr.size(); i++) {
            RepDir aRepDir = (RepDir)arr.get(i);
            childFolderNode = new FolderNode(new FolderInfo(aRepDir.id, aRepDir.name,  FolderInfo.CONTACTS_USERDEFINED));
            parentFolderNode.add(childFolderNode);
            addRepDirFolder(childFolderNode, aRepDir.id);
        }
    }
    
    /**
     * Groups are flat: each one becomes a direct child of the given node and gets no subfolders.
     */
    private final static void addRepDirFolderGroups(FolderNode parentFolderNode) throws DBException {
        FolderNode  childFolderNode;
        
        ArrayList arr = RepDir.listGroups();
        for(int i = 0; i < arr.size(); i++) {
            GroupCln aGroupCln = (GroupCln)arr.get(i);
            childFolderNode = new FolderNode(new FolderInfo(aGroupCln.id, aGroupCln.name,  FolderInfo.CONTACTS_USERDEFINED_GROUP));
            parentFolderNode.add(childFolderNode);
        }
    }
    
    /**
     * The same listener object gets the table's row selection events and its mouse clicks, along
     * with those of the tree.
     */
    void createContactTable() { 
        contactTableModel = new ContactTableModel(false);
        GuiUtils.setJTable(contactsTable, contactTableModel);
        contactTableModel.setupTable(contactsTable);
        contactsTable.getSelectionModel().addListSelectionListener(this);
        contactsTable.addMouseListener(this);
    }

    /**
     * Resets the selection flags and takes the new node's FolderInfo. When no node is selected,
     * the table is emptied instead and the menu is not updated.
     */
    public void valueChanged(TreeSelectionEvent e) {
        if(! bStartAction) return;
        if(e.getSource() == folderTree) {
            bContactFolderSelected = false;
            bContactGroupSelected = false;
            bContactGroupMemberSelected = false;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)folderTree.getLastSelectedPathComponent();
            if (node == null) {
                selectedFolderInfo = null;
                contactTableModel.removeData();
                return;
            }
            selectedFolderInfo = (FolderInfo)node.getUserObject();
            updateContactList();
            mainFrmMenu.updateControlsForFolder_ContactOrganizerFrm();
        }
    }
    
    /**
     * Only a left double-click on the contacts table opens a contact. The clicked row is selected
     * first so that the table shows the contact being opened.
     */
    public void mouseClicked(MouseEvent e) {
        if((e.getClickCount() == 2) &&
        SwingUtilities.isLeftMouseButton(e) &&
        e.getSource() == contactsTable) {
            int row = contactsTable.rowAtPoint(e.getPoint());
            contactsTable.setRowSelectionInterval(row, row);
            ContactInfo contactInfo = (ContactInfo)contactTableModel.get(row);
            cOpenContact(contactInfo);
        }
    }
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    public void valueChanged(ListSelectionEvent e) {
        if(! bStartAction) return;
        if (e.getValueIsAdjusting())
            return;

        ListSelectionModel lsm = (ListSelectionModel)e.getSource();

        if (! lsm.isSelectionEmpty()) lsm.getMinSelectionIndex();
    }
    
    public void cEndContacts() {
        setVisible(false);
    }
    
    /**
     * Opens the first selected row of the table; it does nothing when no folder or no row is
     * selected.
     */
    public void cOpenContact() {
        if(selectedFolderInfo == null) return;
        int row = contactsTable.getSelectedRow();
        if(row == -1) return;
        cOpenContact((ContactInfo)contactTableModel.get(row));    
    }
    
    /**
     * Wraps the selected node's id and name in a GroupCln, so that a group goes through the same
     * open path as a single contact.
     */
    public void cOpenGroup() {
        if(selectedFolderInfo == null) return;
        GroupCln aGroupCln = new GroupCln();
        aGroupCln.id = selectedFolderInfo.id;
        aGroupCln.name = selectedFolderInfo.getName();
        cOpenContact(new ContactInfo(aGroupCln));
    }
    
    /**
     * parentFrm reports whether the entry was changed. A changed address reloads the table, and a
     * changed group rebuilds the tree because its name may differ.
     */
    public void cOpenContact(ContactInfo contactInfo) {
        boolean bUpdated = parentFrm.cOpenContact(this, contactInfo);
        if(bUpdated) {
            if( contactInfo.repAddressCln != null ) {
                 // update contact in current work directory
                updateContactList();
            }
            else if( contactInfo.groupCln != null ) {
                // update folder tree (group name)
                updateTree();
            }
        }
    }
  
    /**
     * A null GroupCln from the dialog ends the method with no change; otherwise the group is
     * stored and the tree is rebuilt so that it appears.
     */
    public void cNewGroupContact() {
         ContactGroupDlg dlg = new ContactGroupDlg(this, null);
         dlg.setVisible(true);
         if(dlg.getGroupCln() == null)return;
        GroupCln aGroupCln = dlg.getGroupCln();
        
        RepDir aRepDir =  RepDir.getInstance();
        try{
            aRepDir.addGroup(aGroupCln);
        }
        catch (DBException ex) {
            GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTCREATEGROUP"));
            return;
        }
        updateTree();
    }
    
    /**
     * New folders can only be created under the shared folder or a user-defined folder; groups and
     * the root are refused. The shared folder maps to a null parent id, so the new folder becomes
     * top level.
     */
    public void cNewContactFolder() {
        if(selectedFolderInfo == null) return;
        if(selectedFolderInfo.getType() != FolderInfo.CONTACTS_SHARED && 
                selectedFolderInfo.getType() != FolderInfo.CONTACTS_USERDEFINED ) return;
        RepDir aRepDir =  RepDir.getInstance();
        if(selectedFolderInfo.getType() == FolderInfo.CONTACTS_SHARED) aRepDir.id = null;
        else aRepDir.id = selectedFolderInfo.id;
       
        ContactFolderDlg dlg = new ContactFolderDlg(this, selectedFolderInfo.getName(), null, ContactFolderDlg.TYPE_FOLDER_NEW);
        dlg.setVisible(true);
        if(dlg.getFolderName() == null)return;
        // aRepDir carries the parent id and aRepDir2 carries the new name; addRepDir on the parent
        // stores the child.
        RepDir aRepDir2 =  RepDir.getInstance();
        aRepDir2.name = dlg.getFolderName();
        try{
            aRepDir.addRepDir(aRepDir2);
        }
        catch (DBException ex) {
            GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTCREATEFOLDER"));
            return;
        }
        // Clearing the selection here means updateTree has no path to restore, so no folder is
        // selected after the new one is added.
        folderTree.getSelectionModel().clearSelection();
        updateTree();
    }
    
     public void setMessageText(String str) {
        statusLabel.setText(str);
    }  
    
    public void clearMessageText() {
        statusLabel.setText("");
    }
    
    /**
     * Loads the addresses for the selected node type into the table and writes their count to the
     * status line. With three addresses, for example, the label shows the prefix text followed by
     * "3".
     */
    public void updateContactList() {
        if(selectedFolderInfo == null) return;
        
        RepDir aRepDir =  RepDir.getInstance();
        ArrayList arr = null;
        ArrayList arr2 = new ArrayList();
        try{
            // The root type matches no case, and a database error also leaves arr null; either way
            // the table is set to an empty list and the count reads 0.
            switch(selectedFolderInfo.getType()){
                case FolderInfo.CONTACTS_SHARED:
                    aRepDir.id = null;
                    arr = aRepDir.listAddresses();
                    break;
                case FolderInfo.CONTACTS_USERDEFINED:
                    aRepDir.id = selectedFolderInfo.id;
                    arr = aRepDir.listAddresses();
                    break;
                case FolderInfo.CONTACTS_USERDEFINED_GROUP:
                    GroupCln aGroupCln = new GroupCln();
                    aGroupCln.id = selectedFolderInfo.id;
                    arr = aGroupCln.listAddresses();
                    break;
        }
        }
        catch (DBException ex) {
            GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTUPDATECONTACTLIST"));
        }
        
        if (arr != null) {
            for(int i=0; i<arr.size(); i++)
                arr2.add(new ContactInfo((RepAddressCln)arr.get(i)));
        }
        contactTableModel.setData(arr2);
        parentFrm.updateContactList();
        setMessageText(GuiUtils.getString("TX_CONTACTORGFRM_CONTACTNUMBER").concat(Integer.toString(arr2.size())));
     }
       

       
    /**
     * Imports go into the selected node's id, or into a null id when nothing is selected. The
     * dialog returning null or an empty list ends the method with no change.
     */
    public void cImportContacts() {
        RepDir aRepDir =  RepDir.getInstance();
        if(selectedFolderInfo == null) aRepDir.id = null;
        else  aRepDir.id = selectedFolderInfo.id;
        ContactImportDlg dlg = new ContactImportDlg(this);
        dlg.setVisible(true);
        if (dlg.getSelectedAddresses() == null) return;
        if(dlg.getSelectedAddresses().isEmpty()) return;
        
        RepAddressCln selectedRepAddressCln = null;
        RepAddressCln storedRepAddressCln = null;
        try{
            for(int i=0; i<dlg.getSelectedAddresses().size(); i++){
                //import new or update certificate of existing one
                selectedRepAddressCln  = (RepAddressCln) dlg.getSelectedAddresses().get(i);
                // Addresses are matched by rep name. A new one is added to the target folder,
                // while an existing one keeps its stored record and only takes the imported
                // certificate.
                storedRepAddressCln = RepDir.getRepAddressCln(selectedRepAddressCln.getRepName());
                if(storedRepAddressCln == null)
                    aRepDir.addAddress(selectedRepAddressCln);
                 else{
                    storedRepAddressCln.setCertificate(selectedRepAddressCln.getCertificate());
                    aRepDir.updateAddress(storedRepAddressCln);
                }
            }
        }
        catch (DBException ex) {
            GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTIMPORT"));
        }
        updateContactList();
     }

    /**
     * A modal dialog for picking the folder that the table's selected contacts move to. Its tree
     * is rooted at the organizer's shared node, so it shows the same node objects as the main
     * tree.
     */
    static class ContactMoveDlg extends JDialog {
        final JTree tree;  
        final JButton okButt;
        JButton cancelButt;
        JLabel messageLabel;
        boolean bCanceled;
        final ContactOrganizerFrm organizer;

        ContactMoveDlg(ContactOrganizerFrm organizer, JFrame parentFrm, String title) {
            super(parentFrm,title, true);
            this.organizer = organizer;
            // The root is visible in this tree, so the shared folder itself can be chosen as the
            // destination.
            tree = new JTree(this.organizer.sharedFolderNode);
            okButt = new JButton();
            cancelButt = new JButton();
            messageLabel = new JLabel();
            bCanceled = true;
 
            tree.setCellRenderer(new MailFolderTreeRenderer());

            tree.setShowsRootHandles(true);
            tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            tree.setRootVisible(true);
            tree.putClientProperty("JTree.lineStyle", "Angled");

            tree.addTreeSelectionListener(new TreeSelectionListener(){
                public void valueChanged(TreeSelectionEvent e) {
                    // This compares the selected nodes, which both trees share.
                    Object sel = tree.getLastSelectedPathComponent();
                    // OK is enabled only for a chosen node that is not the folder currently open
                    // in the organizer. Because the trees share nodes, a plain reference
                    // comparison is enough.
                    okButt.setEnabled(sel != null && sel != organizer.folderTree.getLastSelectedPathComponent());
                }        
            });
            
            JPanel panel1 = new JPanel();
            JPanel jPanel1 = new JPanel();
            JPanel jPanel2 = new JPanel();

            panel1.setLayout(new BorderLayout());
			jPanel2.setBorder(BorderFactory.createEtchedBorder());
            jPanel2.setPreferredSize(new Dimension(10, 40));
            jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
            jPanel1.setLayout(new BorderLayout());
			okButt.setText(GuiUtils.getString("BT_OK"));
           
            okButt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    okButt_actionPerformed(e);
                }
            });
            cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
            cancelButt.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    cancelButt_actionPerformed(e);
                }
            });
            
            JScrollPane jScrollPane1 = new JScrollPane();
            jScrollPane1.setBorder(null);
            messageLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(134, 134, 134)), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
            messageLabel.setPreferredSize(new Dimension(4, 28));
            panel1.add(jPanel1, BorderLayout.CENTER);
            jPanel1.add(jScrollPane1,  BorderLayout.CENTER);
            jPanel1.add(messageLabel,  BorderLayout.NORTH);
            jScrollPane1.getViewport().add(tree, null);
            
            panel1.add(jPanel2, BorderLayout.SOUTH);
            jPanel2.add(okButt, null);
            jPanel2.add(cancelButt, null);

            messageLabel.setText(GuiUtils.getString("TX_CONTACTORGFRM_CHOOSEDESTFOLDER"));
            okButt.setEnabled(false);
            getContentPane().add(panel1, BorderLayout.CENTER);
            setSize(350, 300);
            setResizable(false);
            GuiUtils.centerOnScreen(this);
            GuiUtils.addESCButtonEvent(this);
        }
        
        /**
         * Moves each selected row's address to the chosen folder's id. It runs only when OK is
         * enabled, so a node is selected.
         */
        public void okButt_actionPerformed(ActionEvent e) {
            RepDir aRepDir =  RepDir.getInstance();
            
            int[] selRows = organizer.contactsTable.getSelectedRows();
            DefaultMutableTreeNode  node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();    
            FolderInfo dstFolderInfo = (FolderInfo)node.getUserObject();
            try{
                for(int i=0; i<selRows.length; i++){
                    ContactInfo aContactInfo = (ContactInfo)organizer.contactTableModel.get(selRows[i]);
                    aRepDir.moveAddress(aContactInfo.repAddressCln, dstFolderInfo.id);
                }
            }
            catch (DBException ex) {
                GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTMOVECONTACT"));
            }
            // The dialog reports success even after a database error, so the caller still reloads
            // the table.
            bCanceled = false;
            setVisible(false);
            dispose();
        }
        
        public void cancelButt_actionPerformed(ActionEvent e) {
            setVisible(false);
            dispose();
        }
         
        /**
         * Stays true unless OK was pressed, so Cancel, Escape or closing the window count as
         * cancelled.
         */
        public boolean bCanceled() {
            return bCanceled;
        }   
    }
    
     /**
      * The dialog is modal, so setVisible returns only after it closes; the table is reloaded only
      * after OK.
      */
     public void cMoveGroupContact(){
        ContactMoveDlg dlg = new ContactMoveDlg(this, this, GuiUtils.getString("WT_FOLDER_ORG_DLG"));
        dlg.setVisible(true);
        if(!dlg.bCanceled()) updateContactList();
    }
    
    /**
     * Deletes the selected folder, which must hold no addresses and no subfolders, or the selected
     * group, after the user confirms. Any answer other than 0 from the question dialog aborts.
     */
    public void cRemoveGroupOrFolder() {
        RepDir aRepDir =  RepDir.getInstance();
        
        // Records the step reached so that the error message names the failed action: 1 for a
        // folder, 2 for a group, 0 for anything else.
        int stage = 0;
        try {
            if(bContactFolder_Selected()) {
                stage = 1;
                aRepDir.id = selectedFolderInfo.id;
                
                if(aRepDir.listAddresses().size() != 0 ||
                    RepDir.listRepDir(aRepDir.id).size() != 0 ) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_CONTACTORGFRM_NOTEMPTY"));
                    return;      
                }
                if(GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_CONTACTORGFRM_DELETEFOLDER")) != 0) return;
                aRepDir.remove();
             }
             else if(bContactGroup_Selected()) {
                if(GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_CONTACTORGFRM_DELETEGROUP"))  != 0) return;
                GroupCln aGroupCln = new  GroupCln();
                aGroupCln.id = selectedFolderInfo.id;
                stage = 2;
                aRepDir.deleteGroup(aGroupCln);
             }
             // The table is reloaded before the tree is rebuilt. updateTree runs only when no
             // error occurred and no early return was taken.
             updateContactList();
        }
        catch(DBException ex) {
            if(stage == 1) GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTDELTEFOLDER"));
            else if(stage == 2) GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTDELETEGROUP"));
            else GuiUtils.error(this,ex,null);
            return;
        }
        updateTree();
    }
     
    /**
     * Deletes the addresses in the selected table rows after a single confirmation. Rows that have
     * no address, such as group entries, are skipped.
     */
    public void cRemoveContact() {
        RepDir aRepDir =  RepDir.getInstance();
        try {
            if(! bContactGroupMember_Selected()) {
                GuiUtils.message(this,GuiUtils.getString("MSG_CONTACTORGFRM_CANTDELETEMEMBER") );
                return;
            }
            int[] selRows = contactsTable.getSelectedRows();
            if (selRows == null || selRows.length == 0) return;
            
            if(GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_CONTACTORGFRM_DELETECONTACTS")) != 0) return;
            for(int i=0; i<selRows.length; i++){
                ContactInfo aContactInfo = (ContactInfo)contactTableModel.get(selRows[i]);
                if ( aContactInfo.repAddressCln != null ) {
                    // The first address still in use stops the loop with a message. Addresses from
                    // earlier selected rows have already been deleted by then, and the table is
                    // not reloaded.
                    if (aContactInfo.repAddressCln.isAlreadyUsed()) {
                        GuiUtils.message(this, new StringBuffer().append(GuiUtils.getString("MSG_CONTACTORGFRM_REPBOX")).append(aContactInfo.repAddressCln.getRepName()).append(GuiUtils.getString("MSG_CONTACTORGFRM_REPBOXISUSED")).toString());
                        return;
                    }
                    aRepDir.deleteAddress(aContactInfo.repAddressCln);
                }
            }
            updateContactList();
        }
        catch (DBException ex) {
            GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTDELETEADDRESS"));
            return;
        }
        updateTree();
    }

    
    /**
     * Renames only a folder node, shared or user-defined, as tested by bContactFolder_Selected; a
     * null name from the dialog leaves everything unchanged.
     */
    public void cRenameContact() {
         RepDir aRepDir =  RepDir.getInstance();
        try {
            if(bContactFolder_Selected()) {
                ContactFolderDlg dlg = new ContactFolderDlg(this, selectedFolderInfo.getName(), null, ContactFolderDlg.TYPE_FOLDER_RENAME);
                dlg.setVisible(true);
                if(dlg.getFolderName() != null) {
                    aRepDir.id = selectedFolderInfo.id;
                    aRepDir.name = dlg.getFolderName();
                    aRepDir.update();
                    updateTree();          
                }
            }   
        }
        catch (DBException ex) {
            GuiUtils.error(this,ex,GuiUtils.getString("MSG_CONTACTORGFRM_CANTRENAMEFOLDER"));
            return;
        }
    }
    
    /**
     * The predicates below test the current selection. They are public so that the menu can enable
     * its controls from them.
     */
    public boolean bContactShared_Selected() {
        return (folderTree != null && selectedFolderInfo != null &&
                selectedFolderInfo.getType() ==  FolderInfo.CONTACTS_SHARED);
    }
    
    /**
     * True only while the table has keyboard focus and at least one row is selected.
     */
    public boolean bContact_Selected() {
        return (contactsTable.hasFocus() &&
                contactsTable.getSelectedRowCount() > 0);
    }

    public boolean bContactFolder_Selected() {
        return (folderTree != null && selectedFolderInfo != null &&
               (selectedFolderInfo.getType() == FolderInfo.CONTACTS_USERDEFINED ||
                selectedFolderInfo.getType() == FolderInfo.CONTACTS_SHARED ));
    }
    
    public boolean bContactFolder_Selected2() {
        return (folderTree != null && selectedFolderInfo != null &&
               (selectedFolderInfo.getType() == FolderInfo.CONTACTS_USERDEFINED ||
                selectedFolderInfo.getType() == FolderInfo.CONTACTS_SHARED ));
    }
    
    /**
     * Unlike bContactFolder_Selected, this excludes the shared folder, so only user-defined
     * folders count as editable.
     */
    public boolean bContactFolderEditable_Selected() {
        return (folderTree != null && selectedFolderInfo != null &&
               (selectedFolderInfo.getType() == FolderInfo.CONTACTS_USERDEFINED));
    }

    public boolean bContactGroup_Selected() {
        return (folderTree != null && selectedFolderInfo != null &&
               selectedFolderInfo.getType() ==   FolderInfo.CONTACTS_USERDEFINED_GROUP);
    }
    
    /**
     * Tests for a selected column, not a selected row; getSelectedColumn returns -1 when no column
     * is selected.
     */
    public boolean bContactGroupMember_Selected() {
        return (contactsTable != null && contactsTable.getSelectedColumn() > -1 );
    }
    
}
