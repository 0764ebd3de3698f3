/*
 * Builds and drives the Swing menu bar for one of four windows: the main mail window, the compose
 * window, the opened-message window or the contact organizer. The constructor that runs decides
 * which parent field is set and which jbInit variant fills the menus and installs the bar on that
 * window, while the other parents and their items stay null. Most items register this object as
 * their ActionListener, and actionPerformed maps the clicked item to a command method on the
 * owning window unless stopAction has muted dispatch. The owning window calls the update methods
 * after selection, login or mode changes to enable or disable items, and most items get a status
 * tip through a MenuHelpTextAdapter that is handed this menu.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

public class MainFrmMenu implements ActionListener
{

    /**
     * Owning window for main-window mode; only one of these four parent fields is set, by
     * whichever constructor ran, and the rest stay null for the life of the object.
     */
    MainFrm parentFrm = null;
    MailDocFrm	parentMailFrm = null;
    MailDocOpenFrm parentMailOpenFrm = null;
    ContactOrganizerFrm parentContactOrganizerFrm = null;

    /**
     * Top-level menus of the main window; only jbInit builds them, so they stay null in the other
     * three modes.
     */
    JMenu fileMenu;
    JMenu editMenu;
    JMenu toolsMenu;
    JMenu helpMenu;

    //File menu
    JMenuItem newMenuItem;
    JMenuItem openMenuItem;
    JMenuItem printMenuItem;

    JMenu folderMenu;
    JMenuItem newFolderMenuItem;
    JMenuItem moveFolderMenuItem;
    JMenuItem renameFolderMenuItem;
    JMenuItem deleteFolderMenuItem;

    /**
     * Check box whose checked state is pushed from parentFrm.isOnline() by
     * updateOnOffLine_MainFrm; clicking it asks parentFrm to toggle the connection mode.
     */
    JCheckBoxMenuItem onOffLineMenuItem;
    JMenuItem loginMenuItem;
    JMenuItem endMenuItem;

    //Help menu
    JMenuItem aboutMenuItem;
    JMenuItem helpMenuItem;

    //Edit menu
    JMenuItem selectAllMenuItem;
    JMenuItem moveMessageMenuItem;
    JMenuItem deleteMessageMenuItem;
    JMenuItem shownParcelsFilterMenuItem;

    //Tools menu
    JMenu sendFetchAllMenu;
    /**
     * Refresh item (F5) inside the send/fetch submenu; it is enabled only while online, see
     * updateControlsForFolder_MainFrm.
     */
    JMenuItem updateCenterMenuItem;
    JMenuItem sendAllMenuItem;
    /**
     * This item is labelled with the fetch-selected text and dispatches to cFetchSelected, not to
     * a fetch-all command.
     */
    JMenuItem fetchAllMenuItem;
    /**
     * Labelled with the fetch-new text, bound to F9, and dispatched to cFetchAll.
     */
    JMenuItem fetchAllNewMenuItem;
    JMenuItem stopSendFetchAllMenuItem;

    JMenuItem replyMenuItem;
    JMenuItem replyAllMenuItem;
    JMenuItem forwardMenuItem;
    JMenuItem sendDeliveryReceiptMenuItem;

    JMenuItem decryptSaveAttachmentsMenuItem;

    JMenuItem contactOrgMenuItem;
    JMenuItem preferencesMenuItem;
    JMenuItem tasksMenuItem;
    JMenuItem userManagerMenuItem;
    JMenuItem caMenuItem;
    /**
     * Its enabled state is set in updateControlsForFolder_MainFrm and cleared in
     * updateControlsForLogout_MainFrm like the visible items.
     */
    JMenuItem billingMenuItem;

    JMenu lookAndFeelMenu;
    /**
     * Theme radio items; each maps to a fixed theme ID passed to parentFrm.cChangeLookAndFeel
     * (Windows 1, Motif 2, Mac 9), and setLookAndFeelMenu uses the same numbering to select them.
     */
    JRadioButtonMenuItem lAF_Win_MenuItem;
    JRadioButtonMenuItem lAF_Motif_MenuItem;
    JRadioButtonMenuItem lAF_Mac_MenuItem;
    /**
     * Submenu grouping the Metal variants, IDs 3 to 8; when os.name starts with Mac the submenu
     * itself is disabled while its items stay enabled.
     */
    JMenu lAF_Metal_Menu;
    JRadioButtonMenuItem lAF_Metal_Classic_MenuItem;
    JRadioButtonMenuItem lAF_Metal_Aqua_MenuItem;
    JRadioButtonMenuItem lAF_Metal_BigContrast_MenuItem;
    JRadioButtonMenuItem lAF_Metal_Contrast_MenuItem;
    JRadioButtonMenuItem lAF_Metal_Green_MenuItem;
    JRadioButtonMenuItem lAF_Metal_Khaki_MenuItem;

    //MailDoc - File menu
    JMenu fileMenu_MailDoc;
    /**
     * Menus of the compose window, filled only by jbInitMailDoc.
     */
    JMenu toolsMenu_MailDoc;
    
    JMenuItem sendMenuItem_MailDoc;
    JMenuItem newMenuItem_MailDoc;
    JMenuItem saveAsDraftsMenuItem_MailDoc;
    JMenuItem saveAsTemplateMenuItem_MailDoc;
    JMenuItem saveAsToSendMenuItem_MailDoc;
    JMenuItem printMenuItem_MailDoc;
    JMenuItem endMenuItem_MailDoc;
    
    JMenuItem attachmentMenuItem_MailDoc;
    JMenuItem contactOrgMenuItem_MailDoc;
    JMenuItem preferencesMenuItem_MailDoc;

    //MailDocOpen - File menu
    JMenu fileMenu_MailDocOpen;
    /**
     * Menus of the opened-message window, filled only by jbInitMailOpenDoc.
     */
    JMenu toolsMenu_MailDocOpen;
    
    JMenuItem newMenuItem_MailDocOpen;
    JMenuItem saveLetterMenuItem_MailDocOpen;    
    JMenuItem moveMessageMenuItem_MailDocOpen;
    JMenuItem deleteMessageMenuItem_MailDocOpen;
    JMenuItem printMenuItem_MailDocOpen;
    JMenuItem closeMenuItem_MailDocOpen;

    JMenuItem replyMenuItem_MailDocOpen;
    JMenuItem replyAllMenuItem_MailDocOpen;
    JMenuItem forwardMenuItem_MailDocOpen;
    JMenuItem forwardEmailMenuItem_MailDocOpen;
    JMenuItem storeAddressMenuItem_MailDocOpen;
    
    JMenuItem attachmentMenuItem_MailDocOpen;
    JMenuItem contactOrgMenuItem_MailDocOpen;
    

    //ContactOrganizerFrm - File menu
    JMenu fileContactOrgMenu;

    /**
     * Items of the contact organizer's single menu; this first one dispatches to cImportContacts.
     */
    JMenuItem newContactOrgMenuItem;
    JMenuItem newGroupContactOrgMenuItem;
    JMenuItem newContactFolderOrgMenuItem;
    JMenuItem propertiesContactFolderOrgMenuItem;
    JMenuItem renameContactFolderOrgMenuItem;
    JMenuItem removeContactFolderOrgMenuItem;

    //When false, menu actions are ignored
    boolean bActionStarted = true;


    /**
     * Main-window mode: builds the full menu bar and then applies enable states at once, so
     * AccessManager and parentFrm's folder and selection queries must already work at construction
     * time. An exception from either step is printed, not rethrown, so construction still
     * completes and any field the failing step had not reached stays null.
     */
    public MainFrmMenu(MainFrm parentFrm)
    {
        this.parentFrm = parentFrm;
        try
        {
            jbInit();
            // Runs after jbInit because it calls setEnabled on the items jbInit creates; with no
            // logged user it switches to the logout state instead.
            updateControlsForFolder_MainFrm();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Compose-window mode; only the compose items are built, and they start enabled until the
     * window calls updateControls_MailDocFrm.
     */
    public MainFrmMenu(MailDocFrm parentMailFrm)
    {
        this.parentMailFrm = parentMailFrm;
        try
        {
            jbInitMailDoc();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Opened-message mode; its items start enabled until updateControls_MailDocOpenFrm narrows
     * them.
     */
    public MainFrmMenu(MailDocOpenFrm parentMailOpenFrm)
    {
        this.parentMailOpenFrm = parentMailOpenFrm;
        try
        {
            jbInitMailOpenDoc();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Contact-organizer mode; its items start enabled until
     * updateControlsForFolder_ContactOrganizerFrm sets them from the current selection.
     */
    public MainFrmMenu(ContactOrganizerFrm parentContactOrganizerFrm)
    {
        this.parentContactOrganizerFrm = parentContactOrganizerFrm;
        try
        {
            jbInitContactOrganizer();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Resumes dispatch in actionPerformed after stopAction; the flag starts true, so dispatch is
     * on from construction.
     */
    public void startAction()
    {
        bActionStarted = true;
    }

    /**
     * Mutes actionPerformed: Swing still delivers clicks and accelerators to this listener, but
     * they return before any parent command runs.
     */
    public void stopAction()
    {
        bActionStarted =false;
    }


    /**
     * Dispatches by comparing the event source by identity against each item field; the first
     * match calls one command on the owning window and returns. Items of the other modes are null
     * and can never equal a real event source, so the parent fields that are null in this mode are
     * never dereferenced. A source matching no field falls through with no effect.
     */
    public void actionPerformed(ActionEvent e)
    {

        // Checked before any dispatch, so while stopped every command is blocked, including
        // closing a window or ending the app.
        if(!bActionStarted)
            return;

        //MainFrm, MailDocFrm, MailDocOpenFrm, ContactOrganizerFrm
        if (e.getSource() == newMenuItem)
        {
            // Main-window commands; these fields are set only by jbInit, so parentFrm is non-null
            // whenever one of them matches.
            parentFrm.cNewMail();
            return;
        }
        if (e.getSource() == loginMenuItem)
        {
            parentFrm.cLogin();
            return;
        }
        if (e.getSource() == openMenuItem)
        {
            parentFrm.cOpen();
            return;
        }
        if (e.getSource() == printMenuItem)
        {
            parentFrm.cPrint();
            return;
        }
        if (e.getSource() == newFolderMenuItem)
        {
            parentFrm.cNewFolder();
            return;
        }
        if (e.getSource() == moveFolderMenuItem)
        {
            parentFrm.cMoveFolder();
            return;
        }
        if (e.getSource() == renameFolderMenuItem)
        {
            parentFrm.cRenameFolder();
            return;
        }
        if (e.getSource() == deleteFolderMenuItem)
        {
            parentFrm.cDeleteFolder();
            return;
        }
        if (e.getSource() == onOffLineMenuItem)
        {
            // By the time this runs the check box has already flipped its own state on the click;
            // updateOnOffLine_MainFrm can later set it again from parentFrm.isOnline().
            parentFrm.cToggleOnLineOffline();
            return;
        }
        if (e.getSource() == endMenuItem)
        {
            parentFrm.cEndApp();
            return;
        }
        if (e.getSource() == selectAllMenuItem)
        {
            parentFrm.cSelectAll();
            return;
        }
        if (e.getSource() == moveMessageMenuItem)
        {
            parentFrm.cMoveMessage();
            return;
        }
        if (e.getSource() == shownParcelsFilterMenuItem)
        {
            parentFrm.cSetupParcelsShown();
            return;
        }
        if (e.getSource() == deleteMessageMenuItem)
        {
            parentFrm.cDeleteMessage();
            return;
        }
        if (e.getSource() == fetchAllNewMenuItem)
        {
            // fetchAllNewMenuItem runs cFetchAll, while fetchAllMenuItem below runs
            // cFetchSelected; the field names do not match the commands they trigger.
            parentFrm.cFetchAll();
            return;
        }
        if (e.getSource() == updateCenterMenuItem)
        {
            parentFrm.cUpdateCenter();
            return;
        }        
        if (e.getSource() == stopSendFetchAllMenuItem)
        {
            parentFrm.cStopSendFetchAll();
            return;
        }
        if (e.getSource() == sendAllMenuItem)
        {
            parentFrm.cSendAll();
            return;
        }
        if (e.getSource() == fetchAllMenuItem)
        {
            parentFrm.cFetchSelected();
            return;
        }
        if (e.getSource() == replyMenuItem)
        {
            parentFrm.cReplyMail();
            return;
        }
        if (e.getSource() == replyAllMenuItem)
        {
            parentFrm.cReplyAllMail();
            return;
        }
        if (e.getSource() == forwardMenuItem)
        {
            parentFrm.cForwardMail();
            return;
        }
        if (e.getSource() == sendDeliveryReceiptMenuItem)
        {
            parentFrm.cSendDeliveryReceipt();
            return;
        }
        if (e.getSource() == decryptSaveAttachmentsMenuItem)
        {
            parentFrm.cDecryptSaveAttachments();
            return;
        }
        if (e.getSource() == contactOrgMenuItem)
        {
            parentFrm.cShowContacts();
            return;
        }
        if (e.getSource() == userManagerMenuItem)
        {
            parentFrm.cUserManager();
            return;
        }
        if (e.getSource() == preferencesMenuItem)
        {
            parentFrm.cSetupClient();
            return;
        }
        if (e.getSource() == tasksMenuItem)
        {
            parentFrm.cTasks();
            return;
        }
        if (e.getSource() == caMenuItem)
        {
            parentFrm.cCAManager();
            return;
        }
        if (e.getSource() == billingMenuItem)
        {
            parentFrm.cShowBilling();
            return;
        }
        if (e.getSource() == lAF_Win_MenuItem)
        {
            // Theme IDs passed here must match those in setLookAndFeelMenu: 1 Windows, 2 Motif, 9
            // Mac, and 3 to 8 for the Metal variants Classic, Aqua, BigContrast, Contrast, Green
            // and Khaki in that numeric order.
            parentFrm.cChangeLookAndFeel(1);
            return;
        }
        if (e.getSource() == lAF_Motif_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(2);
            return;
        }
        if (e.getSource() == lAF_Mac_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(9);
            return;
        }
        if (e.getSource() == lAF_Metal_Classic_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(3);
            return;
        }
        if (e.getSource() == lAF_Metal_Aqua_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(4);
            return;
        }
        if (e.getSource() == lAF_Metal_BigContrast_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(5);
            return;
        }
        if (e.getSource() == lAF_Metal_Contrast_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(6);
            return;
        }
        if (e.getSource() == lAF_Metal_Green_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(7);
            return;
        }
        if (e.getSource() == lAF_Metal_Khaki_MenuItem)
        {
            parentFrm.cChangeLookAndFeel(8);
            return;
        }

        if (e.getSource() == newContactOrgMenuItem)
        {
            // Contact-organizer commands; these fields exist only in the mode where
            // parentContactOrganizerFrm is set, and the first item runs the import command.
            parentContactOrganizerFrm.cImportContacts();
            return;
        }
        if (e.getSource() == newGroupContactOrgMenuItem)
        {
            parentContactOrganizerFrm.cNewGroupContact();
            return;
        }
        if (e.getSource() == newContactFolderOrgMenuItem)
        {
            parentContactOrganizerFrm.cNewContactFolder();
            return;
        }        
        if (e.getSource() == renameContactFolderOrgMenuItem)
        {
            parentContactOrganizerFrm.cRenameContact();
            return;
        }
        if (e.getSource() == removeContactFolderOrgMenuItem)
        {
            parentContactOrganizerFrm.cRemoveGroupOrFolder();
            return;
        }
        if (e.getSource() == propertiesContactFolderOrgMenuItem)
        {
            // Opens a single contact if one is selected, otherwise a group if one is selected;
            // with neither, the click does nothing. The enable rule in
            // updateControlsForFolder_ContactOrganizerFrm tests group or group-member selection,
            // which is a different pair of queries from these two.
            if (parentContactOrganizerFrm.bContact_Selected())
            {
            parentContactOrganizerFrm.cOpenContact();
            } else if (parentContactOrganizerFrm.bContactGroup_Selected())
            {
                parentContactOrganizerFrm.cOpenGroup();
            }
            return;
        }
        if (e.getSource() == aboutMenuItem)
        {
            // About is built only in the main-window menu, so parentFrm is set whenever this
            // branch is reached.
            parentFrm.cAboutApp();
            return;
        }
        
        //MailDocFrm
        if (e.getSource() == sendMenuItem_MailDoc)
        {
            // Compose-window commands; these items exist only when the constructor received a
            // MailDocFrm, so parentMailFrm is non-null here.
            parentMailFrm.cSendMail();
            return;
        }
        if (e.getSource() == newMenuItem_MailDoc)
        {
            parentMailFrm.cNewMail();
            return;
        }
        if (e.getSource() == saveAsDraftsMenuItem_MailDoc)
        {
            parentMailFrm.cSaveMailDrafts();
            return;
        }
        if (e.getSource() == saveAsTemplateMenuItem_MailDoc)
        {
            parentMailFrm.cSaveMailTemplates();
            return;
        }
        if (e.getSource() == saveAsToSendMenuItem_MailDoc)
        {
            parentMailFrm.cSaveMailToSend();
            return;
        }
        if (e.getSource() == printMenuItem_MailDoc)
        {
            parentMailFrm.cPrint();
            return;
        }
        if (e.getSource() == endMenuItem_MailDoc)
        {
            parentMailFrm.cEndApp();
            return;
        }
        if (e.getSource() == attachmentMenuItem_MailDoc)
        {
            parentMailFrm.cShowAttachments();
            return;
        }
        if (e.getSource() == contactOrgMenuItem_MailDoc)
        {
            parentMailFrm.cShowContacts();
            return;
        }

        if (e.getSource() == preferencesMenuItem_MailDoc)
        {
            parentMailFrm.cSetupNewMail();
            return;
        }
        
       // MailDocOpenFrm
        if (e.getSource() == newMenuItem_MailDocOpen)
        {
            // Opened-message commands, reachable only when parentMailOpenFrm is set; the close
            // item further down runs cEndApp on this window and is bound to Escape.
            parentMailOpenFrm.cNewMail();
            return;
        }
        if (e.getSource() == saveLetterMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cSaveLetter();
            return;
        }
        if (e.getSource() == moveMessageMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cMoveMessage();
            return;
        }
        if (e.getSource() == deleteMessageMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cDeleteMessage();
            return;
        }
        if (e.getSource() == printMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cPrint();
            return;
        }
        if (e.getSource() == closeMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cEndApp();
            return;
        }
        if (e.getSource() == replyMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cReplyMail();
            return;
        }
        if (e.getSource() == replyAllMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cReplyAllMail();
            return;
        }
        if (e.getSource() == forwardMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cForwardMail();
            return;
        }
        if (e.getSource() == forwardEmailMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cForwardEmail();
            return;
        }
        if (e.getSource() == storeAddressMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cStoreAddress();
            return;
        }
        if (e.getSource() == attachmentMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cShowAttachments();
            return;
        }
        if (e.getSource() == contactOrgMenuItem_MailDocOpen)
        {
            parentMailOpenFrm.cShowContacts();
            return;
        }

    }

    /**
     * Builds the main window's four menus, their items, accelerators and tips, and installs the
     * bar on parentFrm as the last step, so a failure part-way leaves the window without this bar.
     * Item order inside each menu follows the add calls, and separators sit where they are added.
     */
    private void jbInit() throws Exception
    {
        //Create the menu bar
        JMenuBar menuBar = new JMenuBar();

        //Build the first menu.
        fileMenu = new JMenu(GuiUtils.getString("MN_FILE"));
        // Captions are looked up by key through GuiUtils.getString, so renaming a key here changes
        // which text is shown.
        editMenu = new JMenu(GuiUtils.getString("MN_EDIT"));
        toolsMenu = new JMenu(GuiUtils.getString("MN_TOOLS"));
        helpMenu = new JMenu(GuiUtils.getString("MN_HELP"));


        // The order of these add calls is the left-to-right order of the menus on the bar.
        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);

        //Add a group of menu items.
        newMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_NEWPARCEL"));
        // ActionEvent.CTRL_MASK is the same bit as InputEvent.CTRL_MASK, so this binds Ctrl+N; an
        // accelerator fires the item's action even while the menu is closed.
        newMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        newMenuItem.addActionListener(this);
        fileMenu.add(newMenuItem);
        addMenuHelpTextAdapter(newMenuItem,GuiUtils.getString("TX_MAINMENU_NEWPARCELTIP"));

        openMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_OPENPARCEL"));
        openMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        openMenuItem.addActionListener(this);
        fileMenu.add(openMenuItem);
        addMenuHelpTextAdapter(openMenuItem,GuiUtils.getString("TX_MAINMENU_OPENPARCELTIP"));

        fileMenu.addSeparator();
        
        printMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_PRINT"));
        printMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        printMenuItem.addActionListener(this);
        fileMenu.add(printMenuItem);
        addMenuHelpTextAdapter(printMenuItem,GuiUtils.getString("TX_MAINMENU_PRINTTIP"));
        
        fileMenu.addSeparator();

        // Folder commands live in a nested submenu; the submenu itself gets no listener and no
        // tip, only its four items do.
        folderMenu = new JMenu(GuiUtils.getString("TX_MAINMENU_FOLDER"));
        fileMenu.add(folderMenu);
                
        //Add a group of menu items.
        newFolderMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_FOLDERNEW"));                
        newFolderMenuItem.addActionListener(this);
        folderMenu.add(newFolderMenuItem);
        addMenuHelpTextAdapter(newFolderMenuItem,GuiUtils.getString("TX_MAINMENU_FOLDERNEWTIP"));

        moveFolderMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_MOVEFOLDER"));                
        moveFolderMenuItem.addActionListener(this);
        folderMenu.add(moveFolderMenuItem);
        addMenuHelpTextAdapter(moveFolderMenuItem,GuiUtils.getString("TX_MAINMENU_MOVEFOLDERTIP"));

        renameFolderMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_RENAMEFOLDER"));                
        renameFolderMenuItem.addActionListener(this);
        folderMenu.add(renameFolderMenuItem);
        addMenuHelpTextAdapter(renameFolderMenuItem,GuiUtils.getString("TX_MAINMENU_RENAMEFOLDERTIP"));

        deleteFolderMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REMOVEFOLDER"));                
        deleteFolderMenuItem.addActionListener(this);
        folderMenu.add(deleteFolderMenuItem);
        addMenuHelpTextAdapter(deleteFolderMenuItem,GuiUtils.getString("TX_MAINMENU_REMOVEFOLDERTIP"));

        fileMenu.addSeparator();
        
        // A check box item so the menu can show the online state; it stays unchecked until
        // updateOnOffLine_MainFrm is first called.
        onOffLineMenuItem = new JCheckBoxMenuItem(GuiUtils.getString("TX_MAINMENU_ONLINEOFF"));
        onOffLineMenuItem.addActionListener(this);
        fileMenu.add(onOffLineMenuItem);
        addMenuHelpTextAdapter(onOffLineMenuItem,GuiUtils.getString("TX_MAINMENU_ONLINEOFFTIP"));

        fileMenu.addSeparator();
        
        // One item serves both login and logout: setLoginMenuItem swaps its caption, but
        // actionPerformed always sends it to cLogin.
        loginMenuItem = new JMenuItem(GuiUtils.getString("MI_LOGIN"));
        loginMenuItem.addActionListener(this);
        fileMenu.add(loginMenuItem);
        addMenuHelpTextAdapter(loginMenuItem,GuiUtils.getString("TX_MAINMENU_LOGIN_TIP"));
                

        fileMenu.addSeparator();

        endMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_ENDAPP"));
        endMenuItem.addActionListener(this);
        fileMenu.add(endMenuItem);
        addMenuHelpTextAdapter(endMenuItem,GuiUtils.getString("TX_MAINMENU_ENDAPPTIP"));

        //Edit menu
        selectAllMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SELECTALL"));
        selectAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
        selectAllMenuItem.addActionListener(this);
        editMenu.add(selectAllMenuItem);        
        addMenuHelpTextAdapter(selectAllMenuItem,GuiUtils.getString("TX_MAINMENU_SELECTALLTIP"));

        editMenu.addSeparator();
        
        moveMessageMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_MOVETOFOLDER"));                
        moveMessageMenuItem.addActionListener(this);
        editMenu.add(moveMessageMenuItem);
        addMenuHelpTextAdapter(moveMessageMenuItem,GuiUtils.getString("TX_MAINMENU_MOVETOFOLDERTIP"));

        deleteMessageMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REMOVEPARCELS"));                
        deleteMessageMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, ActionEvent.CTRL_MASK));
        deleteMessageMenuItem.addActionListener(this);
        editMenu.add(deleteMessageMenuItem);
        addMenuHelpTextAdapter(deleteMessageMenuItem,GuiUtils.getString("TX_MAINMENU_REMOVEPARCELSTIP"));

        editMenu.addSeparator();

        
        shownParcelsFilterMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SHOWNPARCELS"));                
        shownParcelsFilterMenuItem.addActionListener(this);
        editMenu.add(shownParcelsFilterMenuItem);
        addMenuHelpTextAdapter(shownParcelsFilterMenuItem,GuiUtils.getString("TX_MAINMENU_SHOWNPARCELSTIP"));
                

        //Tools menu
        sendFetchAllMenu = new JMenu(GuiUtils.getString("TX_MAINMENU_SENDFETCH"));

        // The send/fetch submenu holds the refresh, fetch and send-all items; the stop item is
        // added to the Tools menu itself, outside this submenu.
        toolsMenu.add(sendFetchAllMenu);
        
        updateCenterMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_UPDATE"));
        // Function-key accelerators use modifier 0, so the bare key triggers them: F5 refresh, F7
        // fetch selected, F9 fetch new.
        updateCenterMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
        updateCenterMenuItem.addActionListener(this);
        sendFetchAllMenu.add(updateCenterMenuItem);
        addMenuHelpTextAdapter(updateCenterMenuItem,GuiUtils.getString("TX_MAINMENU_UPDATETIP"));
        
        
        fetchAllMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_FETCHSELECTED"));
        fetchAllMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));
        fetchAllMenuItem.addActionListener(this);
        sendFetchAllMenu.add(fetchAllMenuItem);
        addMenuHelpTextAdapter(fetchAllMenuItem,GuiUtils.getString("TX_MAINMENU_FETCHSELECTEDTIP"));
                

        fetchAllNewMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_FETCHNEW"));                
        fetchAllNewMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0));
        fetchAllNewMenuItem.addActionListener(this);
        sendFetchAllMenu.add(fetchAllNewMenuItem);
        addMenuHelpTextAdapter(fetchAllNewMenuItem,GuiUtils.getString("TX_MAINMENU_FETCHNEWTIP"));
        

        sendAllMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SENDALL"));                
        sendAllMenuItem.addActionListener(this);
        sendFetchAllMenu.add(sendAllMenuItem);
        addMenuHelpTextAdapter(sendAllMenuItem,GuiUtils.getString("TX_MAINMENU_SENDALLTIP"));


        stopSendFetchAllMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_STOPTASKS"));                
        stopSendFetchAllMenuItem.addActionListener(this);
        toolsMenu.add(stopSendFetchAllMenuItem);
        addMenuHelpTextAdapter(stopSendFetchAllMenuItem,GuiUtils.getString("TX_MAINMENU_STOPTASKSTIP"));


        toolsMenu.addSeparator();
        
        replyMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REPLY"));                
        replyMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        replyMenuItem.addActionListener(this);
        toolsMenu.add(replyMenuItem);        
        addMenuHelpTextAdapter(replyMenuItem,GuiUtils.getString("TX_MAINMENU_REPLYTIP"));
        
        
        replyAllMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REPLYALL"));                
        replyAllMenuItem.addActionListener(this);
        toolsMenu.add(replyAllMenuItem);
        addMenuHelpTextAdapter(replyAllMenuItem,GuiUtils.getString("TX_MAINMENU_REPLYALLTIP"));
                
        
        forwardMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_FORWARD"));                
        forwardMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        forwardMenuItem.addActionListener(this);
        toolsMenu.add(forwardMenuItem);
        addMenuHelpTextAdapter(forwardMenuItem,GuiUtils.getString("TX_MAINMENU_FORWARDTIP"));
                
        toolsMenu.addSeparator();
        
        sendDeliveryReceiptMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SENDDELIVRECEIPT"));                
        sendDeliveryReceiptMenuItem.addActionListener(this);
        toolsMenu.add(sendDeliveryReceiptMenuItem);
        addMenuHelpTextAdapter(sendDeliveryReceiptMenuItem,GuiUtils.getString("TX_MAINMENU_SENDDELIVRECEIPTTIP"));

        toolsMenu.addSeparator();                               
        
        decryptSaveAttachmentsMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SAVEATTACHMENTS"));                
        decryptSaveAttachmentsMenuItem.addActionListener(this);
        toolsMenu.add(decryptSaveAttachmentsMenuItem);
        addMenuHelpTextAdapter(decryptSaveAttachmentsMenuItem,GuiUtils.getString("TX_MAINMENU_SAVEATTACHMENTSTIP"));
                                                
        toolsMenu.addSeparator();                               
        
        contactOrgMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_CONTACTORG"));                
        contactOrgMenuItem.addActionListener(this);
        // Ctrl+Shift+B opens the contact organizer; the compose and opened-message menus bind the
        // same keys to their own contact item, and each window has its own bar, so each binding
        // acts only in its own window.
        contactOrgMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
        toolsMenu.add(contactOrgMenuItem);
        addMenuHelpTextAdapter(contactOrgMenuItem,GuiUtils.getString("TX_MAINMENU_CONTACTORGTIP"));
                                                                        
        
        //Billing item is created but not added to the menu
        billingMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_BILLING"));                
        // It still gets a listener and a tip, and its enabled state is set by the update methods,
        // although no menu shows it.
        billingMenuItem.addActionListener(this);
        addMenuHelpTextAdapter(billingMenuItem,GuiUtils.getString("TX_MAINMENU_BILLINGTIP"));
                                                                                
        
        toolsMenu.addSeparator();

        userManagerMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_USERMANAG"));                
        userManagerMenuItem.addActionListener(this);
        toolsMenu.add(userManagerMenuItem);                            
        addMenuHelpTextAdapter(userManagerMenuItem,GuiUtils.getString("TX_MAINMENU_USERMANAGTIP"));
        
        
        preferencesMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SETUP"));             
        preferencesMenuItem.addActionListener(this);
        toolsMenu.add(preferencesMenuItem);                
        addMenuHelpTextAdapter(preferencesMenuItem,GuiUtils.getString("TX_MAINMENU_SETUPTIP"));
        

        tasksMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_TASKS"));                
        tasksMenuItem.addActionListener(this);
        toolsMenu.add(tasksMenuItem);               
        addMenuHelpTextAdapter(tasksMenuItem,GuiUtils.getString("TX_MAINMENU_TASKSTIP"));
        
        
        caMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_CA"));                
        caMenuItem.addActionListener(this);
        toolsMenu.add(caMenuItem);      
        addMenuHelpTextAdapter(caMenuItem,GuiUtils.getString("TX_MAINMENU_CATTIP"));

        lookAndFeelMenu = new JMenu(GuiUtils.getString("TX_MAINMENU_THEMES"));
        toolsMenu.add(lookAndFeelMenu);
        // A JMenu is a JMenuItem, so the theme submenu itself can take a status tip; the
        // individual theme radio items below get none.
        addMenuHelpTextAdapter(lookAndFeelMenu,GuiUtils.getString("TX_MAINMENU_THEMESTIP"));
                        
        // Theme radio items carry no accelerator and no tip; their theme IDs are fixed in
        // actionPerformed, not stored on the items.
        lAF_Win_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMEWIN"));
        lAF_Win_MenuItem.addActionListener(this);
        lookAndFeelMenu.add(lAF_Win_MenuItem);
        
        lAF_Motif_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMEMOTIF"));
        lAF_Motif_MenuItem.addActionListener(this);
        lookAndFeelMenu.add(lAF_Motif_MenuItem);
        
        lAF_Mac_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMEMAC"));
        lAF_Mac_MenuItem.addActionListener(this);
        lookAndFeelMenu.add(lAF_Mac_MenuItem);
        

        lAF_Metal_Menu = new JMenu(GuiUtils.getString("TX_MAINMENU_THEMEMETAL"));
        lookAndFeelMenu.add(lAF_Metal_Menu);

        lAF_Metal_Classic_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMECLASSIC"));
        lAF_Metal_Classic_MenuItem.addActionListener(this);
        lAF_Metal_Menu.add(lAF_Metal_Classic_MenuItem);

        lAF_Metal_Aqua_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMEAQUA"));
        lAF_Metal_Aqua_MenuItem.addActionListener(this);
        lAF_Metal_Menu.add(lAF_Metal_Aqua_MenuItem);

        // Display order in the Metal submenu is Classic, Aqua, Contrast, BigContrast, Green,
        // Khaki, which differs from the ID order: Contrast is 6 and BigContrast is 5.
        lAF_Metal_Contrast_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMECONTRAST"));
        lAF_Metal_Contrast_MenuItem.addActionListener(this);
        lAF_Metal_Menu.add(lAF_Metal_Contrast_MenuItem);
       
        lAF_Metal_BigContrast_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMECONTRASTMORE"));
        lAF_Metal_BigContrast_MenuItem.addActionListener(this);
        lAF_Metal_Menu.add(lAF_Metal_BigContrast_MenuItem);
                        
        lAF_Metal_Green_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMEGREEN"));
        lAF_Metal_Green_MenuItem.addActionListener(this);
        lAF_Metal_Menu.add(lAF_Metal_Green_MenuItem);

        lAF_Metal_Khaki_MenuItem = new JRadioButtonMenuItem(GuiUtils.getString("TX_MAINMENU_THEMEKHAKI"));
        lAF_Metal_Khaki_MenuItem.addActionListener(this);
        lAF_Metal_Menu.add(lAF_Metal_Khaki_MenuItem);

        //Group the radio button menu items LookAndFeel.
        ButtonGroup group = new ButtonGroup();
        // One ButtonGroup spans the top-level theme items and the Metal submenu, so selecting any
        // theme deselects every other one, even across the submenu.
        group.add(lAF_Win_MenuItem);
        group.add(lAF_Motif_MenuItem);
        group.add(lAF_Mac_MenuItem);
        group.add(lAF_Metal_Classic_MenuItem);
        group.add(lAF_Metal_Aqua_MenuItem);
        group.add(lAF_Metal_BigContrast_MenuItem);
        group.add(lAF_Metal_Contrast_MenuItem);
        group.add(lAF_Metal_Green_MenuItem);
        group.add(lAF_Metal_Khaki_MenuItem);
                        
        //Help menu.
        helpMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_HELP"));      
        // This class adds no ActionListener to the F1 help item; registerHelpEvent is where it is
        // handed to HelpSupport.
        helpMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        helpMenu.add(helpMenuItem);
        addMenuHelpTextAdapter(helpMenuItem,GuiUtils.getString("TX_MAINMENU_HELPTIP"));

        aboutMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_ABOUT"));                
        aboutMenuItem.addActionListener(this);
        helpMenu.add(aboutMenuItem);               
        addMenuHelpTextAdapter(aboutMenuItem,GuiUtils.getString("TX_MAINMENU_ABOUTTIP"));

        //Set the menu bar for this application.
        parentFrm.setJMenuBar(menuBar);
    }


    /**
     * Builds the compose window's File and Tools menus and installs them on parentMailFrm; it
     * fills only the _MailDoc fields, leaving every main-window item null.
     */
    private void jbInitMailDoc() throws Exception
    {
        //Create the menu bar
        JMenuBar menuBar = new JMenuBar();

        //Build the first menu.
        fileMenu_MailDoc = new JMenu(GuiUtils.getString("MN_FILE"));
        toolsMenu_MailDoc = new JMenu(GuiUtils.getString("MN_TOOLS"));

        menuBar.add(fileMenu_MailDoc);
        menuBar.add(toolsMenu_MailDoc);

        //Add a group of menu items.
        sendMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SEND"));
        // Send is bound to bare F12, while New, Print and the contact organizer reuse the main
        // window's Ctrl+N, Ctrl+P and Ctrl+Shift+B inside this window.
        sendMenuItem_MailDoc.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0));
        sendMenuItem_MailDoc.addActionListener(this);
        fileMenu_MailDoc.add(sendMenuItem_MailDoc);
        addMenuHelpTextAdapter(sendMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_SENDTIP"));
        
	fileMenu_MailDoc.addSeparator();
	    
	newMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_NEWPARCEL"));
        newMenuItem_MailDoc.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        newMenuItem_MailDoc.addActionListener(this);
	fileMenu_MailDoc.add(newMenuItem_MailDoc);
        addMenuHelpTextAdapter(newMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_NEWPARCELTIP"));
        
	fileMenu_MailDoc.addSeparator();
        
        saveAsDraftsMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SAVECONCEPT"));
        saveAsDraftsMenuItem_MailDoc.addActionListener(this);
        fileMenu_MailDoc.add(saveAsDraftsMenuItem_MailDoc);
        addMenuHelpTextAdapter(saveAsDraftsMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_SAVECONCEPTTIP"));

        saveAsTemplateMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SAVETEMPLATE"));
        saveAsTemplateMenuItem_MailDoc.addActionListener(this);
        fileMenu_MailDoc.add(saveAsTemplateMenuItem_MailDoc);
        addMenuHelpTextAdapter(saveAsTemplateMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_SAVETEMPLATETIP"));

        saveAsToSendMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SAVETOSEND"));
        saveAsToSendMenuItem_MailDoc.addActionListener(this);
        fileMenu_MailDoc.add(saveAsToSendMenuItem_MailDoc);
        addMenuHelpTextAdapter(saveAsToSendMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_SAVETOSENDTIP"));
        
	fileMenu_MailDoc.addSeparator();

        printMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_PRINTPARCEL"));
        printMenuItem_MailDoc.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        printMenuItem_MailDoc.addActionListener(this);
        fileMenu_MailDoc.add(printMenuItem_MailDoc);
        addMenuHelpTextAdapter(printMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_PRINTPARCELTIP"));

	fileMenu_MailDoc.addSeparator();

        endMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_CLOSEPARCEL"));
        endMenuItem_MailDoc.addActionListener(this);
        fileMenu_MailDoc.add(endMenuItem_MailDoc);
        addMenuHelpTextAdapter(endMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_CLOSEPARCELTIP"));
        
	//Tools
	attachmentMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_ATTACHMENTS"));
        attachmentMenuItem_MailDoc.addActionListener(this);
        // Attachments open with bare F11; this is the item updateControls_MailDocFrm disables for
        // both FORWARD and RESEND.
        attachmentMenuItem_MailDoc.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
        toolsMenu_MailDoc.add(attachmentMenuItem_MailDoc);
	addMenuHelpTextAdapter(attachmentMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_ATTACHMENTSTIP"));

	toolsMenu_MailDoc.addSeparator();
        
        contactOrgMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_CONTACTORG"));
        contactOrgMenuItem_MailDoc.addActionListener(this);
        contactOrgMenuItem_MailDoc.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
        toolsMenu_MailDoc.add(contactOrgMenuItem_MailDoc);
        addMenuHelpTextAdapter(contactOrgMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_CONTACTORGTIP"));
        
	toolsMenu_MailDoc.addSeparator();

        preferencesMenuItem_MailDoc = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SETUPNEWMAIL"));              
        preferencesMenuItem_MailDoc.addActionListener(this);
        toolsMenu_MailDoc.add(preferencesMenuItem_MailDoc);        
        addMenuHelpTextAdapter(preferencesMenuItem_MailDoc,GuiUtils.getString("TX_MAINMENU_SETUPNEWMAILTIP"));

        //Set the menu bar for this application.
        parentMailFrm.setJMenuBar(menuBar);
    }    

    
    /**
     * Builds the opened-message window's File and Tools menus and installs them on
     * parentMailOpenFrm, filling only the _MailDocOpen fields.
     */
    private void jbInitMailOpenDoc() throws Exception
    {
        //Create the menu bar
        JMenuBar menuBar = new JMenuBar();

        //Build the first menu.
        fileMenu_MailDocOpen = new JMenu(GuiUtils.getString("MN_FILE"));
        toolsMenu_MailDocOpen = new JMenu(GuiUtils.getString("MN_TOOLS"));

        menuBar.add(fileMenu_MailDocOpen);
        menuBar.add(toolsMenu_MailDocOpen);

	
        //Add a group of menu items.
	newMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_NEWPARCEL"));
        newMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        newMenuItem_MailDocOpen.addActionListener(this);
	fileMenu_MailDocOpen.add(newMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(newMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_NEWPARCELTIP"));
        
	fileMenu_MailDocOpen.addSeparator();

        saveLetterMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_SAVELETTER"));
        // Ctrl+S saves the letter; no other menu built by this class uses Ctrl+S.
        saveLetterMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        saveLetterMenuItem_MailDocOpen.addActionListener(this);
	fileMenu_MailDocOpen.add(saveLetterMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(saveLetterMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_SAVELETTERTIP"));
        
	fileMenu_MailDocOpen.addSeparator();    

        moveMessageMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_MOVETHISTOFOLDER"));                
        moveMessageMenuItem_MailDocOpen.addActionListener(this);
        fileMenu_MailDocOpen.add(moveMessageMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(moveMessageMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_MOVETHISTOFOLDERTIP"));

        deleteMessageMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REMOVETHIS"));                
        deleteMessageMenuItem_MailDocOpen.addActionListener(this);
        fileMenu_MailDocOpen.add(deleteMessageMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(deleteMessageMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_REMOVETHISTIP"));

	fileMenu_MailDocOpen.addSeparator();    

        printMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_PRINTTHIS"));
        printMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, ActionEvent.CTRL_MASK));
        printMenuItem_MailDocOpen.addActionListener(this);
        fileMenu_MailDocOpen.add(printMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(printMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_PRINTTHISTIP"));

	fileMenu_MailDocOpen.addSeparator();

        closeMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_CLOSETHISPARCEL"));
        // Escape with no modifier is the close accelerator, dispatched to
        // parentMailOpenFrm.cEndApp.
        closeMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
        closeMenuItem_MailDocOpen.addActionListener(this);
        fileMenu_MailDocOpen.add(closeMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(closeMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_CLOSETHISPARCELTIP"));
        

        //Tools
        replyMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REPLY"));                
        replyMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
        replyMenuItem_MailDocOpen.addActionListener(this);
        toolsMenu_MailDocOpen.add(replyMenuItem_MailDocOpen);        
        addMenuHelpTextAdapter(replyMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_REPLYTIP"));               
        
        replyAllMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REPLYALL"));                
        replyAllMenuItem_MailDocOpen.addActionListener(this);
        toolsMenu_MailDocOpen.add(replyAllMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(replyAllMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_REPLYALLTIP"));                       

        forwardMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_FORWARD"));                
        forwardMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, ActionEvent.CTRL_MASK));
        forwardMenuItem_MailDocOpen.addActionListener(this);
        toolsMenu_MailDocOpen.add(forwardMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(forwardMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_FORWARDTIP"));


        forwardEmailMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_FORWARDEMAIL"));                
        forwardEmailMenuItem_MailDocOpen.addActionListener(this);
        toolsMenu_MailDocOpen.add(forwardEmailMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(forwardEmailMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_FORWARDEMAILTIP"));

	storeAddressMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_STOREADDRESS"));
        storeAddressMenuItem_MailDocOpen.addActionListener(this);
	toolsMenu_MailDocOpen.add(storeAddressMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(storeAddressMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_STOREADDRESSTIP"));
        	
	toolsMenu_MailDocOpen.addSeparator();                       

	attachmentMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_ATTACHMENTS"));
	attachmentMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
	attachmentMenuItem_MailDocOpen.addActionListener(this);
	toolsMenu_MailDocOpen.add(attachmentMenuItem_MailDocOpen);
	addMenuHelpTextAdapter(attachmentMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_ATTACHMENTSTIP"));

	toolsMenu_MailDocOpen.addSeparator();                               
        
        contactOrgMenuItem_MailDocOpen = new JMenuItem(GuiUtils.getString("TX_MAINMENU_CONTACTORG"));                
        contactOrgMenuItem_MailDocOpen.addActionListener(this);
        contactOrgMenuItem_MailDocOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, ActionEvent.SHIFT_MASK | ActionEvent.CTRL_MASK));
        toolsMenu_MailDocOpen.add(contactOrgMenuItem_MailDocOpen);
        addMenuHelpTextAdapter(contactOrgMenuItem_MailDocOpen,GuiUtils.getString("TX_MAINMENU_CONTACTORGTIP"));                

        //Set the menu bar for this application.
        parentMailOpenFrm.setJMenuBar(menuBar);
    }


    /**
     * Builds the contact organizer's single menu, captioned by the MN_CHOOSE key, and installs it
     * on parentContactOrganizerFrm; none of its items has an accelerator.
     */
    private void jbInitContactOrganizer() throws Exception
    {
        //Create the menu bar
        JMenuBar menuBar = new JMenuBar();

        //Build the first menu.
        fileContactOrgMenu = new JMenu(GuiUtils.getString("MN_CHOOSE"));

        menuBar.add(fileContactOrgMenu);

        //Add a group of menu items.
        newContactOrgMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_NEWREPBOX"));
        newContactOrgMenuItem.addActionListener(this);
        fileContactOrgMenu.add(newContactOrgMenuItem);
        addMenuHelpTextAdapter(newContactOrgMenuItem,GuiUtils.getString("TX_MAINMENU_NEWREPBOXTIP"));

        newGroupContactOrgMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_NEWGROUP"));
        newGroupContactOrgMenuItem.addActionListener(this);
        fileContactOrgMenu.add(newGroupContactOrgMenuItem);
        addMenuHelpTextAdapter(newGroupContactOrgMenuItem,GuiUtils.getString("TX_MAINMENU_NEWGROUPTIP"));

        newContactFolderOrgMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_NEWFOLDER"));
        newContactFolderOrgMenuItem.addActionListener(this);
        fileContactOrgMenu.add(newContactFolderOrgMenuItem);
        addMenuHelpTextAdapter(newContactFolderOrgMenuItem,GuiUtils.getString("TX_MAINMENU_NEWFOLDERTIP"));

        fileContactOrgMenu.addSeparator();

        propertiesContactFolderOrgMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_EDITREPBOXGROUP"));
        propertiesContactFolderOrgMenuItem.addActionListener(this);
        fileContactOrgMenu.add(propertiesContactFolderOrgMenuItem);
        addMenuHelpTextAdapter(propertiesContactFolderOrgMenuItem,GuiUtils.getString("TX_MAINMENU_EDITREPBOXGROUPTIP"));

        renameContactFolderOrgMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_RENAMECONTACTFOLDER"));
        renameContactFolderOrgMenuItem.addActionListener(this);
        fileContactOrgMenu.add(renameContactFolderOrgMenuItem);
        addMenuHelpTextAdapter(renameContactFolderOrgMenuItem,GuiUtils.getString("TX_MAINMENU_RENAMECONTACTFOLDERTIP"));

        removeContactFolderOrgMenuItem = new JMenuItem(GuiUtils.getString("TX_MAINMENU_REMOVEREPBOXGROUP"));
        removeContactFolderOrgMenuItem.addActionListener(this);
        fileContactOrgMenu.add(removeContactFolderOrgMenuItem);                                              
        addMenuHelpTextAdapter(removeContactFolderOrgMenuItem,GuiUtils.getString("TX_MAINMENU_REMOVEREPBOXGROUPTIP"));

        //Set the menu bar for this application.
        parentContactOrganizerFrm.setJMenuBar(menuBar);
    }    


    /**
     * Selects the radio item for themeID and then applies that theme through parentFrm;
     * setSelected fires no ActionEvent, so the explicit cChangeLookAndFeel call is what changes
     * the theme. Example: themeID 5 checks the BigContrast item, the ButtonGroup unchecks the
     * rest, and cChangeLookAndFeel(5) runs. An ID outside 1 to 9 selects nothing but is still
     * passed on. Any exception, such as the NullPointerException when this menu belongs to another
     * window and the theme items are null, is caught and ignored.
     */
    public void setLookAndFeelMenu(int themeID)
    {
        try
        {
            switch(themeID)
            {
                case 1: lAF_Win_MenuItem.setSelected(true);break;
                case 2: lAF_Motif_MenuItem.setSelected(true);break;
                case 3: lAF_Metal_Classic_MenuItem.setSelected(true);break;
                case 4: lAF_Metal_Aqua_MenuItem.setSelected(true); break;
                case 5: lAF_Metal_BigContrast_MenuItem.setSelected(true);break;
                case 6: lAF_Metal_Contrast_MenuItem.setSelected(true); break;
                case 7: lAF_Metal_Green_MenuItem.setSelected(true);break;
                case 8: lAF_Metal_Khaki_MenuItem.setSelected(true); break;
                case 9: lAF_Mac_MenuItem.setSelected(true);break;
            }

            parentFrm.cChangeLookAndFeel(themeID);
        }
        catch(Exception ex)
        {
        }
    }


    public void setMessageText(String text)
    {
        // Routes status text to the first non-null parent among the main, compose and
        // opened-message windows; in contact-organizer mode none of them is set, so the text is
        // dropped.
        if(parentFrm != null)
            parentFrm.setMessageText(text);
        else if(parentMailFrm != null)
            parentMailFrm.setMessageText(text);
        else if(parentMailOpenFrm != null)
            parentMailOpenFrm.setMessageText(text);
    }


    /**
     * Clears the status text on the same window setMessageText would use, and likewise does
     * nothing in contact-organizer mode.
     */
    public void clearMessageText()
    {
        if(parentFrm != null)
            parentFrm.clearMessageText();
        else if(parentMailFrm != null)
            parentMailFrm.clearMessageText();
        else if(parentMailOpenFrm != null)
            parentMailOpenFrm.clearMessageText();
    }


    /**
     * Attaches a MenuHelpTextAdapter built from the item, its tip text and this menu; the adapter
     * is not stored in any field here.
     */
    private void addMenuHelpTextAdapter(JMenuItem aMenuItem, String statusBarTipText)
    {
        // A null item is reported on standard output and skipped instead of throwing, so the rest
        // of the menu build continues.
        if( aMenuItem == null)
        {
            System.out.println("Warning: addMenuHelpTextAdapter with null argument.");
            return;
        }
        new MenuHelpTextAdapter(aMenuItem,statusBarTipText,this);
    }


    /**
     * Recomputes the enabled state of main-window items from the login state, the selected folder,
     * the selected messages and the online flag. It works only in main-window mode, because the
     * items and parentFrm it uses are null in the other modes. Folder and selection are queried
     * from parentFrm on every call, with nothing cached between calls.
     */
    public void updateControlsForFolder_MainFrm()
    {        
        // With no logged user nothing else is evaluated: the logout method disables the items, and
        // getLoggedUser is called again below only after this check has passed.
        if(AccessManager.getInstance().getLoggedUser() == null)
        {
            updateControlsForLogout_MainFrm();
            return;
        }
        
        FolderInfo selectedFolderInfo = parentFrm.getSelectedFolderInfo();
        ArrayList	 selMessagesArr = parentFrm.getSelectedMailMessages();
        int	 nMessagesSelected = 0;
        // A null selection list counts as zero selected messages.
        if(selMessagesArr != null)
            nMessagesSelected = selMessagesArr.size();

        boolean bOnline = parentFrm.isOnline();
        boolean bUserAdmin = AccessManager.getInstance().getLoggedUser().isPrivileged();

        // Network actions follow the online flag alone, regardless of folder or selection.
        fetchAllNewMenuItem.setEnabled(bOnline);
        sendAllMenuItem.setEnabled(bOnline);
        fetchAllMenuItem.setEnabled(bOnline);
        updateCenterMenuItem.setEnabled(bOnline);
        // billingMenuItem is set again further down, and that later call decides the value that
        // remains.
        billingMenuItem.setEnabled(bUserAdmin);

        // Decides whether a subfolder may be created under the selected folder: no selection gives
        // false, the six message-folder types give true, the center, local and root types give
        // false, and any type not listed keeps the initial true.
        boolean bCorrectFolder = true;
        if(selectedFolderInfo == null)
            bCorrectFolder = false;
        else
        {
            // Folder types that allow creating subfolders
            switch(selectedFolderInfo.getType())
            {
                case FolderInfo.INBOX:
                case FolderInfo.SENT:
                case FolderInfo.TRASH:
                case FolderInfo.TEMPLATES:
                case FolderInfo.DRAFTS:
                case FolderInfo.TOSEND:
                    bCorrectFolder = true;
                    break;
                case FolderInfo.CENTER_INBOX:
                case FolderInfo.CENTER_SENT:
                case FolderInfo.CENTER:
                case FolderInfo.LOCAL:
                case FolderInfo.ROOT:
                    bCorrectFolder = false;
                    break;
            }
        }

        newFolderMenuItem.setEnabled(bCorrectFolder);

        // Move, rename and delete of a folder apply only to user-defined folders; bIsLocal gates
        // only the shown-parcels filter further down.
        boolean bCanChangeFolder = selectedFolderInfo != null && selectedFolderInfo.isUserDefined();
        boolean bIsLocal = selectedFolderInfo != null && selectedFolderInfo.isLocal();

        moveFolderMenuItem.setEnabled(bCanChangeFolder);
        renameFolderMenuItem.setEnabled(bCanChangeFolder);
        deleteFolderMenuItem.setEnabled(bCanChangeFolder);

        // Select-all is enabled only when at least one message is already selected, per the count
        // computed above.
        selectAllMenuItem.setEnabled(nMessagesSelected > 0);


        // -1 stands for no folder; it cannot enable anything below because bCorrectFolder is
        // already false in that case.
        int fType = selectedFolderInfo != null ? selectedFolderInfo.getType() : -1;
        // Message commands need a folder that allows subfolders, a non-empty selection and a type
        // other than TOSEND, TRASH, DRAFTS or TEMPLATES. Example: INBOX with 2 selected gives
        // true; DRAFTS with 2 selected passes bCorrectFolder but fails the type test; CENTER_INBOX
        // with 3 selected fails bCorrectFolder; any folder with 0 selected gives false.
        boolean	bEnable = bCorrectFolder && (nMessagesSelected > 0) &&
        (fType != FolderInfo.TOSEND) &&
        (fType != FolderInfo.TRASH) &&
        (fType != FolderInfo.DRAFTS) &&
        (fType != FolderInfo.TEMPLATES);

        // Asked once and reused for the attachment and delivery-receipt items.
        boolean bAreRegularOnly = parentFrm.areSelectedRegularOnly();
        // The platform is read from the os.name system property by prefix and gates the theme
        // items below.
        boolean bIsMac = System.getProperty("os.name").startsWith("Mac");

        replyMenuItem.setEnabled(bEnable);
        replyAllMenuItem.setEnabled(bEnable);
        forwardMenuItem.setEnabled(bEnable);

        openMenuItem.setEnabled(bEnable);
        printMenuItem.setEnabled(bEnable);
        // Decrypt-and-save additionally needs parentFrm to report that only regular messages are
        // selected.
        decryptSaveAttachmentsMenuItem.setEnabled(bEnable && bAreRegularOnly);

        moveMessageMenuItem.setEnabled(bEnable);
        deleteMessageMenuItem.setEnabled(bEnable);

        // Delivery receipt needs online, an INBOX folder and regular-only messages, but no
        // selection count is checked here, so for an empty selection the result of
        // areSelectedRegularOnly decides.
        sendDeliveryReceiptMenuItem.setEnabled((bOnline && ( selectedFolderInfo != null && selectedFolderInfo.getType() == FolderInfo.INBOX) && bAreRegularOnly ));

        // Items enabled unconditionally while a user is logged in, undoing what the logout method
        // disabled.
        newMenuItem.setEnabled(true);
        onOffLineMenuItem.setEnabled(true);
        contactOrgMenuItem.setEnabled(true);
        preferencesMenuItem.setEnabled(true);
        tasksMenuItem.setEnabled(true);
        userManagerMenuItem.setEnabled(true);
        caMenuItem.setEnabled( true );
        billingMenuItem.setEnabled( true);

        lAF_Metal_Classic_MenuItem.setEnabled(true);
        lAF_Metal_Aqua_MenuItem.setEnabled(true);
        lAF_Metal_BigContrast_MenuItem.setEnabled(true);
        lAF_Metal_Contrast_MenuItem.setEnabled(true);
        lAF_Metal_Green_MenuItem.setEnabled(true);
        lAF_Metal_Khaki_MenuItem.setEnabled(true);

        shownParcelsFilterMenuItem.setEnabled(bIsLocal);
        stopSendFetchAllMenuItem.setEnabled(true);
        // Theme availability by platform: the Metal submenu and Motif are off when os.name starts
        // with Mac, the Mac theme is on only then, and the Windows theme only when os.name starts
        // with Windows. On Linux, for example, Metal and Motif are enabled and the Windows and Mac
        // items are disabled.
        lAF_Metal_Menu.setEnabled(!bIsMac);
        lAF_Win_MenuItem.setEnabled(System.getProperty("os.name").startsWith("Windows"));
        lAF_Motif_MenuItem.setEnabled(!bIsMac);
        lAF_Mac_MenuItem.setEnabled(bIsMac);
    }


    /**
     * Pushes parentFrm.isOnline() into the check box; setSelected fires no ActionEvent, so this
     * does not loop back into cToggleOnLineOffline.
     */
    public void updateOnOffLine_MainFrm()
    {
        onOffLineMenuItem.setSelected(parentFrm.isOnline());
    }


    /**
     * Enables contact-organizer items from parentContactOrganizerFrm's selection queries; it only
     * works in contact-organizer mode, where these items exist.
     */
    public void updateControlsForFolder_ContactOrganizerFrm()
    {
        newContactOrgMenuItem.setEnabled(parentContactOrganizerFrm.bContactFolder_Selected2());
        newContactFolderOrgMenuItem.setEnabled(parentContactOrganizerFrm.bContactFolder_Selected2());
        // Properties is enabled for a selected group or group member, while actionPerformed opens
        // a contact or a group depending on its own two queries.
        propertiesContactFolderOrgMenuItem.setEnabled(parentContactOrganizerFrm.bContactGroup_Selected() || parentContactOrganizerFrm.bContactGroupMember_Selected());
        renameContactFolderOrgMenuItem.setEnabled(parentContactOrganizerFrm.bContactFolderEditable_Selected());
        // Remove is allowed for an editable folder or a selected contact, whereas rename needs an
        // editable folder.
        removeContactFolderOrgMenuItem.setEnabled(parentContactOrganizerFrm.bContactFolderEditable_Selected() || parentContactOrganizerFrm.bContact_Selected());
    }


    /**
     * Hands the F1 help item to HelpSupport; helpMenuItem exists only in main-window mode, so for
     * the other windows helpSupport is not touched.
     */
    public void registerHelpEvent(HelpSupport  helpSupport)
    {
        if(helpMenuItem != null)
            helpSupport.addHelpMenuItemListener(helpMenuItem);
    }


    /**
     * Disables most main-window items for the logged-out state. Among the leaf items,
     * loginMenuItem, endMenuItem, helpMenuItem, aboutMenuItem and sendDeliveryReceiptMenuItem keep
     * their state, so logging in and exiting stay reachable.
     */
    public void updateControlsForLogout_MainFrm()
    {
        newMenuItem.setEnabled(false);
        openMenuItem.setEnabled(false);
        printMenuItem.setEnabled(false);

        newFolderMenuItem.setEnabled(false);
        moveFolderMenuItem.setEnabled(false);
        renameFolderMenuItem.setEnabled(false);
        deleteFolderMenuItem.setEnabled(false);

        onOffLineMenuItem.setEnabled(false);

        selectAllMenuItem.setEnabled(false);
        moveMessageMenuItem.setEnabled(false);
        deleteMessageMenuItem.setEnabled(false);
        shownParcelsFilterMenuItem.setEnabled(false);

        fetchAllNewMenuItem.setEnabled(false);
        sendAllMenuItem.setEnabled(false);
        decryptSaveAttachmentsMenuItem.setEnabled(false);
        fetchAllMenuItem.setEnabled(false);

        replyMenuItem.setEnabled(false);
        replyAllMenuItem.setEnabled(false);
        forwardMenuItem.setEnabled(false);

        contactOrgMenuItem.setEnabled(false);
        preferencesMenuItem.setEnabled(false);
        tasksMenuItem.setEnabled(false);
        userManagerMenuItem.setEnabled(false);
        caMenuItem.setEnabled( false );
        billingMenuItem.setEnabled( false );
        lAF_Win_MenuItem.setEnabled(false);
        lAF_Motif_MenuItem.setEnabled(false);
        lAF_Mac_MenuItem.setEnabled(false);
        lAF_Metal_Classic_MenuItem.setEnabled(false);
        lAF_Metal_Aqua_MenuItem.setEnabled(false);
        lAF_Metal_BigContrast_MenuItem.setEnabled(false);
        lAF_Metal_Contrast_MenuItem.setEnabled(false);
        lAF_Metal_Green_MenuItem.setEnabled(false);
        lAF_Metal_Khaki_MenuItem.setEnabled(false);
        stopSendFetchAllMenuItem.setEnabled(false);
        updateCenterMenuItem.setEnabled(false);

        onOffLineMenuItem.setEnabled(false);
    }


    /**
     * true shows the login caption and false the logout caption; only the text changes, and the
     * item keeps dispatching to cLogin.
     */
    public void setLoginMenuItem( boolean bShowLogin_OrLogout )
    {
        if(bShowLogin_OrLogout)
            loginMenuItem.setText(GuiUtils.getString("MI_LOGIN"));
        else
            loginMenuItem.setText(GuiUtils.getString("MI_LOGOUT"));
    }                                                                               


    /**
     * Disables reply, reply-all, forward and attachments unless repType is exactly R, with null
     * counted as not R. Nothing is re-enabled here, so a call with R after a non-R call leaves
     * those items disabled.
     */
    public void updateControls_MailDocOpenFrm(String repType)
    {
    	if( repType == null || !repType.equals("R") )
    	{
    		replyAllMenuItem_MailDocOpen.setEnabled(false);
    		replyMenuItem_MailDocOpen.setEnabled(false);
    		forwardMenuItem_MailDocOpen.setEnabled(false);
    		attachmentMenuItem_MailDocOpen.setEnabled(false);
    	}
    }

    /**
     * Restricts compose items by repType: FORWARD disables attachments; RESEND disables
     * attachments, compose preferences and save-to-send; any other value changes nothing. repType
     * must not be null, because equals is called on it directly, and like the opened-message
     * variant this never re-enables items.
     */
    public void updateControls_MailDocFrm(String repType)
    {
    	if( repType.equals("FORWARD") )
    	{
    		attachmentMenuItem_MailDoc.setEnabled(false);
    	} else if( repType.equals("RESEND") )
    	{
    		attachmentMenuItem_MailDoc.setEnabled(false);
    		preferencesMenuItem_MailDoc.setEnabled(false);
                saveAsToSendMenuItem_MailDoc.setEnabled(false);	
    	}
    }
}
