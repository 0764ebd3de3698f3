/*
 * Ties together the folder tree, the contact table, the per-folder parcel tables and the commands
 * called from MainFrmMenu, MainFrmToolbar and PopupMenuSupport. main prepares rep.root and runs
 * start on the event thread, which brings up the database, settings, theme and login. cLogin then
 * fills the contacts and folders and starts the lock and update threads and the scheduler timer,
 * and logout undoes all of this. Local folders are read from the database on each selection, while
 * centre folders are paged through the DynamicArrayBuffered objects kept in centerArrays. Long
 * work runs as tasks started by watch and polled by progressTimer, and after most changes
 * updateControls refreshes the menu, toolbar, paging and detail.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.AutoRemoveLock;
import cz.i.rep.client.AutoUpdateCenter;
import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.FileUtils;
import cz.i.rep.client.ParcelPackager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.ScheduledTaskFlag;
import cz.i.rep.client.Scheduler;
import cz.i.rep.client.SchedulerManager;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.gui.print.PrintUtils;
import cz.i.rep.client.gui.theme.AquaTheme;
import cz.i.rep.client.gui.theme.BigContrastTheme;
import cz.i.rep.client.gui.theme.ContrastTheme;
import cz.i.rep.client.gui.theme.GreenTheme;
import cz.i.rep.client.gui.theme.KhakiTheme;
import cz.i.rep.client.gui.theme.UISwitchListener;
import cz.i.rep.client.gui.xml.HTMLDisplayPanel;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.client.utils.DecryptMailTask;
import cz.i.rep.client.utils.DecryptSaveAttachmentsTask;
import cz.i.rep.client.utils.DynamicArrayBuffered;
import cz.i.rep.client.utils.DynamicArrayLoader;
import cz.i.rep.client.utils.FetchMailTask;
import cz.i.rep.client.utils.SendMailTask;
import cz.i.rep.client.zip.ZipUtils;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.GroupCln;
import cz.i.rep.common.JobCln;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;
import cz.i.rep.common.UsrCln;
import cz.i.rep.common.UsrDirCln;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The main window: the folder tree, the contact list, the parcel list of the selected folder and
 * the commands of the menu, the toolbar and the popups. main() starts the program.
 */
public class MainFrm extends JFrame implements ListSelectionListener, MouseListener {

    // Metal themes of the look-and-feel ids 3 to 8 (MainFrmMenu.setLookAndFeelMenu)
    static final MetalTheme[] METAL_THEMES = { new DefaultMetalTheme(), new AquaTheme(), new BigContrastTheme(),
        new ContrastTheme(), new GreenTheme(), new KhakiTheme() };

    // Centre folders listed by type under CENTER_DETAIL
    static final int[] CENTER_DETAIL_TYPES = { FolderInfo.CENTER_INBOX_STANDARD, FolderInfo.CENTER_INBOX_POSTAL_RECP,
        FolderInfo.CENTER_INBOX_ACCESS_RECP, FolderInfo.CENTER_INBOX_DELIVERY_RECP, FolderInfo.CENTER_INBOX_NOT_DELIV_RECP,
        FolderInfo.CENTER_INBOX_EXPIRED, FolderInfo.CENTER_SENT_STANDARD, FolderInfo.CENTER_SENT_DELIVERY_RECP };

    // Minutes of the centre update interval codes 1 to 4 (SetupClientDlg)
    static final long[] UPDATE_CENTER_MINUTES = { 0, 30, 60, 720, 1440 };

    /**
     * Built in jbInit before the tree exists. start and cChangeLookAndFeel set its look-and-feel
     * item, and updateControls refreshes it.
     */
    MainFrmMenu frmMenu = null; // Frame Menu
    MainFrmToolbar toolbarPanel = null; // Frame Toolbar
    MailStatusPanel statusBarPanel = new MailStatusPanel(this);

    /**
     * The root is hidden; its children are rebuilt by updateFolderTree at login and removed at
     * logout.
     */
    FolderNode folderRootNode = new FolderNode(new FolderInfo(GuiUtils.getString("TX_MAINFRM_FOLDER110"), FolderInfo.ROOT));
    public JTree mailFoldersTree = null;
    JTable contactTable = new JTable();
    ContactTableModel contactTableModel = new ContactTableModel(true);
    /**
     * Created only after mailFoldersTree and contactTable exist, because registerPopups attaches
     * to them.
     */
    PopupMenuSupport popupMenuSupport = null;
    // REP address -> displayed name of the contact, for the From/To columns of the parcel lists
    Hashtable rpFromToMappingHashtable = new Hashtable();
    HelpSupport helpSupport = new HelpSupport();

    JSplitPane mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    JSplitPane leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    JSplitPane rightSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    JScrollPane folderScrollPane = new JScrollPane();
    JScrollPane contactScrollPane = new JScrollPane();
    JScrollPane mailListScrollPane = new JScrollPane();
    // Detail of the selected sent parcel (PostalReceiptDataPanel / DeliveryReceiptDataPanel)
    JPanel detailPanel = new JPanel(new BorderLayout());

    /**
     * The client starts online. While this is false, fetch, send and centre updates return without
     * doing anything; cToggleOnLineOffline flips it.
     */
    boolean bOnline = true;
    /**
     * The look and feel that cChangeLookAndFeel last applied, where the menu returns when a new
     * one fails. The starting value 3 is the default Metal theme.
     */
    int lfThemeID = 3;
    /**
     * Set by startThreads and cleared by stopThreads; each runnable runs on the thread stored next
     * to it.
     */
    AutoRemoveLock autoRemoveLock = null;
    Thread autoRemoveLockThread = null;
    AutoUpdateCenter autoUpdateCenter = null;
    Thread autoUpdateCenterThread = null;


    //Construct the application
    public MainFrm() {
        try {
            // An exception while building is printed, and the frame is still returned, possibly
            // incomplete.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu and the toolbar come first (they read isOnline and the empty selection), then the
     * tree and the contact table, which must exist before the popups are registered on them.
     */
    private void jbInit() throws Exception {
        addWindowListener(new MainFrmWindowAdapter(this));
        // The frame ignores the close button itself, so MainFrmWindowAdapter, added just above,
        // decides what closing does.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(GuiUtils.getString("WT_MAINFRM"));
        setIconImage(Icons.repIcon.getImage());
        setSize(950, 700);
        GuiUtils.centerOnScreen(this);

        frmMenu = new MainFrmMenu(this);
        toolbarPanel = new MainFrmToolbar(this);
        statusBarPanel.setOnline(bOnline);

        mailFoldersTree = new JTree(folderRootNode);
        mailFoldersTree.setCellRenderer(new MailFolderTreeRenderer());
        mailFoldersTree.setShowsRootHandles(true);
        mailFoldersTree.setRootVisible(false);
        // One folder at a time, because getSelectedFolderNode reads only the last selected node.
        mailFoldersTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        mailFoldersTree.putClientProperty("JTree.lineStyle", "Angled");
        // Every change of the selected folder, including those made by selectNode, swaps the
        // parcel table and reloads it.
        mailFoldersTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                showSelectedFolder();
            }
        });
        GuiUtils.setJTable(contactTable, contactTableModel);
        contactTableModel.setupTable(contactTable);
        popupMenuSupport = new PopupMenuSupport(this);
        popupMenuSupport.registerPopups();

        getContentPane().add(toolbarPanel, BorderLayout.NORTH);
        getContentPane().add(mainSplitPane, BorderLayout.CENTER);
        getContentPane().add(statusBarPanel, BorderLayout.SOUTH);
        mainSplitPane.add(leftSplitPane, JSplitPane.LEFT);
        mainSplitPane.add(rightSplitPane, JSplitPane.RIGHT);
        mainSplitPane.setDividerLocation(230);
        leftSplitPane.add(folderScrollPane, JSplitPane.TOP);
        leftSplitPane.add(contactScrollPane, JSplitPane.BOTTOM);
        leftSplitPane.setDividerLocation(330);
        rightSplitPane.add(mailListScrollPane, JSplitPane.TOP);
        rightSplitPane.add(detailPanel, JSplitPane.BOTTOM);
        rightSplitPane.setDividerLocation(400);
        folderScrollPane.getViewport().add(mailFoldersTree, null);
        contactScrollPane.getViewport().add(contactTable, null);

        helpSupport.createHB();
        frmMenu.registerHelpEvent(helpSupport);
        toolbarPanel.registerHelpEvent(helpSupport);
        helpSupport.enableHelpKey(getRootPane());
        // Lets the root pane react to look-and-feel changes made later by cChangeLookAndFeel.
        UIManager.addPropertyChangeListener(new UISwitchListener(getRootPane()));
    }

    /**
     * Start: rep.root, the database (set up in the DB-only setup dialog while rep.properties is
     * missing or its database cannot be reached), the client settings, the stored theme, the
     * install wizard on the first run (no users yet), then the window and the login.
     */
    public static void main(String[] args) {
        if (System.getProperty("rep.root") == null) {
            // Without -Drep.root, the data lives in .rep under the user's home folder.
            System.setProperty("rep.root", new File(System.getProperty("user.home"), ".rep").getPath());
        }
        // tmp and log are created before anything else runs, because SendLog opens its file under
        // log without creating folders.
        new File(System.getProperty("rep.root"), "tmp").mkdirs();
        new File(System.getProperty("rep.root"), "log").mkdirs();
        // All the rest, building the frame included, runs on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                start();
            }
        });
    }

    static void start() {
        GuiUtils.localizeSwingControls();
        MainFrm mainFrm = new MainFrm();
        REPClient aREPClient = REPClient.getInstance();
        // Repeats until the database opens: each round shows the DB-only setup dialog, writes its
        // settings to rep.properties and tries again. Cancelling ends the program.
        while (!initDatabase()) {
            SetupClientDlg dlg = new SetupClientDlg(mainFrm, true);
            dlg.setVisible(true);
            if (dlg.bCanceled()) {
                mainFrm.cEndApp();
                return;
            }
            storeDBProperties(mainFrm, dlg.getDBProperties());
        }
        try {
            // A failure here is reported, and start goes on with whatever settings were loaded.
            aREPClient.loadDBProperties();
        } catch (DBException ex) {
            GuiUtils.error(mainFrm, ex, GuiUtils.getString("MSG_MAINFRM_CANTLOADSETTINGS"));
        }
        int themeID = 3;
        try {
            // A missing or non-numeric stored theme leaves the default 3, because Integer.parseInt
            // throws NumberFormatException in both cases.
            themeID = Integer.parseInt(aREPClient.getLFTheme());
        } catch (NumberFormatException ex) {
        }
        mainFrm.frmMenu.setLookAndFeelMenu(themeID);
        try {
            // No users in the database means the first run, so the install wizard opens before the
            // window.
            if (UsrDirCln.getInstance().listUsers().isEmpty()) {
                new InstallWizardDlg(mainFrm, InstallWizardDlg.TYPE_WIZARD_ALL, null).setVisible(true);
            }
        } catch (DBException ex) {
            GuiUtils.error(mainFrm, ex, GuiUtils.getString("MSG_MAINFRM_CANTLOADUSERS"));
        }
        // The window is shown first, and the login dialog then opens over it.
        mainFrm.setVisible(true);
        mainFrm.cLogin();
    }

    /** Writes the database settings of the setup dialog to rep.properties; its other keys (theme) are kept. */
    static void storeDBProperties(MainFrm mainFrm, Properties dbProperties) {
        try {
            Properties repProps = new Properties();
            // The current file is read first so keys the dialog does not set survive. On the first
            // run there is nothing to read.
            if (REPClient.repPropsFile.exists()) {
                InputStream in = new FileInputStream(REPClient.repPropsFile);
                repProps.load(in);
                in.close();
            }
            // Keys from the dialog overwrite the same keys read from the file.
            repProps.putAll(dbProperties);
            OutputStream out = new FileOutputStream(REPClient.repPropsFile);
            repProps.store(out, "REPKlient property file");
            out.close();
        } catch (IOException ex) {
            GuiUtils.error(mainFrm, ex, GuiUtils.getString("TX_REPCLN_NOREPPROPS"));
        }
    }

    private static boolean initDatabase() {
        // A false result sends start back to the setup dialog, either when rep.properties does not
        // exist yet or when REPClient.initDatabase throws.
        if (!REPClient.repPropsFile.exists()) {
            return false;
        }
        try {
            REPClient.getInstance().initDatabase();
            return true;
        } catch (Exception ex) { // also a rep.properties without url
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Logs in (LoginDlg), or logs out when a user is logged in: the menu has one item for both.
     */
    public void cLogin() {
        if (AccessManager.getInstance().getLoggedUser() != null) {
            logout();
            return;
        }
        LoginDlg dlg = new LoginDlg(this);
        dlg.setVisible(true);
        // A null user name means the dialog was cancelled, and nothing changes.
        if (dlg.getUserName() == null) {
            return;
        }
        UsrCln aUsrCln = new UsrCln();
        aUsrCln.userName = dlg.getUserName();
        aUsrCln.decryptedPassword = dlg.getUserPassword();
        try {
            // The typed password is hashed and Base64-encoded into passwordHash next to the plain
            // one. login returns null when it does not accept the user.
            aUsrCln.passwordHash = AccessManager.getHashBase64Encoded(aUsrCln.decryptedPassword);
            UsrCln loggedUsrCln = AccessManager.getInstance().login(aUsrCln);
            if (loggedUsrCln == null) {
                GuiUtils.message(this, GuiUtils.getString("MSG_MAINFRM_WRONGLOGIN"));
                return;
            }
            AccessManager.getInstance().setLoggedUser(loggedUsrCln);
        } catch (Exception ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTLOGIN"));
            return;
        }
        // Without the box certificates (before the requests are answered) only a note is printed.
        try {
            REPClient.getInstance().initProxyServer();
            REPClient.getInstance().initSSLLayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // From here on, the same menu item logs out.
        frmMenu.setLoginMenuItem(false);
        // Contacts load before the folder tree, because updateFolderTree selects the local inbox,
        // whose list shows names from rpFromToMappingHashtable.
        updateContactList();
        updateFolderTree();
        startThreads();
        startScheduler();
        // The centre is updated at login only when the settings ask for it and the client is
        // online. The call is marked automatic, so a failure shows no error.
        if (REPClient.getInstance().getUpdateCenterAfterLogin() && isOnline()) {
            cUpdateCenter(true);
        }
    }

    private void logout() {
        // Background work stops first so no thread or scheduled task keeps running for a user who
        // has left. An error while clearing the user is ignored.
        stopThreads();
        stopScheduler();
        try {
            AccessManager.getInstance().setLoggedUser(null);
        } catch (DBException ex) {
        }
        // The tree, contact list and name mapping are emptied, and updateControls then refreshes
        // the menu and toolbar for an empty selection.
        folderRootNode.removeAllChildren();
        ((DefaultTreeModel) mailFoldersTree.getModel()).reload();
        contactTableModel.removeData();
        rpFromToMappingHashtable.clear();
        frmMenu.setLoginMenuItem(true);
        updateControls();
    }

    private void startThreads() {
        REPClient aREPClient = REPClient.getInstance();
        // The lock time is stored in hours: 2 hours become 2 * 3600000 = 7200000 ms.
        long lockHours = Long.parseLong(aREPClient.getRemoveLockTime());
        autoRemoveLock = new AutoRemoveLock(this, lockHours * 3600000L);
        autoRemoveLockThread = new Thread(autoRemoveLock);
        autoRemoveLockThread.start();
        int interval = Integer.parseInt(aREPClient.getUpdateCenterInterval());
        // Codes 1 to 4 index UPDATE_CENTER_MINUTES, so code 2 gives 60 minutes, or 3600000 ms.
        // Code 0, which cSetupClient stores when automatic update is off, and any code outside the
        // table start no update thread.
        if (interval > 0 && interval < UPDATE_CENTER_MINUTES.length) {
            autoUpdateCenter = new AutoUpdateCenter(this, UPDATE_CENTER_MINUTES[interval] * 60000L);
            autoUpdateCenterThread = new Thread(autoUpdateCenter);
            autoUpdateCenterThread.start();
        }
    }

    private void stopThreads() {
        // stop() is called before interrupt(). Clearing the fields makes a second call, or a call
        // before any login, do nothing.
        if (autoRemoveLock != null) {
            autoRemoveLock.stop();
            autoRemoveLockThread.interrupt();
            autoRemoveLock = null;
        }
        if (autoUpdateCenter != null) {
            autoUpdateCenter.stop();
            autoUpdateCenterThread.interrupt();
            autoUpdateCenter = null;
        }
    }

    /**
     * Stops the threads, empties the temporary folder and ends the program. Nothing needs to have
     * started before (the DB-only setup dialog calls it when cancelled).
     */
    public void cEndApp() {
        stopThreads();
        stopScheduler();
        // The temporary folder is emptied before exit, including the files from
        // FileUtils.createTempFile and the attachments opened in AttachmentDlg.
        REPClient.getInstance().emptyTempFolder();
        dispose();
        System.exit(0);
    }

    /**
     * The tree: the centre folders (CENTER with the inbox and sent lists, CENTER_DETAIL with the
     * lists by parcel type) and LOCAL with the folders of the database, the inbox first:
     * FetchMailTask finds it as the first child of the third top node.
     */
    void updateFolderTree() {
        // Each call makes new FolderInfo objects, so every folder's table and centre pages are
        // built anew after a rebuild.
        folderRootNode.removeAllChildren();
        FolderNode centerNode = addFolderNode(folderRootNode, FolderInfo.CENTER);
        addFolderNode(centerNode, FolderInfo.CENTER_INBOX);
        addFolderNode(centerNode, FolderInfo.CENTER_SENT);
        FolderNode detailNode = addFolderNode(folderRootNode, FolderInfo.CENTER_DETAIL);
        for (int i = 0; i < CENTER_DETAIL_TYPES.length; i++) {
            addFolderNode(detailNode, CENTER_DETAIL_TYPES[i]);
        }
        FolderNode localNode = addFolderNode(folderRootNode, FolderInfo.LOCAL);
        try {
            addLocalFolders(localNode, null);
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTORGFRM_CANTUPDATEFOLDERLIST"));
        }
        ((DefaultTreeModel) mailFoldersTree.getModel()).reload();
        // getRowCount grows as rows expand, so this loop also opens the rows that appear below
        // each expanded one.
        for (int i = 0; i < mailFoldersTree.getRowCount(); i++) {
            mailFoldersTree.expandRow(i);
        }
        if (localNode.getChildCount() > 0) {
            // Selecting the first local folder fires showSelectedFolder; after addLocalFolders'
            // reordering, that folder is the inbox. With no local folders, nothing stays selected.
            selectNode((FolderNode) localNode.getChildAt(0));
        }
    }

    /**
     * The centre folders and the groups are no rows of rp_tFolderCln: their ids are negative, so
     * FolderOrganizerDlg can compare them, and nothing is stored under them.
     */
    private FolderNode addFolderNode(FolderNode parentNode, int type) {
        // For a type t, the id is -t and the name comes from the key "TX_MAINFRM_FOLDER" + t.
        FolderNode node = new FolderNode(new FolderInfo(new Integer(-type), GuiUtils.getString("TX_MAINFRM_FOLDER" + type), type));
        parentNode.add(node);
        return node;
    }

    private void addLocalFolders(FolderNode parentNode, Integer idParentFolder) throws DBException {
        // Called with null for the top level and then once per folder with its id, so the tree
        // mirrors the folder hierarchy at any depth.
        ArrayList arr = MailBoxCln.getInstance().listFolders(idParentFolder);
        for (int i = 0; i < arr.size(); i++) {
            if ("INBOX".equals(((FolderCln) arr.get(i)).type)) {
                // An INBOX found at i moves to position 0, and the folders before it shift one
                // place, so the element now at i was already checked and none is skipped.
                arr.add(0, arr.remove(i));
            }
        }
        for (int i = 0; i < arr.size(); i++) {
            FolderCln aFolderCln = (FolderCln) arr.get(i);
            FolderInfo folderInfo = new FolderInfo(aFolderCln.id, aFolderCln.name, FolderInfo.getFolderType(aFolderCln.type));
            // Folders the database marks as not system-defined become user folders, the only ones
            // cRenameFolder, cMoveFolder and cDeleteFolder act on.
            if (!aFolderCln.bSystemDefined) {
                folderInfo.setUserDefined();
            }
            FolderNode node = new FolderNode(folderInfo);
            parentNode.add(node);
            addLocalFolders(node, aFolderCln.id);
        }
    }

    private void selectNode(DefaultMutableTreeNode node) {
        TreePath path = new TreePath(node.getPath());
        // Setting the selection fires the tree listener, which shows that folder's parcels.
        mailFoldersTree.setSelectionPath(path);
        mailFoldersTree.scrollPathToVisible(path);
    }

    private FolderNode getSelectedFolderNode() {
        return (FolderNode) mailFoldersTree.getLastSelectedPathComponent();
    }

    /**
     * Shows the parcel list of the selected folder; each folder makes its table once.
     */
    void showSelectedFolder() {
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo == null) {
            mailListScrollPane.getViewport().setView(null);
        } else {
            // A folder's table and model are made on its first display and kept in its FolderInfo,
            // so later selections reuse them.
            if (folderInfo.getMailTable() == null) {
                folderInfo.createMailTable_Model(this);
            }
            mailListScrollPane.getViewport().setView(folderInfo.getMailTable());
        }
        updateMailMessageList();
    }

    /**
     * Reloads the parcels of the selected local folder, of the types the shown-parcels filter
     * lets through. Worker threads call it too, so it runs on the event thread.
     */
    public void updateMailMessageList() {
        // Called from another thread, the method queues itself on the event thread and returns at
        // once, before the list is reloaded.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateMailMessageList();
                }
            });
            return;
        }
        FolderInfo folderInfo = getSelectedFolderInfo();
        // The centre folders are filled page by page (cSet*Page_Center).
        if (folderInfo != null && folderInfo.isLocal() && folderInfo.getMailListTableModel() != null) {
            // A database error leaves arr empty, so the table is cleared rather than left with old
            // rows.
            ArrayList arr = new ArrayList();
            try {
                FolderCln aFolderCln = new FolderCln();
                aFolderCln.id = folderInfo.id;
                ArrayList parcels = aFolderCln.listParcels();
                String filter = REPClient.getInstance().getShownParcelsFilter();
                for (int i = 0; i < parcels.size(); i++) {
                    ParcelCln aParcelCln = (ParcelCln) parcels.get(i);
                    // A parcel without a type is always listed; otherwise its type letter must
                    // occur in the filter string. With filter "RD", types R and D show and L does
                    // not.
                    if (aParcelCln.envelope.repType == null || filter.indexOf(aParcelCln.envelope.repType) != -1) {
                        arr.add(new MailMessageInfo(aParcelCln));
                    }
                }
            } catch (DBException ex) {
                GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTUPDATEMAILLIST"));
            }
            folderInfo.getMailListTableModel().setData(arr);
        }
        // Runs for every folder, so centre folders also refresh the menu, toolbar, paging and
        // detail.
        updateControls();
    }

    void updateControls() {
        frmMenu.updateControlsForFolder_MainFrm();
        toolbarPanel.updateControlsForFolder_MainFrm();
        updateCenterNavigAndDetail();
    }

    /**
     * Every contact and group in the contact list, and the displayed names of the REP addresses
     * for the parcel lists.
     */
    public void updateContactList() {
        ArrayList arr = new ArrayList();
        try {
            arr = listAllContacts();
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTORGFRM_CANTUPDATECONTACTLIST"));
        }
        // After a read failure arr is empty, so both the table and the name mapping end up empty.
        rpFromToMappingHashtable.clear();
        for (int i = 0; i < arr.size(); i++) {
            RepAddressCln aRepAddressCln = ((ContactInfo) arr.get(i)).repAddressCln;
            // Only addresses with both a REP name and a displayed name enter the mapping.
            if (aRepAddressCln != null && aRepAddressCln.getRepName() != null && aRepAddressCln.getDisplayedName() != null) {
                rpFromToMappingHashtable.put(aRepAddressCln.getRepName(), aRepAddressCln.getDisplayedName());
            }
        }
        contactTableModel.setData(arr);
        // The parcel list is repainted so its From and To columns pick up changed names.
        mailListScrollPane.repaint();
    }

    public static ArrayList listAllContacts() throws DBException {
        ArrayList arr = new ArrayList();
        RepDir aRepDir = RepDir.getInstance();
        // id -1: the addresses of all folders
        aRepDir.id = new Integer(-1);
        // Addresses come first and groups after, each in the order the directory returns them.
        ArrayList addresses = aRepDir.listAddresses();
        for (int i = 0; i < addresses.size(); i++) {
            arr.add(new ContactInfo((RepAddressCln) addresses.get(i)));
        }
        ArrayList groups = RepDir.listGroups();
        for (int i = 0; i < groups.size(); i++) {
            arr.add(new ContactInfo((GroupCln) groups.get(i)));
        }
        return arr;
    }

    public FolderInfo getSelectedFolderInfo() {
        // The tree check covers calls made while jbInit builds the menu and toolbar, before
        // mailFoldersTree exists.
        if (mailFoldersTree == null || getSelectedFolderNode() == null) {
            return null;
        }
        return (FolderInfo) getSelectedFolderNode().getUserObject();
    }

    /**
     * @return the selected rows (MailMessageInfo) of the shown list, or null if none is selected
     */
    public ArrayList getSelectedMailMessages() {
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo == null || folderInfo.getMailTable() == null) {
            return null;
        }
        int[] selRows = folderInfo.getMailTable().getSelectedRows();
        // Callers test for null, not for an empty list.
        if (selRows.length == 0) {
            return null;
        }
        ArrayList arr = new ArrayList(selRows.length);
        for (int i = 0; i < selRows.length; i++) {
            arr.add(folderInfo.getMailListTableModel().get(selRows[i]));
        }
        return arr;
    }

    public boolean areSelectedRegularOnly() {
        ArrayList arr = getSelectedMailMessages();
        if (arr == null) {
            return false;
        }
        for (int i = 0; i < arr.size(); i++) {
            ParcelCln aParcelCln = ((MailMessageInfo) arr.get(i)).getParcelCln();
            // A centre row has no ParcelCln and makes the answer false, as does an empty
            // selection.
            if (aParcelCln == null || !aParcelCln.isRegular()) {
                return false;
            }
        }
        return true;
    }

    private ArrayList getSelectedParcels() {
        ArrayList arr = getSelectedMailMessages();
        // The result is never null; no selection gives an empty list.
        ArrayList parcels = new ArrayList();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            parcels.add(((MailMessageInfo) arr.get(i)).getParcelCln());
        }
        return parcels;
    }

    public boolean isOnline() {
        return bOnline;
    }

    public void cToggleOnLineOffline() {
        // The menu, toolbar and status bar are told in turn, then updateControls enables or
        // disables commands for the new mode.
        bOnline = !bOnline;
        frmMenu.updateOnOffLine_MainFrm();
        toolbarPanel.updateOnOffLine_MainFrm();
        statusBarPanel.setOnline(bOnline);
        updateControls();
    }

    public void setMessageText(String str) {
        statusBarPanel.setMessageText(str);
    }

    public void clearMessageText() {
        statusBarPanel.clearMessageText();
    }

    public void cNewFolder() {
        FolderNode selNode = getSelectedFolderNode();
        FolderInfo folderInfo = getSelectedFolderInfo();
        // Only folders that allow subfolders are accepted. The new folder takes the parent's type
        // string and is marked user-defined.
        if (folderInfo == null || !folderInfo.getCanCreateSubFolders()) {
            return;
        }
        ContactFolderDlg dlg = new ContactFolderDlg(this, folderInfo.getName(), null, ContactFolderDlg.TYPE_FOLDER_NEW);
        dlg.setVisible(true);
        if (dlg.getFolderName() == null) {
            return;
        }
        FolderCln parentFolderCln = new FolderCln();
        parentFolderCln.id = folderInfo.id;
        FolderCln aFolderCln = new FolderCln();
        aFolderCln.name = dlg.getFolderName();
        aFolderCln.type = folderInfo.getTypeString();
        aFolderCln.bSystemDefined = false;
        try {
            MailBoxCln.getInstance().addFolder(parentFolderCln, aFolderCln);
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTORGFRM_CANTCREATEFOLDER"));
            return;
        }
        // The new FolderInfo takes the id from aFolderCln after the add. The node goes under the
        // selected one without a full reload and is then selected, which shows its empty list.
        FolderInfo newFolderInfo = new FolderInfo(aFolderCln.id, aFolderCln.name, folderInfo.getType());
        newFolderInfo.setUserDefined();
        FolderNode node = new FolderNode(newFolderInfo);
        selNode.add(node);
        ((DefaultTreeModel) mailFoldersTree.getModel()).nodeStructureChanged(selNode);
        selectNode(node);
    }

    public void cRenameFolder() {
        FolderNode selNode = getSelectedFolderNode();
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo == null || !folderInfo.isUserDefined()) {
            return;
        }
        ContactFolderDlg dlg = new ContactFolderDlg(this, folderInfo.getName(), folderInfo.getName(), ContactFolderDlg.TYPE_FOLDER_RENAME);
        dlg.setVisible(true);
        if (dlg.getFolderName() == null) {
            return;
        }
        FolderCln aFolderCln = new FolderCln();
        aFolderCln.id = folderInfo.id;
        aFolderCln.name = dlg.getFolderName();
        try {
            MailBoxCln.getInstance().updateFolder(aFolderCln);
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTORGFRM_CANTRENAMEFOLDER"));
            return;
        }
        // Only the name changes in the existing FolderInfo, and nodeChanged redraws that one row.
        folderInfo.setName(aFolderCln.name);
        ((DefaultTreeModel) mailFoldersTree.getModel()).nodeChanged(selNode);
    }

    public void cMoveFolder() {
        FolderNode selNode = getSelectedFolderNode();
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo == null || !folderInfo.isUserDefined()) {
            return;
        }
        FolderOrganizerDlg dlg = new FolderOrganizerDlg(this, folderRootNode, FolderOrganizerDlg.TYPE_FOLDER_MOVE, folderInfo);
        dlg.setVisible(true);
        // The dialog's result is matched to a node by identity. A cancelled dialog gives null, and
        // the move stops.
        FolderNode destNode = findFolderNode(dlg.getSelectedFolderInfo());
        // Not into the folder itself or one of its subfolders, nor among the centre folders
        if (destNode == null || selNode.isNodeDescendant(destNode) || !dlg.getSelectedFolderInfo().isLocal()) {
            // isNodeDescendant counts the node itself, so moving a folder into itself is refused
            // as well.
            return;
        }
        FolderCln aFolderCln = new FolderCln();
        aFolderCln.id = folderInfo.id;
        FolderCln destFolderCln = new FolderCln();
        destFolderCln.id = dlg.getSelectedFolderInfo().id;
        try {
            MailBoxCln.getInstance().moveFolder(aFolderCln, destFolderCln);
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTMOVEFOLDER"));
            return;
        }
        ((FolderNode) selNode.getParent()).remove(selNode);
        // The node keeps its children, so the moved subtree appears under destNode without another
        // database read. The whole model reloads because two places changed.
        destNode.add(selNode);
        ((DefaultTreeModel) mailFoldersTree.getModel()).reload();
        selectNode(selNode);
    }

    private FolderNode findFolderNode(FolderInfo folderInfo) {
        Enumeration e = folderRootNode.depthFirstEnumeration();
        while (folderInfo != null && e.hasMoreElements()) {
            FolderNode node = (FolderNode) e.nextElement();
            // Matching uses == rather than equals, so only the same FolderInfo object matches and
            // the dialog must hand back an object the tree holds.
            if (node.getUserObject() == folderInfo) {
                return node;
            }
        }
        return null;
    }

    /**
     * Only an empty user folder is removed (as in the contact organizer).
     */
    public void cDeleteFolder() {
        FolderNode selNode = getSelectedFolderNode();
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo == null || !folderInfo.isUserDefined()) {
            return;
        }
        FolderCln aFolderCln = new FolderCln();
        aFolderCln.id = folderInfo.id;
        try {
            // Subfolders are counted in the tree and parcels in the database before the user is
            // asked.
            if (selNode.getChildCount() != 0 || aFolderCln.listParcels().size() != 0) {
                GuiUtils.message(this, GuiUtils.getString("MSG_CONTACTORGFRM_NOTEMPTY"));
                return;
            }
            // Any answer other than 0, cancel included, keeps the folder.
            if (GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_CONTACTORGFRM_DELETEFOLDER")) != 0) {
                return;
            }
            MailBoxCln.getInstance().deleteFolder(aFolderCln);
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTORGFRM_CANTDELTEFOLDER"));
            return;
        }
        FolderNode parentNode = (FolderNode) selNode.getParent();
        parentNode.remove(selNode);
        ((DefaultTreeModel) mailFoldersTree.getModel()).nodeStructureChanged(parentNode);
        // The parent is selected afterwards, so its list replaces the deleted folder's list.
        selectNode(parentNode);
    }

    public void cSelectAll() {
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo != null && folderInfo.getMailTable() != null) {
            folderInfo.getMailTable().selectAll();
        }
    }

    public void cMoveMessage() {
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo == null || !folderInfo.isLocal() || getSelectedMailMessages() == null) {
            return;
        }
        FolderOrganizerDlg dlg = new FolderOrganizerDlg(this, folderRootNode, FolderOrganizerDlg.TYPE_MESSAGE_TO_FOLDER_MOVE, folderInfo);
        dlg.setVisible(true);
        // Centre folders are refused as targets, so parcels move only from a local folder to a
        // local folder.
        if (dlg.getSelectedFolderInfo() == null || !dlg.getSelectedFolderInfo().isLocal()) {
            return;
        }
        try {
            FolderCln aFolderCln = new FolderCln();
            aFolderCln.id = dlg.getSelectedFolderInfo().id;
            aFolderCln.moveTo(getSelectedParcels());
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAILDOCOPEN_CANTMOVEFOLDER"));
        }
        // The list is reloaded even after an error, so it shows the state the database returns.
        updateMailMessageList();
    }

    /**
     * Moves the selected parcels of a local folder to the trash; in a trash folder they are
     * deleted for good.
     */
    public void cDeleteMessage() {
        FolderInfo folderInfo = getSelectedFolderInfo();
        if (folderInfo == null || !folderInfo.isLocal() || getSelectedMailMessages() == null) {
            return;
        }
        // The question text depends on whether the parcels go to the trash or are deleted from it.
        boolean bTrash = folderInfo.getType() == FolderInfo.TRASH;
        if (GuiUtils.showQuestionWithCancel(this, GuiUtils.getString(bTrash ? "MSG_MAINFRM_REMOVEMSGS" : "MSG_MAINFRM_MOVEMSGSTOTRASH")) != 0) {
            return;
        }
        ArrayList parcels = getSelectedParcels();
        try {
            // In the trash, each parcel is deleted on its own, so the first failure leaves the
            // remaining parcels in place.
            if (bTrash) {
                for (int i = 0; i < parcels.size(); i++) {
                    FolderCln.deleteParcel((ParcelCln) parcels.get(i));
                }
            } else {
                MailBoxCln.getDefaultFolderTrash().moveTo(parcels);
            }
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAILDOCOPEN_CANTREMOVEMSG"));
        }
        updateMailMessageList();
    }

    public void cSetupParcelsShown() {
        SetupParcelsShownDlg dlg = new SetupParcelsShownDlg(this, REPClient.getInstance().getShownParcelsFilter());
        dlg.setVisible(true);
        // A null filter means the dialog was cancelled.
        if (dlg.getShownParcelsFilter() == null) {
            return;
        }
        // The filter goes into the database settings and is applied at once by reloading the list.
        REPClient.getInstance().setShownParcelsFilter(dlg.getShownParcelsFilter());
        try {
            REPClient.getInstance().saveDBProperties();
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTSAVESETTINGS"));
        }
        updateMailMessageList();
    }

    /**
     * 1 Windows, 2 Motif, 9 Mac, 3 to 8 the Metal themes; other ids change nothing. A look and
     * feel this system lacks is refused and the previous one stays.
     */
    public void cChangeLookAndFeel(int themeID) {
        try {
            switch (themeID) {
                case 1: UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel"); break;
                case 2: UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel"); break;
                case 9: UIManager.setLookAndFeel("com.apple.laf.AquaLookAndFeel"); break;
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                    // Ids 3 to 8 map to METAL_THEMES[id - 3], so id 5 selects BigContrastTheme.
                    MetalLookAndFeel.setCurrentTheme(METAL_THEMES[themeID - 3]);
                    UIManager.setLookAndFeel(new MetalLookAndFeel());
                    break;
                default: return;
            }
        } catch (Exception ex) {
            // A look and feel that fails to load leaves lfThemeID unchanged and sets the menu back
            // to it.
            GuiUtils.message(this, GuiUtils.getString("MSG_MAINFRM_LAFNOTSUPPORTED"));
            frmMenu.setLookAndFeelMenu(lfThemeID);
            return;
        }
        // The theme is stored only after it applied, and start reads the value saved by setLFTheme
        // at the next start.
        lfThemeID = themeID;
        try {
            REPClient.getInstance().setLFTheme(String.valueOf(themeID));
        } catch (IOException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTSAVESETTINGS"));
        }
    }

    public void cAboutApp() {
        new AboutDlg(this).setVisible(true);
    }

    public void valueChanged(ListSelectionEvent e) {
        // Handles the selection events this frame receives, once per finished selection.
        if (!e.getValueIsAdjusting()) {
            updateControls();
        }
    }

    public void mouseClicked(MouseEvent e) {
        // A double click with the left button opens the selected parcels like the Open command.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            cOpen();
        }
    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}

    // Parcels and the centre lists

    // Letters of the parcel types listed in the folders of CENTER_DETAIL_TYPES (null: all)
    static final String[] CENTER_DETAIL_RPTYPES = { "R", "L", "P", "D", "N", null, "R", "D" };

    // Stopped by cStopSendFetchAll; the tasks started later get a new one.
    ScheduledTaskFlag scheduledTaskFlag = new ScheduledTaskFlag();
    // Running tasks, polled into the status bar
    final ArrayList runningTasks = new ArrayList();
    /**
     * A Swing timer, so showProgress runs on the event thread every 200 ms. watch starts it, and
     * showProgress stops it when no task is left.
     */
    final Timer progressTimer = new Timer(200, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            showProgress();
        }
    });
    // FolderInfo of a centre folder -> its pages (DynamicArrayBuffered)
    final Hashtable centerArrays = new Hashtable();
    /**
     * Made on first need and reused for every later selection.
     */
    PostalReceiptDataPanel postalReceiptDataPanel = null;
    DeliveryReceiptDataPanel deliveryReceiptDataPanel = null;
    // The sent parcel in the detail area and its postal receipt (L), if one was fetched
    MailMessageInfo postalParentMailMessageInfo = null;
    MailMessageInfo postalReceiptMailMessageInfo = null;

    public void cNewMail() {
        new MailDocFrm(this).setVisible(true);
    }

    /**
     * Drafts and templates go back into a new document with their text and attachments; a parcel
     * of the To-send folder opens for resending, the others are decrypted into a window.
     */
    public void cOpen() {
        FolderInfo folderInfo = getSelectedFolderInfo();
        ArrayList arr = getSelectedMailMessages();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            MailMessageInfo mmi = (MailMessageInfo) arr.get(i);
            if (mmi.getParcelCln() == null) {
                continue; // a row of a centre list
            }
            // Drafts and templates hold no packed content. Their attachments are rebuilt from
            // templFilePaths, one path per line, with sizes read from the files as they are now.
            if (folderInfo.getType() == FolderInfo.DRAFTS || folderInfo.getType() == FolderInfo.TEMPLATES) {
                ArrayList attachments = new ArrayList();
                String paths = mmi.getParcelCln().templFilePaths;
                StringTokenizer st = new StringTokenizer((paths == null) ? "" : paths, "\n");
                while (st.hasMoreTokens()) {
                    AttachmentInfo ai = new AttachmentInfo();
                    ai.filePath = st.nextToken();
                    ai.fileName = new File(ai.filePath).getName();
                    ai.computeFileSize();
                    attachments.add(ai);
                }
                mmi.setAttachmentInfoArr(attachments);
                MailDocFrm frm = new MailDocFrm(this, null, MailDocFrm.MAILDOC_NEW, mmi);
                frm.setVisible(true);
                // Called once the window is shown and the attachment list has been rebuilt.
                frm.checkAttachmentFiles();
            } else {
                // folderInfo is known here, because a selected message implies a selected folder.
                watch(new DecryptMailTask(this, mmi, folderInfo, null));
            }
        }
    }

    /**
     * Fills the text (and the attachments of a regular parcel) of a parcel chosen in the list,
     * as opening it would.
     */
    private boolean openContent(MailMessageInfo mmi) {
        ParcelCln aParcelCln = mmi.getParcelCln();
        // A filled mailMessage means the parcel was opened before, so nothing is unpacked again.
        if (aParcelCln.mailMessage != null) {
            return true;
        }
        ProgressDoneIF progress = new ProgressDoneIF() {
            public void progressDone(String message, int taskNum) {
                setMessageText(message);
            }
        };
        try {
            // A regular parcel unpacks to a zip whose entries are the attachments. Every
            // attachment's filePath is set to that zip, which AttachmentDlg then extracts from.
            if (aParcelCln.isRegular()) {
                File zip = ParcelPackager.getInstance().unpackParcel(aParcelCln, FolderCln.getContentFile(aParcelCln.id), false,
                    aParcelCln.getHas3Signatures(), progress, this);
                mmi.setZippedFile(zip);
                mmi.setAttachmentInfoArr(ZipUtils.getZippedAttachementFileNames(zip.getAbsolutePath()));
                for (int i = 0; i < mmi.getAttachmentInfoArr().size(); i++) {
                    ((AttachmentInfo) mmi.getAttachmentInfoArr().get(i)).filePath = zip.getAbsolutePath();
                }
            } else {
                // A system parcel unpacks to XML. Only its plain text is kept in mailMessage, and
                // the XML file is deleted.
                File xml = ParcelPackager.getInstance().unpackSystemParcel(this, aParcelCln, aParcelCln.getHas3Signatures());
                HTMLDisplayPanel panel = new HTMLDisplayPanel(this);
                panel.setXML(xml);
                aParcelCln.mailMessage = panel.getPlainTextMsg();
                FileUtils.deleteFile(xml);
            }
            return true;
        } catch (Exception ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("TX_DECRYPTTASK_CANTOPENPARCEL"));
            return false;
        } finally {
            // The status text set by the progress callback is cleared on success and on failure.
            clearMessageText();
        }
    }

    /**
     * The selected parcels of a local folder, opened (text and attachments).
     */
    private ArrayList getSelectedOpenedMessages() {
        ArrayList arr = getSelectedMailMessages();
        ArrayList opened = new ArrayList();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            MailMessageInfo mmi = (MailMessageInfo) arr.get(i);
            // Centre rows are skipped, and a parcel that fails to open is left out after its error
            // is shown.
            if (mmi.getParcelCln() != null && openContent(mmi)) {
                opened.add(mmi);
            }
        }
        return opened;
    }

    public void cPrint() {
        ArrayList arr = getSelectedOpenedMessages();
        if (!arr.isEmpty()) {
            PrintUtils.printParcelClnMessage(arr, false);
        }
    }

    public void cPrint(MailMessageInfo mailMessageInfo) {
        ArrayList arr = new ArrayList(1);
        arr.add(mailMessageInfo);
        PrintUtils.printParcelClnMessage(arr, false);
    }

    /**
     * Starts a task (SendMailTask, FetchMailTask, DecryptMailTask, DecryptSaveAttachmentsTask)
     * and shows its progress in the status bar.
     */
    void watch(Object task) {
        // Precondition: task is one of the four types, since any other object reaches the last
        // cast and throws ClassCastException. The task is started before it is registered.
        if (task instanceof SendMailTask) {
            ((SendMailTask) task).send();
        } else if (task instanceof FetchMailTask) {
            ((FetchMailTask) task).fetch();
        } else if (task instanceof DecryptMailTask) {
            ((DecryptMailTask) task).decrypt();
        } else {
            ((DecryptSaveAttachmentsTask) task).decryptSave();
        }
        // The first task of a batch resets the progress bar, and later ones join the batch already
        // running.
        if (runningTasks.isEmpty()) {
            statusBarPanel.initProgressBar();
        }
        runningTasks.add(task);
        progressTimer.start();
    }

    /**
     * The state of a task: {current (Integer), message, done (Boolean)}.
     */
    private static Object[] getTaskState(Object task) {
        if (task instanceof SendMailTask) {
            SendMailTask t = (SendMailTask) task;
            // Index 0 holds the progress value, 1 the status text, which may be null, and 2
            // whether the task has ended.
            return new Object[] { new Integer(t.getCurrent()), t.getMessage(), Boolean.valueOf(t.done()) };
        } else if (task instanceof FetchMailTask) {
            FetchMailTask t = (FetchMailTask) task;
            return new Object[] { new Integer(t.getCurrent()), t.getMessage(), Boolean.valueOf(t.done()) };
        } else if (task instanceof DecryptMailTask) {
            DecryptMailTask t = (DecryptMailTask) task;
            return new Object[] { new Integer(t.getCurrent()), t.getMessage(), Boolean.valueOf(t.done()) };
        }
        DecryptSaveAttachmentsTask t = (DecryptSaveAttachmentsTask) task;
        return new Object[] { new Integer(t.getCurrent()), t.getMessage(), Boolean.valueOf(t.done()) };
    }

    /**
     * The first running task's message and progress; the bar is emptied when all have ended.
     */
    void showProgress() {
        // Walking backwards keeps indexes valid while ended tasks are removed. With task A done
        // and task B running, A is removed and B's state is shown.
        for (int i = runningTasks.size() - 1; i >= 0; i--) {
            if (((Boolean) getTaskState(runningTasks.get(i))[2]).booleanValue()) {
                runningTasks.remove(i);
            }
        }
        if (runningTasks.isEmpty()) {
            progressTimer.stop();
            statusBarPanel.setProgressBarValue(0);
            clearMessageText();
            return;
        }
        Object[] state = getTaskState(runningTasks.get(0));
        statusBarPanel.setProgressBarValue(((Integer) state[0]).intValue());
        // A null message keeps the previous text.
        if (state[1] != null) {
            setMessageText((String) state[1]);
        }
    }

    /**
     * Downloads the parcels (ParcelData) that no other task of this user has locked.
     */
    private void fetch(ArrayList parcelDataArr) {
        try {
            // The loop sits inside the try, so a DBException stops the remaining parcels.
            for (int i = 0; i < parcelDataArr.size(); i++) {
                ParcelData aParcelData = (ParcelData) parcelDataArr.get(i);
                // Locking before the task starts makes a later fetch, a scheduled one for example,
                // skip a parcel already being fetched.
                if (!aParcelData.isLocked()) {
                    aParcelData.lock();
                    // bSchedulerRun is read at construction, so each task keeps the value it had
                    // when it started.
                    watch(new FetchMailTask(this, aParcelData, scheduledTaskFlag, bSchedulerRun));
                }
            }
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("TX_FETCHTASK_CANTSAVEPARCEL"));
        }
    }

    /**
     * Downloads every parcel still waiting (status P) in the centre's inbox of this REP box.
     */
    public void cFetchAll() {
        if (!isOnline()) {
            return;
        }
        try {
            String box = REPClient.getInstance().getREPAddress();
            // The count is read first, then rows 0 to n - 1 inclusive: with n = 3, rows 0, 1 and 2
            // come in one request.
            int n = SOAPDataProvider.getParcelDataListInboxTotalCount(box, null, "P");
            if (n > 0) {
                fetch(SOAPDataProvider.getParcelDataListInbox(box, 0, n - 1, null, "P"));
            }
        } catch (Exception ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTUPDATECENTER"));
        }
    }

    public void cFetchSelected() {
        ArrayList arr = getSelectedMailMessages();
        ArrayList parcelDataArr = new ArrayList();
        // Offline, or with nothing selected, the list stays empty and fetch does nothing. Local
        // rows have no ParcelData and are skipped.
        for (int i = 0; isOnline() && arr != null && i < arr.size(); i++) {
            if (((MailMessageInfo) arr.get(i)).getParcelData() != null) {
                parcelDataArr.add(((MailMessageInfo) arr.get(i)).getParcelData());
            }
        }
        fetch(parcelDataArr);
    }

    /**
     * Sends the parcels of the To-send folder that no task has locked.
     */
    public void cSendAll() {
        if (!isOnline()) {
            return;
        }
        try {
            // Locked parcels are left out so a send still running is not started twice.
            ArrayList parcels = MailBoxCln.getDefaultFolderToSend().listNotLockedParcels();
            for (int i = 0; i < parcels.size(); i++) {
                watch(new SendMailTask(this, new MailMessageInfo((ParcelCln) parcels.get(i)), SendMailTask.TASK_SEND_MAIL_FROM_TOSEND,
                    scheduledTaskFlag));
            }
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTUPDATEMAILLIST"));
        }
    }

    public void cSendFetchAll() {
        // The send is started before the fetch, and both only start tasks and return at once.
        cSendAll();
        cFetchAll();
    }

    public void cStopSendFetchAll() {
        // Tasks started earlier hold the old flag and see it stopped, while the new flag lets
        // tasks started afterwards run.
        scheduledTaskFlag.stopRunning();
        scheduledTaskFlag = new ScheduledTaskFlag();
    }

    public void cUpdateCenter() {
        cUpdateCenter(false);
    }

    /**
     * Reloads the counts and the first pages of the centre folders. The automatic update (from
     * its own thread) shows no error.
     */
    public void cUpdateCenter(final boolean bAuto) {
        // The AutoUpdateCenter thread calls this too, so the work moves to the event thread.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    cUpdateCenter(bAuto);
                }
            });
            return;
        }
        // Nothing is asked of the centre while offline or logged out.
        if (!isOnline() || AccessManager.getInstance().getLoggedUser() == null) {
            return;
        }
        try {
            Enumeration e = folderRootNode.depthFirstEnumeration();
            while (e.hasMoreElements()) {
                final FolderInfo folderInfo = (FolderInfo) ((FolderNode) e.nextElement()).getUserObject();
                // Only folders with a centre list are reloaded; CENTER, CENTER_DETAIL and the
                // local folders return null.
                if (getCenterRpType(folderInfo.getType()) == null) {
                    continue;
                }
                DynamicArrayBuffered pages = new DynamicArrayBuffered();
                pages.setDynamicArrayLoader(new DynamicArrayLoader() {
                    public ArrayList loadPage(int fromItem, int toItem) throws Exception {
                        // The loader runs later, whenever paging needs a page, and turns
                        // ParcelData rows into list rows. It captures folderInfo, which is final
                        // for that reason.
                        ArrayList rows = (ArrayList) loadCenter(folderInfo.getType(), fromItem, toItem);
                        ArrayList arr = new ArrayList(rows.size());
                        for (int i = 0; i < rows.size(); i++) {
                            arr.add(new MailMessageInfo((ParcelData) rows.get(i)));
                        }
                        return arr;
                    }
                });
                // toItem -1 asks loadCenter for the count instead of rows, and the first page is
                // shown right after.
                pages.setAllItemsCount(((Integer) loadCenter(folderInfo.getType(), 0, -1)).intValue());
                centerArrays.put(folderInfo, pages);
                showCenterPage(folderInfo);
            }
        } catch (Exception ex) {
            // One failing folder ends the loop, so the folders after it keep their old pages.
            ex.printStackTrace();
            if (!bAuto) {
                GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTUPDATECENTER"));
            }
        }
        clearMessageText();
        updateControls();
    }

    /**
     * The letters of the parcel types a centre folder lists ("" all), or null for another folder.
     */
    private static String getCenterRpType(int type) {
        // The two main centre lists take every type.
        if (type == FolderInfo.CENTER_INBOX || type == FolderInfo.CENTER_SENT) {
            return "";
        }
        for (int i = 0; i < CENTER_DETAIL_TYPES.length; i++) {
            if (CENTER_DETAIL_TYPES[i] == type) {
                // CENTER_DETAIL_RPTYPES runs parallel to CENTER_DETAIL_TYPES: the folder at index
                // 3 takes "D", and the null at index 5 becomes "" for all types.
                return (CENTER_DETAIL_RPTYPES[i] == null) ? "" : CENTER_DETAIL_RPTYPES[i];
            }
        }
        return null;
    }

    /**
     * The rows (ParcelData) from fromItem to toItem of a centre folder, or with toItem -1 their
     * number (Integer).
     */
    private static Object loadCenter(int type, int fromItem, int toItem) throws Exception {
        String box = REPClient.getInstance().getREPAddress();
        String rpType = getCenterRpType(type);
        // "" is passed on as null, the form used for no type filter.
        rpType = (rpType.length() == 0) ? null : rpType;
        // The expired list has its own calls and takes no type argument.
        if (type == FolderInfo.CENTER_INBOX_EXPIRED) {
            return (toItem < 0) ? (Object) new Integer(SOAPDataProvider.getParcelDataListInboxExpiredTotalCount(box))
                : SOAPDataProvider.getParcelDataListInboxExpired(box, fromItem, toItem);
        }
        // The three sent folders read the sent list; for CENTER_SENT_DELIVERY_RECP that call is
        // getParcelDataListSent(box, from, to, "D"). Every other centre folder reads the inbox.
        if (type == FolderInfo.CENTER_SENT || type == FolderInfo.CENTER_SENT_STANDARD || type == FolderInfo.CENTER_SENT_DELIVERY_RECP) {
            return (toItem < 0) ? (Object) new Integer(SOAPDataProvider.getParcelDataListSentTotalCount(box, rpType))
                : SOAPDataProvider.getParcelDataListSent(box, fromItem, toItem, rpType);
        }
        return (toItem < 0) ? (Object) new Integer(SOAPDataProvider.getParcelDataListInboxTotalCount(box, rpType))
            : SOAPDataProvider.getParcelDataListInbox(box, fromItem, toItem, rpType);
    }

    /**
     * Shows the active page of a centre folder in its table.
     */
    private void showCenterPage(FolderInfo folderInfo) throws Exception {
        if (folderInfo.getMailTable() == null) {
            folderInfo.createMailTable_Model(this);
        }
        // The active page of the folder's stored pages replaces the table's rows.
        folderInfo.getMailListTableModel().setData(((DynamicArrayBuffered) centerArrays.get(folderInfo)).getPage());
    }

    private DynamicArrayBuffered getSelectedCenterPages() {
        FolderInfo folderInfo = getSelectedFolderInfo();
        return (folderInfo == null) ? null : (DynamicArrayBuffered) centerArrays.get(folderInfo);
    }

    private void setPage_Center(int which) {
        DynamicArrayBuffered pages = getSelectedCenterPages();
        if (pages == null) {
            return;
        }
        // Code 0 means first, 1 previous, 2 next and anything else last; the public
        // cSet*Page_Center methods pass these codes.
        if (which == 0) {
            pages.setFirst();
        } else if (which == 1) {
            pages.setPrevious();
        } else if (which == 2) {
            pages.setNext();
        } else {
            pages.setLast();
        }
        try {
            showCenterPage(getSelectedFolderInfo());
        } catch (Exception ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTUPDATECENTER"));
        }
        updateControls();
    }

    public void cSetFirstPage_Center() {
        setPage_Center(0);
    }

    public void cSetPreviousPage_Center() {
        setPage_Center(1);
    }

    public void cSetNextPage_Center() {
        setPage_Center(2);
    }

    public void cSetLastPage_Center() {
        setPage_Center(3);
    }

    public boolean getHasFirstPage_Center() {
        // Returns false for a local folder, or before the first centre update, when no pages
        // exist.
        return getSelectedCenterPages() != null && getSelectedCenterPages().bHasFirst();
    }

    public boolean getHasPreviousPage_Center() {
        return getSelectedCenterPages() != null && getSelectedCenterPages().bHasPrevious();
    }

    public boolean getHasNextPage_Center() {
        return getSelectedCenterPages() != null && getSelectedCenterPages().bHasNext();
    }

    public boolean getHasLastPage_Center() {
        return getSelectedCenterPages() != null && getSelectedCenterPages().bHasLast();
    }

    /**
     * The paging buttons of the status bar and the detail area of the selected sent parcel:
     * the recipients with their receipt dates and the postal receipt of a local one, the centre's
     * jobs of one in the centre.
     */
    void updateCenterNavigAndDetail() {
        DynamicArrayBuffered pages = getSelectedCenterPages();
        // The label shows the 1-based page and the page count, so active index 0 of 5 pages gives
        // "1/5". It is null when the folder has no pages.
        statusBarPanel.updateNavigButtons(getHasFirstPage_Center(), getHasPreviousPage_Center(), getHasNextPage_Center(),
            getHasLastPage_Center(), (pages == null) ? null : (pages.getActiveIndex() + 1) + "/" + pages.getCount());
        ArrayList arr = getSelectedMailMessages();
        // The detail area is filled only when exactly one row is selected; otherwise type is -1
        // and the panel stays empty.
        MailMessageInfo mmi = (arr == null || arr.size() != 1) ? null : (MailMessageInfo) arr.get(0);
        int type = (mmi == null) ? -1 : getSelectedFolderInfo().getType();
        detailPanel.removeAll();
        try {
            if (type == FolderInfo.SENT) {
                if (postalReceiptDataPanel == null) {
                    postalReceiptDataPanel = new PostalReceiptDataPanel(this);
                }
                postalParentMailMessageInfo = mmi;
                postalReceiptDataPanel.setJobClnData(mmi.getParcelCln().listJobCln());
                // The postal receipt is the parcel of type "L" found for the sent parcel's repID;
                // null means none has been fetched.
                ParcelCln receipt = FolderCln.getParcel(null, mmi.getParcelCln().envelope.repID, "L");
                postalReceiptMailMessageInfo = (receipt == null) ? null : new MailMessageInfo(receipt);
                if (receipt == null) {
                    postalReceiptDataPanel.setPostalReceiptNotFound();
                } else {
                    // The receipt's XML is unpacked again on every selection of the sent parcel.
                    postalReceiptDataPanel.setPostalReceiptXMLFile(ParcelPackager.getInstance().unpackSystemParcel(this, receipt,
                        receipt.getHas3Signatures()));
                }
                // The panel's controls are enabled only when a receipt exists.
                postalReceiptDataPanel.setEnabledAll(receipt != null);
                detailPanel.add(postalReceiptDataPanel, BorderLayout.CENTER);
            } else if (type == FolderInfo.CENTER_SENT || type == FolderInfo.CENTER_SENT_STANDARD || type == FolderInfo.CENTER_SENT_DELIVERY_RECP) {
                if (deliveryReceiptDataPanel == null) {
                    deliveryReceiptDataPanel = new DeliveryReceiptDataPanel(this);
                }
                // The centre's job list is fetched once per row and cached on its MailMessageInfo.
                if (mmi.getJobDataArr() == null) {
                    mmi.setJobDataArr(SOAPDataProvider.getParcelJobList(mmi.getParcelData().getRepId()));
                }
                deliveryReceiptDataPanel.setData(mmi.getJobDataArr());
                detailPanel.add(deliveryReceiptDataPanel, BorderLayout.CENTER);
            }
        } catch (Exception ex) {
            // Errors are only printed, so the panel shows whatever was set before the failure.
            ex.printStackTrace();
        }
        detailPanel.revalidate();
        detailPanel.repaint();
    }

    public void openParentParcelForPostalReceipt() {
        // Uses the rows remembered by the last detail update, not the current selection.
        watch(new DecryptMailTask(this, postalParentMailMessageInfo, getSelectedFolderInfo(), null));
    }

    public void openSystemParcelForPostalReceipt() {
        watch(new DecryptMailTask(this, postalReceiptMailMessageInfo, getSelectedFolderInfo(), null));
    }

    public void cReplyMail() {
        // Each parcel is opened first so its text and attachments are filled before the reply
        // window gets it.
        ArrayList arr = getSelectedOpenedMessages();
        for (int i = 0; i < arr.size(); i++) {
            cReplyMail((MailMessageInfo) arr.get(i));
        }
    }

    public void cReplyMail(MailMessageInfo mailMessageInfo) {
        new MailDocFrm(this, null, MailDocFrm.MAILDOC_REPLY, mailMessageInfo).setVisible(true);
    }

    public void cReplyAllMail() {
        ArrayList arr = getSelectedOpenedMessages();
        for (int i = 0; i < arr.size(); i++) {
            cReplyAllMail((MailMessageInfo) arr.get(i));
        }
    }

    public void cReplyAllMail(MailMessageInfo mailMessageInfo) {
        new MailDocFrm(this, null, MailDocFrm.MAILDOC_REPLYALL, mailMessageInfo).setVisible(true);
    }

    public void cForwardMail() {
        ArrayList arr = getSelectedOpenedMessages();
        for (int i = 0; i < arr.size(); i++) {
            cForwardMail((MailMessageInfo) arr.get(i));
        }
    }

    public void cForwardMail(MailMessageInfo mailMessageInfo) {
        new MailDocFrm(this, null, MailDocFrm.MAILDOC_FORWARD, mailMessageInfo).setVisible(true);
    }

    /**
     * A delivery receipt for each selected regular parcel (SchedulerManager sends it).
     */
    public void cSendDeliveryReceipt() {
        ArrayList arr = getSelectedMailMessages();
        // Only local regular parcels get a receipt. A failed receipt is reported, and the loop
        // goes on with the next parcel.
        for (int i = 0; arr != null && i < arr.size(); i++) {
            MailMessageInfo mmi = (MailMessageInfo) arr.get(i);
            try {
                if (mmi.getParcelCln() != null && mmi.getParcelCln().isRegular()) {
                    SchedulerManager.getInstance().addDeliveryReceiptMailTask(this, mmi);
                }
            } catch (Exception ex) {
                GuiUtils.error(this, ex, GuiUtils.getString("TX_SENDTASK_CANTSENDPARCEL"));
            }
        }
    }

    /**
     * Saves the attachments of the selected regular parcels into the attachment folder of the
     * settings (a folder per sender and parcel).
     */
    public void cDecryptSaveAttachments() {
        ArrayList arr = getSelectedMailMessages();
        ArrayList regular = new ArrayList();
        for (int i = 0; arr != null && i < arr.size(); i++) {
            MailMessageInfo mmi = (MailMessageInfo) arr.get(i);
            if (mmi.getParcelCln() != null && mmi.getParcelCln().isRegular()) {
                regular.add(mmi);
            }
        }
        // All selected regular parcels go to one single task.
        if (!regular.isEmpty()) {
            watch(new DecryptSaveAttachmentsTask(this, (MailMessageInfo[]) regular.toArray(new MailMessageInfo[regular.size()]),
                new File(REPClient.getInstance().getSaveAttachFolder()), scheduledTaskFlag));
        }
    }

    /**
     * A new regular parcel from this REP box (with a job for each recipient) is packed, kept in
     * the To-send folder and sent; a parcel of the To-send folder is sent as it was packed.
     */
    public void cSendMail(MailMessageInfo mailMessageInfo, boolean bNewParcel) {
        if (bNewParcel) {
            // A new parcel gets its envelope and jobs first, while a parcel from the To-send
            // folder keeps those it was packed with.
            prepareParcel(mailMessageInfo);
        }
        watch(new SendMailTask(this, mailMessageInfo, bNewParcel ? SendMailTask.TASK_SEND_MAIL : SendMailTask.TASK_SEND_MAIL_FROM_TOSEND,
            scheduledTaskFlag));
    }

    private void prepareParcel(MailMessageInfo mailMessageInfo) {
        ParcelCln aParcelCln = mailMessageInfo.getParcelCln();
        // A fresh repID is made each time, and the loop builds one JobCln per recipient from the
        // recipient's address id, in recipient order.
        aParcelCln.envelope.repID = REPClient.getInstance().createParcelUniqueRepId();
        aParcelCln.envelope.rpFrom = REPClient.getInstance().getREPAddress();
        aParcelCln.envelope.repType = "R";
        ArrayList jobs = new ArrayList();
        for (int i = 0; i < mailMessageInfo.getRecipientRepAddressClnArr().size(); i++) {
            jobs.add(new JobCln(((RepAddressCln) mailMessageInfo.getRecipientRepAddressClnArr().get(i)).getId()));
        }
        aParcelCln.setJobClnArr(jobs);
    }

    public void cSaveMailToSend(MailMessageInfo mailMessageInfo) {
        prepareParcel(mailMessageInfo);
        watch(new SendMailTask(this, mailMessageInfo, SendMailTask.TASK_SAVE_TOSEND, scheduledTaskFlag));
    }

    public void cSaveMailDrafts(MailMessageInfo mailMessageInfo) {
        saveUnpacked(mailMessageInfo, true);
    }

    public void cSaveMailTemplates(MailMessageInfo mailMessageInfo) {
        saveUnpacked(mailMessageInfo, false);
    }

    /**
     * A draft or template keeps its text and the paths of its attachments, nothing packed. A
     * draft saved again replaces the draft it was opened from.
     */
    private void saveUnpacked(MailMessageInfo mailMessageInfo, boolean bDraft) {
        ParcelCln aParcelCln = mailMessageInfo.getParcelCln();
        aParcelCln.txtMessage = aParcelCln.mailMessage;
        StringBuffer paths = new StringBuffer();
        for (int i = 0; i < mailMessageInfo.getAttachmentInfoArr().size(); i++) {
            // Paths are joined by "\n", the separator cOpen splits on: attachments /a/x.pdf and
            // /b/y.doc give "/a/x.pdf\n/b/y.doc".
            paths.append((i == 0) ? "" : "\n").append(((AttachmentInfo) mailMessageInfo.getAttachmentInfoArr().get(i)).filePath);
        }
        aParcelCln.templFilePaths = paths.toString();
        // Every save adds a new parcel with a new repID rather than changing the old row.
        aParcelCln.envelope.repID = REPClient.getInstance().createParcelUniqueRepId();
        aParcelCln.envelope.rpFrom = REPClient.getInstance().getREPAddress();
        aParcelCln.envelope.repType = "R";
        aParcelCln.envelope.dispatchDate = new Timestamp(System.currentTimeMillis());
        try {
            FolderCln aFolderCln = bDraft ? MailBoxCln.getDefaultFolderDrafts() : MailBoxCln.getDefaultFolderTemplates();
            aFolderCln.addParcel(aParcelCln, null);
            ParcelCln source = mailMessageInfo.getSourceParcel();
            // The draft opened for editing is deleted only after the new one was added, and only
            // when it lives in the drafts folder; templates are never replaced.
            if (bDraft && source != null && aFolderCln.id.equals(source.folderID)) {
                FolderCln.deleteParcel(source);
            }
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTSAVEPARCEL"));
        }
        updateMailMessageList();
    }

    public void cSendEmail(MailMessageInfo mailMessageInfo) {
        watch(new SendMailTask(this, mailMessageInfo, SendMailTask.TASK_SEND_EMAIL, scheduledTaskFlag));
    }

    /**
     * The REP box's authentication and encryption stores and the user's signing store must each
     * hold a certificate.
     */
    public boolean checkAllCertificatesExists() {
        try {
            ClientCertif auth = CrtManager.getInstance().getClientCertif(CrtManager.POLICY_AUTH);
            ClientCertif encrypt = CrtManager.getInstance().getClientCertif(CrtManager.POLICY_ENCRYPT);
            UsrCln user = AccessManager.getInstance().getLoggedUser();
            // Both stores of the REP box and the user's certificates must exist and each parse to
            // a non-empty result. Any exception ends in the same message.
            if (auth != null && encrypt != null && user.certificates != null && !AccessManager.parseRepBoxPCKS12(auth, false).isEmpty()
                && !AccessManager.parseRepBoxPCKS12(encrypt, false).isEmpty() && !AccessManager.parseUserPCKS12(user, false).isEmpty()) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        GuiUtils.message(this, GuiUtils.getString("MSG_MAINFRM_NOCERTIFICATES"));
        return false;
    }

    public String getMailTextFontName() {
        return REPClient.getInstance().getMailFontName();
    }

    public int getMailTextFontSize() {
        return REPClient.getInstance().getMailFontSize();
    }

    public void setMailTextFontNameSize(String fontName, int fontSize) {
        // Both values go into the database settings and are saved at once.
        REPClient.getInstance().setDBProperty("MAIL_FONT_NAME", fontName);
        REPClient.getInstance().setDBProperty("MAIL_FONT_SIZE", Integer.toString(fontSize));
        try {
            REPClient.getInstance().saveDBProperties();
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTSAVESETTINGS"));
        }
    }

    // Contacts, users, settings, scheduled tasks, CA, billing
    ContactOrganizerFrm contactOrganizerFrm = null;
    // Checks the scheduled tasks once a minute while a user is logged in.
    Timer schedulerTimer = null;
    /**
     * The time of the last scheduler check; runDueTasks counts tasks due after it and up to now as
     * due.
     */
    long schedulerCheckTime = 0;
    // True while the scheduler fetches: the fetch tasks then send delivery receipts unasked.
    boolean bSchedulerRun = false;

    /**
     * The address book: one window, hidden when closed, its list read again when shown again.
     */
    public void cShowContacts() {
        if (contactOrganizerFrm == null) {
            // The window is made once, and later calls only show it again.
            contactOrganizerFrm = new ContactOrganizerFrm(this);
            contactOrganizerFrm.setSize(760, 480);
            GuiUtils.centerOnScreen(contactOrganizerFrm);
        } else if (!contactOrganizerFrm.isVisible()) {
            // When shown again after being hidden, the window reads its list anew.
            contactOrganizerFrm.updateContactList();
        }
        contactOrganizerFrm.setVisible(true);
        contactOrganizerFrm.toFront();
    }

    /** The contact selected in the contact list of the main window. */
    public void cOpenContact() {
        int row = contactTable.getSelectedRow();
        // A row of -1 means nothing is selected.
        if (row != -1) {
            cOpenContact(this, (ContactInfo) contactTableModel.get(row));
        }
    }

    /**
     * Shows the contact (ContactDlg) or the group (ContactGroupDlg) and stores what OK hands back.
     * @return true when the contact or group was changed
     */
    public boolean cOpenContact(JFrame owner, ContactInfo contactInfo) {
        try {
            if (contactInfo.repAddressCln != null) {
                // the certificate is read only on demand; the dialog shows it and the update writes it
                contactInfo.repAddressCln.hasCertificate();
                ContactDlg dlg = new ContactDlg(owner, contactInfo.repAddressCln);
                dlg.setVisible(true);
                // A null result means the dialog was cancelled, and nothing is stored or reloaded.
                if (dlg.getRepAddressCln() == null) {
                    return false;
                }
                RepDir.getInstance().updateAddress(dlg.getRepAddressCln());
            } else {
                ContactGroupDlg dlg = new ContactGroupDlg(owner, contactInfo.groupCln);
                dlg.setVisible(true);
                if (dlg.getGroupCln() == null) {
                    return false;
                }
                RepDir.getInstance().updateGroup(dlg.getGroupCln());
            }
        } catch (DBException ex) {
            GuiUtils.error(owner, ex, GuiUtils.getString(contactInfo.repAddressCln != null ? "MSG_CONTACTDLG_CANTUPDATECONTACT" : "MSG_CONTACTGROUPDLG_CANTSAVEGROUP"));
            return false;
        }
        // The list reloads only after a successful store, which also refreshes the name mapping of
        // the parcel lists.
        updateContactList();
        return true;
    }

    /**
     * Removes the selected contacts and groups of the contact list; an address used in parcels
     * or groups stays (as in the contact organizer).
     */
    public void cRemoveContact() {
        int[] selRows = contactTable.getSelectedRows();
        if (selRows.length == 0 || GuiUtils.showQuestionWithCancel(this, GuiUtils.getString("MSG_CONTACTORGFRM_DELETECONTACTS")) != 0) {
            return;
        }
        try {
            for (int i = 0; i < selRows.length; i++) {
                // Rows are read from the model before any reload, so every index still refers to
                // the list as it was selected.
                ContactInfo aContactInfo = (ContactInfo) contactTableModel.get(selRows[i]);
                if (aContactInfo.groupCln != null) {
                    RepDir.getInstance().deleteGroup(aContactInfo.groupCln);
                } else if (aContactInfo.repAddressCln.isAlreadyUsed()) {
                    GuiUtils.message(this, new StringBuffer().append(GuiUtils.getString("MSG_CONTACTORGFRM_REPBOX")).append(aContactInfo.repAddressCln.getRepName()).append(GuiUtils.getString("MSG_CONTACTORGFRM_REPBOXISUSED")).toString());
                    // The first address still in use stops the loop: contacts after it stay, while
                    // those before it are already deleted.
                    break;
                } else {
                    RepDir.getInstance().deleteAddress(aContactInfo.repAddressCln);
                }
            }
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTORGFRM_CANTDELETEADDRESS"));
        }
        // The list is read again even after an error.
        updateContactList();
    }

    public void cUserManager() {
        new UserManagerDlg(this).setVisible(true);
    }

    /**
     * The client settings: stored in the database with the certificate stores of the REP box,
     * proxy and SSL set up again, the lock and update threads restarted with the new times;
     * changed database settings go to rep.properties (used at the next start).
     */
    public void cSetupClient() {
        SetupClientDlg dlg = new SetupClientDlg(this, false);
        dlg.setVisible(true);
        if (dlg.bCanceled()) {
            return;
        }
        REPClient aREPClient = REPClient.getInstance();
        aREPClient.setUseProxyServer(dlg.bUseProxyServer());
        aREPClient.setProxyServerAddress(dlg.getProxyServer());
        aREPClient.setProxyServerPort(dlg.getProxyPort());
        aREPClient.setProxyServerUser(dlg.getProxyServerUser());
        aREPClient.setProxyServerPassword(dlg.getProxyServerPassword());
        aREPClient.setUseProxyServerHTTP(dlg.bUseProxyServerHTTP());
        aREPClient.setProxyServerAddressHTTP(dlg.getProxyServerHTTP());
        aREPClient.setProxyServerPortHTTP(dlg.getProxyPortHTTP());
        aREPClient.setProxyServerUserHTTP(dlg.getProxyServerUserHTTP());
        aREPClient.setProxyServerPasswordHTTP(dlg.getProxyServerPasswordHTTP());
        aREPClient.setProxyExceptionServerList(dlg.getProxyExceptionServerList());
        aREPClient.setREPServerAddress(dlg.getREPServer());
        aREPClient.setREPServerPort(dlg.getREPPort());
        aREPClient.setSMTPServerAddress(dlg.getSMTPServerAddress());
        aREPClient.setSaveAttachFolder(dlg.getSaveAttachFolder());
        aREPClient.setSystemParcelViewType(dlg.getSystemParcelViewType());
        aREPClient.setUpdateCenterAfterLogin(dlg.bUpdateCenterAfterLogin());
        // With automatic update off, the interval is stored as 0, so startThreads below starts no
        // update thread.
        aREPClient.setUpdateCenterInterval(dlg.isAutoUpdateCenter() ? dlg.getUpdateCenterInterval() : 0);
        aREPClient.setRemoveLockTime(dlg.getRemoveLockTime());
        aREPClient.setApproveDeliveryReceipt(dlg.isApproveDeliveryReceipt());
        try {
            // The encryption certificate is stored only together with the authentication one.
            if (dlg.getAuthClientCertif() != null) {
                CrtManager.getInstance().addClientCertif(dlg.getAuthClientCertif());
                CrtManager.getInstance().addClientCertif(dlg.getEncryptClientCertif());
            }
            aREPClient.saveDBProperties();
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTSAVESETTINGS"));
        }
        try {
            // Proxy and SSL are set up again with the new values, and failures are only printed.
            aREPClient.initProxyServer();
            aREPClient.initSSLLayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The threads restart so they pick up the new lock time and interval.
        stopThreads();
        startThreads();
        // Database settings go to rep.properties only when a field changed, and they take effect
        // at the next start.
        if (dlg.aDBStoreCardFieldListener.wasAnyChange()) {
            storeDBProperties(this, dlg.getDBProperties());
        }
    }

    /**
     * The scheduled tasks: the rows added, changed and deleted in TasksDlg are stored; the
     * scheduler reads them at its next check.
     */
    public void cTasks() {
        TasksDlg dlg = new TasksDlg(this);
        dlg.setVisible(true);
        // Cancel stores nothing.
        if (dlg.bCanceled()) {
            return;
        }
        try {
            SchedulerManager.getInstance().saveSchedulers(dlg.getSchedulers_Updated(), dlg.getSchedulers_Deleted());
        } catch (DBException ex) {
            GuiUtils.error(this, ex, GuiUtils.getString("MSG_MAINFRM_CANTSAVETASKS"));
        }
    }

    private void startScheduler() {
        // Counting from the login time means tasks due before login do not run; the first check
        // comes 60 seconds later.
        schedulerCheckTime = System.currentTimeMillis();
        // A Swing timer, so runDueTasks runs on the event thread like the commands it calls.
        schedulerTimer = new Timer(60000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runDueTasks();
            }
        });
        schedulerTimer.start();
    }

    private void stopScheduler() {
        if (schedulerTimer != null) {
            schedulerTimer.stop();
            schedulerTimer = null;
        }
    }

    /**
     * Runs what the active tasks want since the last check: a task is due at its time and every
     * repeatHours after. The To-send folder is sent first, then the new parcels are fetched (both
     * only online).
     */
    void runDueTasks() {
        long lastCheckTime = schedulerCheckTime;
        // The window checked is (lastCheckTime, schedulerCheckTime]. It moves on before the
        // database read, so a failed read still advances it.
        schedulerCheckTime = System.currentTimeMillis();
        ArrayList schedulers;
        try {
            schedulers = SchedulerManager.getInstance().listSchedulers();
        } catch (DBException ex) {
            ex.printStackTrace();
            return;
        }
        boolean bSend = false;
        boolean bReceive = false;
        for (int i = 0; i < schedulers.size(); i++) {
            Scheduler aScheduler = (Scheduler) schedulers.get(i);
            long dueTime = aScheduler.sendReceiveTime.getTime();
            // Inactive tasks and tasks whose first time is still ahead are skipped.
            if (!aScheduler.isActive || dueTime > schedulerCheckTime) {
                continue;
            }
            if (aScheduler.repeatHours > 0) {
                long period = aScheduler.repeatHours * 3600000L;
                // A repeating task moves to its last due time not later than now. With first time
                // 08:00, repeat 6 hours and a check at 20:00:30 after one at 19:59:30, 12 hours 30
                // seconds divided by 6 hours gives 2, so dueTime is 20:00, after the last check,
                // and the task runs. At the next check the same task gives 20:00 again, before the
                // last check, and does nothing.
                dueTime += (schedulerCheckTime - dueTime) / period * period;
            }
            // A one-time task is due only in the check window that contains its time.
            if (dueTime > lastCheckTime) {
                // The flags of all due tasks are combined, so several due tasks still cause one
                // send and one fetch.
                bSend |= aScheduler.isSend;
                bReceive |= aScheduler.isReceive;
            }
        }
        // Sending runs before fetching, each only when some due task asked for it, and both return
        // at once when offline.
        if (bSend) {
            cSendAll();
        }
        if (bReceive) {
            // The flag is set only while cFetchAll creates its tasks, which read it at
            // construction.
            bSchedulerRun = true;
            cFetchAll();
            bSchedulerRun = false;
        }
    }

    public void cCAManager() {
        new CAManagerDlg(this).setVisible(true);
    }

    public void cShowBilling() {
        new BillingDlg(this).setVisible(true);
    }
}
