/*
 * Modal settings dialog that edits the client's connection, certificate, SMTP, database and
 * miscellaneous options, one tab for each group. The constructor reads the database properties
 * file unless it runs in DB-only mode. jbInit then lays out every control with absolute bounds and
 * fills the controls from the REPClient singleton, CrtManager and the stored email list.
 * Certificate import and deletion call CrtManager at once, while the default-certificate choice
 * stays in the two ClientCertif objects exposed by getAuthClientCertif and getEncryptClientCertif.
 * Connection and misc values are copied into plain fields only when OK is accepted, and the
 * getters return them. OK also rewrites the stored email list in the database, and it tests the
 * database connection first if any database field was typed into.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.cryptoutils.CertInfo;
import cz.i.rep.client.dbs.DBConnection;
import cz.i.rep.client.dbs.DBException;
import cz.i.rep.client.dbs.DBStatement;
import cz.i.rep.client.dbs.DBStatementFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registers itself as the mouse listener of both tables, so a double-click opens the editor. It is
 * also the selection listener of both tables, and each selection change updates which buttons are
 * enabled.
 */
public class SetupClientDlg extends JDialog implements MouseListener, ListSelectionListener {

    /**
     * Kept only for the DB-only window-closing handler, which calls cEndApp on it.
     */
    MainFrm parentFrm = null;
    JPanel panel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton okButt = new JButton();
    JButton cancelButt = new JButton();
    BorderLayout borderLayout1 = new BorderLayout();
    JTabbedPane jTabbedPane1 = new JTabbedPane();
    JPanel jPanel5 = new JPanel();
    JPanel jPanel6 = new JPanel();
    JPanel jPanel3 = new JPanel();
    /**
     * Borders and titled borders are built in jbInit, where their titles are looked up through
     * GuiUtils.getString.
     */
    Border border1;
    TitledBorder titledBorder1;
    JRadioButton authRB = new JRadioButton();
    JRadioButton cryptRB = new JRadioButton();
    JScrollPane jScrollPane1 = new JScrollPane();
    JTable certifTable = new JTable();
    JButton editButt = new JButton();
    JButton defaultCertButt = new JButton();
    JButton importButt = new JButton();
    JButton exportButt = new JButton();
    JButton requestCertButt = new JButton();
    JButton deleteButt = new JButton();
    JPanel jPanel4 = new JPanel();
    Border border2;
    TitledBorder titledBorder2;
    JCheckBox proxyCheck = new JCheckBox();
    JTextField proxyAddressTF = new JTextField();
    JLabel jLabel2 = new JLabel();
    JTextField proxyPortTF = new JTextField();
    JPanel jPanel7 = new JPanel();
    Border border3;
    TitledBorder titledBorder3;
    JTextField repAddressTF = new JTextField();
    JLabel jLabel4 = new JLabel();
    JTextField repPortTF = new JTextField();
    Border border5;
    TitledBorder titledBorder5;
    JTextField repAddressClientTF = new JTextField();
    JPanel jPanel10 = new JPanel();
    Border border6;
    TitledBorder titledBorder6;
    JCheckBox proxyHTTPCheck = new JCheckBox();
    JLabel jLabel8 = new JLabel();
    JTextField proxyAddressHTTPTF = new JTextField();
    JLabel jLabel9 = new JLabel();
    JTextField proxyPortHTTPTF = new JTextField();
    JLabel jLabel10 = new JLabel();
    /**
     * The HTTPS and HTTP proxy login and password fields and their labels are hidden in jbInit.
     * They are still filled from REPClient and read back on OK, so the stored credentials pass
     * through the dialog without change.
     */
    JTextField userNameHTTPSTF = new JTextField();
    JLabel jLabel11 = new JLabel();
    JPasswordField userPasswHTTPSTF = new JPasswordField();
    JLabel jLabel12 = new JLabel();
    JPanel jPanel11 = new JPanel();
    JLabel jLabel13 = new JLabel();
    JLabel jLabel14 = new JLabel();
    JLabel jLabel15 = new JLabel();
    JTextField userNameHTTPTF = new JTextField();
    JPasswordField userPasswHTTPTF = new JPasswordField();
    JLabel jLabel16 = new JLabel();
    JLabel jLabel17 = new JLabel();
    JTextField saveAttachFolderTF = new JTextField();
    JCheckBox updateCenterAfterLoginCheck = new JCheckBox();

    /**
     * One model shared by both certificate lists; updateCertifTable swaps its data when the
     * auth/encrypt radio buttons change.
     */
    final CertifTableModel certifTableModel = new CertifTableModel( true );
    final EmailAddressTableModel emailTableModel = new EmailAddressTableModel();
    /**
     * Authentication container (type "A", fetched with id 1) and encryption container (type "E",
     * id 2). loadCertifData and importButt_actionPerformed replace a null container with an empty
     * one of the right type.
     */
    ClientCertif authClientCertif = null;
    ClientCertif encryptClientCertif = null;
    /**
     * Parsed CertifInfo rows for each container. They are rebuilt only when updateCertifTable is
     * called with true, so switching the radio buttons just shows the other cached list.
     */
    ArrayList authClientCertifArr = new ArrayList();
    ArrayList encryptClientCertifArr = new ArrayList();
    /**
     * Snapshot fields written only by okButt_actionPerformed; before OK is accepted the getters
     * return these initial null or true values.
     */
    String proxyServer = null;
    String proxyPort = null;
    boolean bUseProxyServer = true;
    boolean bUpdateCenterAfterLogin = true;
    String proxyServerUser = null;
    /**
     * Holds the text of the hidden HTTPS proxy password field and is returned by
     * getProxyServerPassword.
     */
    String proxyPortPassword = null;
    String proxyServerUserHTTP = null;
    String proxyPortPasswordHTTP = null;
    String proxyServerHTTP = null;
    String proxyPortHTTP = null;
    boolean bUseProxyServerHTTP = true;
    String proxyExServerList = null;
    String repServer = null;
    String repPort = null;
    String saveAttachFolder = null;
    /**
     * Set on OK to "xml" when the XML radio button is selected, otherwise to "html".
     */
    String systemParcelViewType = null;
    String smtpServer  = null;
    String userEmailAddress = null;
    /**
     * Stays 0 until OK, which accepts only whole numbers of at least 1.
     */
    int removeLockTime = 0;
    /**
     * Starts true, so closing the dialog in any way other than an accepted OK reports it as
     * canceled.
     */
    boolean bCanceled = true;
    /**
     * Passed to every parseRepBoxPCKS12 call; nothing in this class changes it.
     */
    boolean bShowAllCerts = true;
    JLabel jLabel1 = new JLabel();
    JPanel jPanel9 = new JPanel();
    Border border8;
    TitledBorder titledBorder9;
    JLabel jLabel18 = new JLabel();
    JTextField proxyExServerListTF = new JTextField();
    JLabel jLabel3 = new JLabel();
    JRadioButton htmlButton = new JRadioButton();
    JRadioButton xmlButton = new JRadioButton();
    ButtonGroup viewTypeButtonGroup = new ButtonGroup();
    JLabel jLabel19 = new JLabel();
    /**
     * Four interval entries. The stored interval code is the selected index plus one, so the codes
     * run 1 to 4, and a stored "0" means automatic update is off.
     */
    JComboBox updateIntervalCB = new JComboBox(new String[] { GuiUtils.getString("TX_SETUPDLG_30MIN"), GuiUtils.getString("TX_SETUPDLG_1HOUR"), GuiUtils.getString("TX_SETUPDLG_12HOURS"), GuiUtils.getString("TX_SETUPDLG_24HOURS") });
    JCheckBox autoUpdateCenterCB = new JCheckBox();
    JCheckBox approveDeliveryReceiptCB = new JCheckBox();
    JPanel smtpPanel = new JPanel();
    JPanel dbStorePanel = new JPanel();
    JLabel jLabel5 = new JLabel();
    JTextField smtpServerTF = new JTextField();
    JPanel jPanel1 = new JPanel();
    TitledBorder titledBorder4;
    JScrollPane emailPane = new JScrollPane();
    JTable emailTable = new JTable();
    JButton deleteEmailButt = new JButton();
    JButton editEmailButt = new JButton();
    JButton defaultEmailButt = new JButton();
    JButton addEmailButt = new JButton();
    JLabel jLabel6 = new JLabel();
    /**
     * The index of this list is the database type code passed to DBConnection.getConnUrl and
     * getDriverClassName, and it is read back from parsedProps[0]. The order of the entries must
     * therefore match those codes.
     */
    JComboBox dbTypeCB = new JComboBox( new String[] { "PostgreSQL" , "Sybase ASE", "Microsoft SQL server" , "Mckoi SQL Database"} );
    JLabel jLabel7 = new JLabel();
    JTextField serverAddressTF = new JTextField();
    JLabel jLabel20 = new JLabel();
    JTextField serverPortTF = new JTextField();
    JLabel jLabel21 = new JLabel();
    JTextField dbNameTF = new JTextField();
    JTextField dbUserTF = new JTextField();
    JLabel jLabel22 = new JLabel();
    JLabel jLabel23 = new JLabel();
    JTextField dbPasswordTF = new JTextField();
    JButton connTestBT = new JButton();
    /**
     * Attached to every text field on the database tab and to the type combo box; OK asks it
     * whether the user changed any of them.
     */
    public DBStoreCardFieldListener aDBStoreCardFieldListener = new DBStoreCardFieldListener( this );
    /**
     * When true, only the database tab is usable, REPClient values are not loaded, and closing the
     * window calls cEndApp on the parent.
     */
    private boolean bDBOnly = false;
    /**
     * Filled from REPClient.repPropsFile in normal mode. testDBConnection overwrites its url, user
     * and password keys, and getDBProperties returns the same object.
     */
    private Properties dbProperties = new Properties();
    JPanel jPanel8 = new JPanel();
    FlowLayout flowLayout1 = new FlowLayout();
    JLabel jLabel24 = new JLabel();
    JTextField removeLockTF = new JTextField();

    /**
     * Builds the dialog for the given parent; bDBOnlyVal chooses between the full settings dialog
     * and the database-only one.
     */
    public SetupClientDlg( MainFrm parent, boolean bDBOnlyVal )
    {
        // The third argument makes the dialog modal, so setVisible(true) blocks until the dialog
        // is hidden by OK or Cancel.
        super( parent, GuiUtils.getString("WT_SETUP_CLIENT_DLG"), true );
        parentFrm = parent;
        bDBOnly = bDBOnlyVal;
        try {
            // In DB-only mode the file is not read and the properties start empty until
            // testDBConnection fills them.
            if( !bDBOnly ) {
                dbProperties.load( new FileInputStream( REPClient.repPropsFile ) );
            }
        }
        catch( IOException ex ) {
            // A missing or unreadable file is only reported; construction continues with whatever
            // properties were loaded.
            GuiUtils.error( this, ex, GuiUtils.getString("TX_REPCLN_NOREPPROPS") );
        }

        try {
            // If jbInit throws, for example on a non-numeric stored update interval, the size,
            // centering and ESC handling below are skipped and only a stack trace is printed.
            jbInit();
            // Fixed and not resizable because every tab uses a null layout with hard-coded
            // component bounds, which would not adapt to another size.
            setSize( 658, 420 );
            setResizable( false );
            GuiUtils.centerOnScreen( this );
            GuiUtils.addESCButtonEvent( this );
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    //Component initialization
    void jbInit() throws Exception
    {
        // In DB-only mode closing the dialog ends the application
        if( bDBOnly ) {
            WindowAdapter windowListener = new WindowAdapter() {
                public void windowClosing( WindowEvent e ) {
                    // Marks the dialog canceled before handing control to the parent frame.
                    bCanceled = true;
                    parentFrm.cEndApp();
                }
            };
            this.addWindowListener( windowListener );
        }

        // Fetched in both modes but read only in the branches guarded by !bDBOnly.
        REPClient aREPClient = REPClient.getInstance();
        // An etched type of 0 is EtchedBorder.RAISED; every group panel gets the same light/grey
        // etched frame.
        border1 = new EtchedBorder(0,Color.white,new Color(134, 134, 134));
        titledBorder1 = new TitledBorder(border1,GuiUtils.getString("TX_SETUPDLG_CERTS") );
        border2 = new EtchedBorder(0,Color.white,new Color(134, 134, 134));
        titledBorder2 = new TitledBorder(new EtchedBorder(0,Color.white,new Color(134, 134, 134)),GuiUtils.getString("TX_SETUPDLG_HTTPSPROXY") );
        border3 = new EtchedBorder(0,Color.white,new Color(134, 134, 134));
        titledBorder3 = new TitledBorder(border3,GuiUtils.getString("TX_SETUPDLG_REPCENTER") );
        border5 = new EtchedBorder(0,Color.white,new Color(134, 134, 134));
        titledBorder5 = new TitledBorder(new EtchedBorder(0,Color.white,new Color(134, 134, 134)),GuiUtils.getString("TX_SETUPDLG_REPADDRESS") );
        border6 = new EtchedBorder(0,Color.white,new Color(134, 134, 134));
        titledBorder6 = new TitledBorder(border6,GuiUtils.getString("TX_SETUPDLG_HTTPPROXY") );
        border8 = new EtchedBorder(0,Color.white,new Color(142, 142, 142));
        titledBorder9 = new TitledBorder(border8,GuiUtils.getString("TX_SETUPDLG_EXEPTIONS") );
        titledBorder4 = new TitledBorder(new EtchedBorder(0,Color.white,new Color(134, 134, 134)),GuiUtils.getString("TX_SETUPDLG_EMAILLIST") );
        panel1.setLayout(borderLayout1);
        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new Dimension(10, 40));
        okButt.setText( GuiUtils.getString("BT_OK") );
        // Each anonymous listener only forwards to a named handler, so the handlers can also be
        // called directly, as jbInit does with the proxy checkboxes.
        okButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                okButt_actionPerformed( e );
            }
        } );
        cancelButt.setText( GuiUtils.getString("BT_CANCEL") );
        cancelButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                cancelButt_actionPerformed( e );
            }
        } );
        // With a null layout each child must be given explicit bounds through setBounds, or it is
        // not shown.
        jPanel5.setLayout(null);
        jPanel6.setLayout(null);
        jPanel3.setBorder(titledBorder1);
        jPanel3.setBounds(new Rectangle(9, 10, 623, 270));
        jPanel3.setLayout(null);
        authRB.setText( GuiUtils.getString("TX_SETUPDLG_AUTH") );
        authRB.setBounds(new Rectangle(15, 21, 119, 25));
        authRB.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                authRB_actionPerformed( e );
            }
        } );
        cryptRB.setText( GuiUtils.getString("BT_SETUPDLG_ENCRYPT") );
        cryptRB.setBounds(new Rectangle(140, 21, 98, 25));
        cryptRB.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                cryptRB_actionPerformed( e );
            }
        } );
        jScrollPane1.setBounds(new Rectangle(12, 48, 483, 212));
        editButt.setText( GuiUtils.getString("BT_SETUPDLG_EDIT") );
        editButt.setBounds(new Rectangle(503, 48, 106, 27));
        editButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                editButt_actionPerformed( e );
            }
        } );
        defaultCertButt.setText( GuiUtils.getString("BT_SETUPDLG_DEFAULTCERT") );
        defaultCertButt.setBounds(new Rectangle(503, 83, 106, 27));
        defaultCertButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                defaultCertButt_actionPerformed( e );
            }
        } );
        importButt.setText( GuiUtils.getString("BT_SETUPDLG_IMPORTCERT") );
        importButt.setBounds(new Rectangle(503, 119, 106, 27));
        importButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                importButt_actionPerformed( e );
            }
        } );
        exportButt.setText( GuiUtils.getString("BT_SETUPDLG_EXPORTCERT") );
        exportButt.setBounds(new Rectangle(503, 154, 106, 27));
        exportButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                exportButt_actionPerformed( e );
            }
        } );
        requestCertButt.setText( GuiUtils.getString("BT_SETUPDLG_CAREQ") );
        requestCertButt.setBounds(new Rectangle(9, 284, 180, 27));
        requestCertButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                requestCertButt_actionPerformed( e );
            }
        } );
        deleteButt.setText( GuiUtils.getString("BT_SETUPDLG_DELETE") );
        deleteButt.setBounds(new Rectangle(503, 190, 106, 27));
        deleteButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                deleteButt_actionPerformed( e );
            }
        } );
        jPanel4.setBorder(titledBorder2);
        jPanel4.setBounds(new Rectangle(8, 9, 305, 119));
        jPanel4.setLayout(null);
        proxyCheck.setText( GuiUtils.getString("BX_SETUPDLG_USEHTTPSPROXY") );
        proxyCheck.setBounds(new Rectangle(14, 21, 280, 25));
        proxyCheck.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                proxyCheck_actionPerformed( e );
            }
        } );
        proxyAddressTF.setBounds(new Rectangle(67, 49, 205, 21));
        jLabel2.setText( GuiUtils.getString("TX_SETUPDLG_PORT") );
        jLabel2.setBounds(new Rectangle(16, 81, 41, 17));
        proxyPortTF.setBounds(new Rectangle(67, 77, 59, 21));
        jPanel7.setBorder(titledBorder3);
        jPanel7.setBounds(new Rectangle(8, 224, 628, 56));
        jPanel7.setLayout(null);
        repAddressTF.setBounds(new Rectangle(68, 23, 232, 21));
        jLabel4.setText( GuiUtils.getString("TX_SETUPDLG_PORT") );
        jLabel4.setBounds(new Rectangle(309, 27, 44, 17));
        repPortTF.setBounds(new Rectangle(355, 23, 66, 21));
        repAddressClientTF.setBounds(new Rectangle(14, 34, 535, 21));
        repAddressClientTF.setEditable(false);
        jPanel10.setBorder(titledBorder6);
        jPanel10.setToolTipText("");
        jPanel10.setBounds(new Rectangle(331, 9, 305, 119));
        jPanel10.setLayout(null);
        proxyHTTPCheck.setText( GuiUtils.getString("TX_SETUPDLG_USERHTTPPROXY") );
        proxyHTTPCheck.setBounds(new Rectangle(19, 21, 275, 25));
        proxyHTTPCheck.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                proxyHTTPCheck_actionPerformed( e );
            }
        } );
        jLabel8.setText( GuiUtils.getString("TX_SETUPDLG_ADDRESS") );
        jLabel8.setBounds(new Rectangle(19, 53, 61, 17));
        proxyAddressHTTPTF.setBounds(new Rectangle(80, 49, 190, 21));
        jLabel9.setText( GuiUtils.getString("TX_SETUPDLG_PORT") );

        jLabel9.setBounds(new Rectangle(19, 81, 41, 17));
        proxyPortHTTPTF.setToolTipText("");
        proxyPortHTTPTF.setBounds(new Rectangle(80, 77, 57, 21));
        jLabel10.setText( GuiUtils.getString("TX_SETUPDLG_PROXYSERVERAUTH") );

        jLabel10.setBounds(new Rectangle(16, 109, 269, 17));
        // The proxy authentication labels and fields below are hidden, but they keep their bounds
        // and are still populated and read.
        jLabel10.setVisible(false);
        userNameHTTPSTF.setBounds(new Rectangle(140, 133, 132, 21));
        userNameHTTPSTF.setVisible(false);
        jLabel11.setToolTipText("");
        jLabel11.setText( GuiUtils.getString("TX_SETUPDLG_PROXYPASSW") );

        jLabel11.setBounds(new Rectangle(16, 165, 112, 17));
        jLabel11.setVisible(false);
        userPasswHTTPSTF.setBounds(new Rectangle(140, 161, 132, 21));
        userPasswHTTPSTF.setVisible(false);
        jLabel12.setToolTipText("");
        jLabel12.setText( GuiUtils.getString("TX_SETUPDLG_PROXYLOGIN") );

        jLabel12.setBounds(new Rectangle(16, 137, 122, 17));
        jLabel12.setVisible(false);
        jPanel11.setLayout(null);
        jLabel13.setText( GuiUtils.getString("TX_SETUPDLG_PROXYSERVERAUTH") );

        jLabel13.setBounds(new Rectangle(19, 109, 263, 17));
        jLabel13.setVisible(false);
        jLabel14.setText( GuiUtils.getString("TX_SETUPDLG_PROXYLOGIN") );

        jLabel14.setBounds(new Rectangle(19, 137, 124, 17));
        jLabel14.setVisible(false);
        jLabel15.setText( GuiUtils.getString("TX_SETUPDLG_PROXYPASSW") );

        jLabel15.setBounds(new Rectangle(19, 165, 119, 17));
        jLabel15.setVisible(false);
        userNameHTTPTF.setBounds(new Rectangle(141, 133, 130, 21));
        userNameHTTPTF.setVisible(false);
        userPasswHTTPTF.setBounds(new Rectangle(141, 161, 130, 21));
        userPasswHTTPTF.setVisible(false);
        jLabel16.setText( GuiUtils.getString("TX_SETUPDLG_REPADDRESS") );

        jLabel16.setBounds(new Rectangle(14, 12, 186, 17));
        jLabel17.setText( GuiUtils.getString("TX_SETUPDLG_ATTACHFOLDER") );

        jLabel17.setBounds(new Rectangle(14, 67, 305, 17));
        saveAttachFolderTF.setBounds(new Rectangle(14, 89, 288, 21));
        updateCenterAfterLoginCheck.setText( GuiUtils.getString("TX_SETUPDLG_UPDATEAFTERLOGIN") );

        updateCenterAfterLoginCheck.setToolTipText("");
        updateCenterAfterLoginCheck.setBounds(new Rectangle(14, 249, 317, 25));
        jLabel1.setText( GuiUtils.getString("TX_SETUPDLG_ADDRESS") );

        jLabel1.setBounds(new Rectangle(16, 53, 54, 17));
        jPanel9.setBorder(titledBorder9);
        jPanel9.setBounds(new Rectangle(8, 147, 628, 56));
        jPanel9.setLayout(null);
        jLabel18.setText( GuiUtils.getString("TX_SETUPDLG_SERVERLIST") );

        jLabel18.setBounds(new Rectangle(15, 26, 118, 19));
        proxyExServerListTF.setBounds(new Rectangle(140, 24, 454, 21));
        jLabel3.setText( GuiUtils.getString("TX_SETUPDLG_ADDRESS") );

        jLabel3.setBounds(new Rectangle(15, 26, 55, 17));
        htmlButton.setText("HTML");
        htmlButton.setBounds(new Rectangle(14, 144, 73, 25));
        xmlButton.setText("XML");
        xmlButton.setBounds(new Rectangle(98, 144, 83, 25));
        jLabel19.setText( GuiUtils.getString("TX_SETUPDLG_SYSTEMPARCELVIEWTYPE") );

        jLabel19.setBounds(new Rectangle(14, 119, 440, 24));
        updateIntervalCB.setBounds(new Rectangle(312, 213, 103, 27));
        autoUpdateCenterCB.setText( GuiUtils.getString("TX_SETUPDLG_AUTOUPDATECENTER") );

        autoUpdateCenterCB.setBounds(new Rectangle(14, 217, 289, 23));
        // Enables the interval combo only while the box is ticked. When the stored interval was
        // "0" the combo has no selection (index -1), so ticking the box selects the first entry
        // and getUpdateCenterInterval returns 1 instead of 0.
        autoUpdateCenterCB.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                updateIntervalCB.setEnabled( autoUpdateCenterCB.isSelected() );
                if( updateIntervalCB.getSelectedIndex() < 0 ) {
                    updateIntervalCB.setSelectedIndex( 0 );
                }
            }
        } );
        approveDeliveryReceiptCB.setText( GuiUtils.getString("TX_SETUPDLG_APPROVEDELIVERYRECEIPT") );

        approveDeliveryReceiptCB.setBounds(new Rectangle(14, 282, 378, 22));
        smtpPanel.setLayout(null);
        dbStorePanel.setLayout(null);
        jLabel5.setText( GuiUtils.getString("TX_SETUPDLG_SMTPSERVER") );

        jLabel5.setBounds(new Rectangle(14, 12, 303, 18));
        smtpServerTF.setBounds(new Rectangle(14, 37, 280, 21));
        jPanel1.setBorder(titledBorder4);
        jPanel1.setBounds(new Rectangle(14, 75, 619, 228));
        jPanel1.setLayout(null);
        emailPane.setBounds(new Rectangle(12, 23, 469, 194));
        // Edit, delete and default start disabled and are enabled by valueChanged once an email
        // row is selected; add is always available.
        deleteEmailButt.setEnabled(false);
        deleteEmailButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                deleteEmailButt_actionPerformed( e );
            }
        } );
        deleteEmailButt.setBounds(new Rectangle(493, 130, 106, 27));
        deleteEmailButt.setText( GuiUtils.getString("BT_SETUPDLG_DELETEEMAIL"));
        editEmailButt.setEnabled(false);
        editEmailButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                editEmailButt_actionPerformed( e );
            }
        } );
        editEmailButt.setBounds(new Rectangle(493, 23, 106, 27));
        editEmailButt.setText( GuiUtils.getString("BT_SETUPDLG_EDITEMAIL"));
        defaultEmailButt.setEnabled(false);
        defaultEmailButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                defaultEmailButt_actionPerformed( e );
            }
        } );
        defaultEmailButt.setBounds(new Rectangle(493, 58, 106, 27));
        defaultEmailButt.setText( GuiUtils.getString("BT_SETUPDLG_DEFAULTEMAIL"));
        addEmailButt.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                addEmailButt_actionPerformed( e );
            }
        } );
        addEmailButt.setBounds(new Rectangle(493, 94, 106, 27));
        addEmailButt.setText( GuiUtils.getString("BT_SETUPDLG_ADDEMAIL"));
        jLabel6.setText( GuiUtils.getString("TX_SETUPDLG_DBTYPE"));
        jLabel6.setBounds(new Rectangle(16, 9, 294, 28));
        dbTypeCB.setBounds(new Rectangle(16, 43, 250, 26));
        jLabel7.setBounds(new Rectangle(16, 75, 247, 28));
        jLabel7.setText( GuiUtils.getString("TX_SETUPDLG_SERVERADDRESS"));
        serverAddressTF.setBounds(new Rectangle(16, 108, 248, 24));
        // Only keys typed by the user reach the change listener; the setText calls in jbInit fire
        // no key events, so loading the stored values does not count as a change.
        serverAddressTF.addKeyListener( aDBStoreCardFieldListener );
        jLabel20.setText( GuiUtils.getString("TX_SETUPDLG_SERVERPORT"));
        jLabel20.setBounds(new Rectangle(272, 75, 247, 28));
        serverPortTF.setBounds(new Rectangle(269, 108, 68, 24));
        serverPortTF.addKeyListener( aDBStoreCardFieldListener );
        jLabel21.setText( GuiUtils.getString("TX_SETUPDLG_DBNAME"));
        jLabel21.setBounds(new Rectangle(16, 136, 247, 28));
        dbNameTF.setBounds(new Rectangle(16, 169, 248, 24));
        dbNameTF.addKeyListener( aDBStoreCardFieldListener );
        dbUserTF.setBounds(new Rectangle(16, 232, 113, 24));
        dbUserTF.addKeyListener( aDBStoreCardFieldListener );
        jLabel22.setBounds(new Rectangle(16, 199, 126, 28));
        jLabel22.setText( GuiUtils.getString("TX_SETUPDLG_DBUSER"));
        jLabel23.setText( GuiUtils.getString("TX_SETUPDLG_DBPASSWORD"));
        jLabel23.setBounds(new Rectangle(147, 199, 127, 28));
        dbPasswordTF.setBounds(new Rectangle(147, 232, 117, 24));
        dbPasswordTF.addKeyListener( aDBStoreCardFieldListener );
        connTestBT.setText( GuiUtils.getString("TX_SETUPDLG_DBTEST"));
        connTestBT.setBounds(new Rectangle(16, 277, 146, 27));
        connTestBT.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e ) {
                connTestBT_actionPerformed( e );
            }
        } );
        jPanel8.setBounds(new Rectangle(9, 167, 475, 37));
        jPanel8.setLayout(flowLayout1);
        jLabel24.setText( GuiUtils.getString("TX_SETUPDLG_MAXLOCKLENGTH"));
        flowLayout1.setAlignment(FlowLayout.LEFT);
        // removeLockTF sits in a FlowLayout panel, so its size comes from this preferred size and
        // not from setBounds.
        removeLockTF.setPreferredSize(new Dimension(30, 27));
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(okButt, null);
        jPanel2.add(cancelButt, null);
        panel1.add(jTabbedPane1,  BorderLayout.CENTER);
        jPanel5.add(jPanel3, null);
        jPanel3.add(authRB, null);
        jPanel3.add(cryptRB, null);
        jPanel3.add(deleteButt, null);
        jPanel3.add(importButt, null);
        jPanel3.add(defaultCertButt, null);
        jPanel3.add(editButt, null);
        jPanel3.add(exportButt, null);
        jPanel3.add(jScrollPane1, null);
        jScrollPane1.getViewport().add(certifTable, null);
        jPanel5.add(requestCertButt, null);
        jPanel6.add(jPanel4, null);
        jPanel4.add(userNameHTTPSTF, null);
        jPanel4.add(userPasswHTTPSTF, null);
        jPanel4.add(proxyCheck, null);
        jPanel4.add(proxyAddressTF, null);
        jPanel4.add(jLabel2, null);
        jPanel4.add(proxyPortTF, null);
        jPanel4.add(jLabel10, null);
        jPanel4.add(jLabel12, null);
        jPanel4.add(jLabel11, null);
        jPanel4.add(jLabel1, null);
        jPanel6.add(jPanel9, null);
        jPanel9.add(proxyExServerListTF, null);
        jPanel9.add(jLabel18, null);
        jPanel6.add(jPanel7, null);
        jPanel7.add(repAddressTF, null);
        jPanel7.add(jLabel4, null);
        jPanel7.add(repPortTF, null);
        jPanel7.add(jLabel3, null);
        jPanel6.add(jPanel10, null);
        jPanel10.add(proxyPortHTTPTF, null);
        jPanel10.add(proxyHTTPCheck, null);
        jPanel10.add(userNameHTTPTF, null);

        jPanel10.add(proxyAddressHTTPTF, null);
        jPanel10.add(jLabel8, null);
        jPanel10.add(jLabel9, null);
        jPanel10.add(jLabel13, null);
        jPanel10.add(jLabel14, null);
        jPanel10.add(jLabel15, null);
        jPanel10.add(userPasswHTTPTF, null);

         jPanel4.add(jLabel2, null);
        jPanel11.add(jLabel16, null);
        jPanel11.add(approveDeliveryReceiptCB, null);
        jPanel11.add(repAddressClientTF, null);
        jPanel11.add(updateCenterAfterLoginCheck, null);
        jPanel11.add(autoUpdateCenterCB, null);
        jPanel11.add(updateIntervalCB, null);
        jPanel11.add(jPanel8, null);
        jPanel8.add(jLabel24, null);
        jPanel8.add(removeLockTF, null);
        jPanel11.add(jLabel17, null);
        jPanel11.add(saveAttachFolderTF, null);
        jPanel11.add(htmlButton, null);
        jPanel11.add(xmlButton, null);
        jPanel11.add(jLabel19, null);
        // The group makes the HTML and XML choices mutually exclusive.
        viewTypeButtonGroup.add( htmlButton );
        viewTypeButtonGroup.add( xmlButton );
        // In DB-only mode REPClient is not asked, so XML ends up selected.
        if( !bDBOnly && aREPClient.getSystemParcelViewType().equals( "html" ) ) {
            htmlButton.setSelected( true );
        }
        else {
            xmlButton.setSelected( true );
        }
        smtpPanel.add(jLabel5, null);
        smtpPanel.add(smtpServerTF, null);
        smtpPanel.add(jPanel1, null);
        jPanel1.add(emailPane, null);
        jPanel1.add(editEmailButt, null);
        jPanel1.add(deleteEmailButt, null);
        jPanel1.add(defaultEmailButt, null);
        jPanel1.add(addEmailButt, null);
        emailPane.getViewport().add(emailTable, null);
        dbStorePanel.add(jLabel6, null);
        dbStorePanel.add(jLabel21, null);
        dbStorePanel.add(dbNameTF, null);
        dbStorePanel.add(serverPortTF, null);
        dbStorePanel.add(jLabel20, null);
        dbStorePanel.add(jLabel7, null);
        dbStorePanel.add(serverAddressTF, null);
        dbStorePanel.add(jLabel22, null);
        dbStorePanel.add(jLabel23, null);
        dbStorePanel.add(dbPasswordTF, null);
        dbStorePanel.add(dbUserTF, null);
        dbStorePanel.add(dbTypeCB, null);
        dbStorePanel.add(connTestBT, null);
        // The order of these add calls sets the tab indices that setEnabledAt and setSelectedIndex
        // use below.
        jTabbedPane1.add(jPanel6, GuiUtils.getString("TX_SETUPDLG_CONNECTTAB"));
        jTabbedPane1.add(jPanel5,  GuiUtils.getString("TX_SETUPDLG_CERTTAB"));
        jTabbedPane1.add(smtpPanel, GuiUtils.getString("TX_SETUPDLG_SMTPTAB"));
        jTabbedPane1.add(dbStorePanel, GuiUtils.getString("TX_SETUPDLG_DBTAB"));
        jTabbedPane1.add(jPanel11, GuiUtils.getString("TX_SETUPDLG_MISCTAB"));


        // Selecting auth programmatically fires no ActionEvent, so no table refresh happens here;
        // loadCertifData later shows the auth list because this button is selected.
        ButtonGroup aButtonGroup = new ButtonGroup();
        aButtonGroup.add(authRB);
        aButtonGroup.add(cryptRB);
        authRB.setSelected(true);

        this.getContentPane().add(panel1,  BorderLayout.CENTER);
        if( !bDBOnly ) {
            // Normal mode: copy every stored setting into its control before the visibility and
            // enabled states are adjusted.
            proxyAddressTF.setText( aREPClient.getProxyServerAddress() );
            proxyPortTF.setText( aREPClient.getProxyServerPort() );
            proxyCheck.setSelected( aREPClient.getUseProxyServer() );
            proxyAddressHTTPTF.setText( aREPClient.getProxyServerAddressHTTP() );
            proxyPortHTTPTF.setText( aREPClient.getProxyServerPortHTTP() );
            proxyHTTPCheck.setSelected( aREPClient.getUseProxyServerHTTP() );
            repAddressTF.setText( aREPClient.getREPServerAddress() );
            repPortTF.setText( aREPClient.getREPServerPort() );
            repAddressClientTF.setText( aREPClient.getREPAddress() );
            proxyExServerListTF.setText( aREPClient.getProxyExceptionServerList() );
            userNameHTTPSTF.setText( aREPClient.getProxyServerUser() );
            userPasswHTTPSTF.setText( aREPClient.getProxyServerPassword() );
            userNameHTTPTF.setText( aREPClient.getProxyServerUserHTTP() );
            userPasswHTTPTF.setText( aREPClient.getProxyServerPasswordHTTP() );
            saveAttachFolderTF.setText( aREPClient.getSaveAttachFolder() );
            updateCenterAfterLoginCheck.setSelected( aREPClient.getUpdateCenterAfterLogin() );
            String updateInterval = aREPClient.getUpdateCenterInterval();
            // A stored interval of "0" leaves the box unticked and the combo disabled.
            autoUpdateCenterCB.setSelected( !updateInterval.equals( "0" ) );
            updateIntervalCB.setEnabled( autoUpdateCenterCB.isSelected() );
            // The stored code minus one becomes the index; for example "2" selects index 1 and "0"
            // gives -1, which clears the selection. Text that is not a number throws
            // NumberFormatException out of jbInit.
            updateIntervalCB.setSelectedIndex( Integer.valueOf( updateInterval ).intValue() - 1 );
            removeLockTF.setText( aREPClient.getRemoveLockTime() );
            approveDeliveryReceiptCB.setSelected( aREPClient.getApproveDeliveryReceipt() );
            // Passing null is enough because both handlers ignore the event; they only make the
            // field enabled states match the loaded checkbox values.
            proxyCheck_actionPerformed( null );
            proxyHTTPCheck_actionPerformed( null );
            // Certificate buttons stay disabled until valueChanged sees a selected row.
            editButt.setEnabled( false );
            defaultCertButt.setEnabled( false );
            exportButt.setEnabled( false );
            deleteButt.setEnabled( false );
            // The tables are configured and listened to before any data is put in.
            createCertifTable();
            createEmailAddressTable();
            smtpServerTF.setText( aREPClient.getSMTPServerAddress() );
            emailTableModel.setData( EmailAddressInfo.loadEmailAddressData( this ) );
            // Runs after authRB is selected, so the first refresh shows the authentication
            // certificates.
            loadCertifData();

            // Setup DB connection properties
            String[] parsedProps = DBConnection.getParsedDBProperties( dbProperties );
            // parsedProps holds the type index, server address, port and database name in that
            // order. The item listener is attached only after this selection, so the initial
            // setSelectedIndex is not recorded as a user change.
            dbTypeCB.setSelectedIndex( Integer.valueOf( parsedProps[0] ) );
            dbTypeCB.addItemListener( aDBStoreCardFieldListener );
            serverAddressTF.setText( parsedProps[1] );
            serverPortTF.setText( parsedProps[2] );
            dbNameTF.setText( parsedProps[3] );
            // User and password come straight from the raw properties, not from the parsed URL.
            dbUserTF.setText( (String)dbProperties.get( "user" ) );
            dbPasswordTF.setText( (String)dbProperties.get( "password" ) );

            // prepare setup for non-privileged users
            if( AccessManager.getInstance().getLoggedUser() != null && !AccessManager.getInstance().getLoggedUser().isPrivileged() ) {
                jTabbedPane1.setSelectedIndex( 0 );
                jTabbedPane1.setEnabledAt( 1, false );
                proxyAddressTF.setEnabled( false );
                proxyPortTF.setEnabled( false );
                userNameHTTPSTF.setEnabled( false );
                userPasswHTTPSTF.setEnabled( false );
                proxyAddressHTTPTF.setEnabled( false );
                proxyPortHTTPTF.setEnabled( false );
                userNameHTTPTF.setEnabled( false );
                userPasswHTTPTF.setEnabled( false );
                repAddressTF.setEnabled( false );
                repPortTF.setEnabled( false );
                proxyCheck.setEnabled( false );
                proxyHTTPCheck.setEnabled( false );
            }
        }
        else {
            // DB-only mode: disable every tab except the database one (index 3) and switch to it.
            jTabbedPane1.setEnabledAt( 0, false );
            jTabbedPane1.setEnabledAt( 1, false );
            jTabbedPane1.setEnabledAt( 2, false );
            jTabbedPane1.setEnabledAt( 4, false );
            jTabbedPane1.setSelectedIndex( 3 );
        }
    }

    /**
     * Validates the input, optionally confirms a database change, snapshots the controls into
     * fields, stores the email list and closes the dialog with bCanceled set to false.
     */
    void okButt_actionPerformed( ActionEvent e )
    {
        // Every early return below leaves the dialog open and the result canceled until OK is
        // accepted.
        // get valid 'remove lock time' value
        if( !bDBOnly ) {
            try {
                // For example "abc" throws NumberFormatException from valueOf, and "0" or "-5" are
                // turned into the same exception, so both show the message.
                removeLockTime = Integer.valueOf( removeLockTF.getText() ).intValue();
                if( removeLockTime < 1 )
                    throw new NumberFormatException();
            }
            catch( NumberFormatException ex ) {
                GuiUtils.message( this, GuiUtils.getString( "TX_SETUPDLG_MAXLOCKLENGTHMUSTBENUMBER" ) );
                return;
            }
        }

        // if any DB field was changed and the connection test succeeds, ask for confirmation
        try {
            // wasAnyChange is true only after the user typed into a database field or changed the
            // type. testDBConnection also writes url, user and password into dbProperties as a
            // side effect, and any exception it throws, such as a missing driver class, keeps the
            // dialog open.
            if( aDBStoreCardFieldListener.wasAnyChange() && testDBConnection() ) {
                if( !bDBOnly ) {
                    // Only in normal mode; any answer other than 0 keeps the dialog open, and in
                    // DB-only mode a successful test is accepted without a question.
                    int ret_code = GuiUtils.showQuestionWithCancel( this, GuiUtils.getString( "TX_SETUPDLG_DBSETTINGSCHANGED" ) );
                    if( 0 != ret_code )
                        return;
                }
            }
        }
        catch( Exception ex ) {
            GuiUtils.error( this, ex, GuiUtils.getString( "TX_SETUPDLG_CONNFAILED" ) );
            return;
        }

        // From here on nothing can fail, so the fields are filled only for an accepted OK.
        proxyServer = proxyAddressTF.getText();
        proxyPort = proxyPortTF.getText();
        bUseProxyServer = proxyCheck.isSelected();
        proxyServerUser = userNameHTTPSTF.getText();
        // getPassword returns a char array, which is copied into a String for the getter.
        proxyPortPassword = new String( userPasswHTTPSTF.getPassword() );
        proxyServerUserHTTP = userNameHTTPTF.getText();
        proxyPortPasswordHTTP = new String( userPasswHTTPTF.getPassword() );
        proxyServerHTTP = proxyAddressHTTPTF.getText();
        proxyPortHTTP = proxyPortHTTPTF.getText();
        bUseProxyServerHTTP = proxyHTTPCheck.isSelected();
        bUpdateCenterAfterLogin = updateCenterAfterLoginCheck.isSelected();
        proxyExServerList = proxyExServerListTF.getText();
        repServer = repAddressTF.getText();
        repPort = repPortTF.getText();
        saveAttachFolder = saveAttachFolderTF.getText();
        systemParcelViewType = xmlButton.isSelected() ? "xml" : "html" ;
        smtpServer = smtpServerTF.getText();
        if( !bDBOnly ) {
            // The email table exists only in normal mode. storeEmailData catches its own failures,
            // so a failed store is reported but the dialog still closes as accepted.
            storeEmailData();
        }
        // Must be set before the dialog is hidden.
        bCanceled = false;
        setVisible( false );
        dispose();
    }

    /**
     * Discards the edits in the controls; dbProperties may still hold values written by an earlier
     * connection test.
     */
    void cancelButt_actionPerformed( ActionEvent e )
    {
        bCanceled = true;
        setVisible( false );
        dispose();
    }

    //MouseListener
    public void mouseClicked( MouseEvent e )
    {
        // Only a left double-click counts; it selects the clicked row and opens the same editor
        // the Edit button opens for that table.
        if( (e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton( e ) ) {
            if( e.getSource() == certifTable ) {
                int row = certifTable.rowAtPoint( e.getPoint() );
                certifTable.setRowSelectionInterval( row, row );
                editButt_actionPerformed( null );
                return;
            }
            else if( e.getSource() == emailTable ) {
                int row = emailTable.rowAtPoint( e.getPoint() );
                emailTable.setRowSelectionInterval( row, row );
                editEmailButt_actionPerformed( null );
                return;
            }
        }
    }

    /**
     * The remaining MouseListener methods are required by the interface and do nothing.
     */
    public void mousePressed( MouseEvent e )
    {
    }

    public void mouseReleased( MouseEvent e )
    {
    }

    public void mouseEntered( MouseEvent e )
    {
    }

    public void mouseExited( MouseEvent e )
    {
    }

    //ListSelectionListener
    public void valueChanged( ListSelectionEvent e )
    {
        // Ignores the intermediate events sent while a selection is still being dragged and reacts
        // only to the final state.
        if (e.getValueIsAdjusting())
            return;
        ListSelectionModel lsm = (ListSelectionModel)e.getSource();
        if( lsm == certifTable.getSelectionModel() ) {
            // Disabled first, then enabled again below only when the selected row qualifies.
            defaultCertButt.setEnabled( false );
            if( lsm.isSelectionEmpty() ) {
                editButt.setEnabled( false );
                exportButt.setEnabled( false );
                deleteButt.setEnabled( false );
            }
            else {
                editButt.setEnabled( true );
                int selIndex = lsm.getMinSelectionIndex();
                // With single selection the minimum index is the selected row.
                if( selIndex != -1 ) { // select button 'default cert.' if user selected User-certificate
                    CertifInfo aCertifInfo = (CertifInfo)certifTableModel.get( selIndex );
                    if( aCertifInfo.getCertInfo().bUserCertificate ) {
                        // But if cert. is self-signed, it's CA-cert, not user-cert
                        if( !aCertifInfo.getCertInfo().isSelfSigned ) {
                            defaultCertButt.setEnabled( true );
                        }
                    }
                }
                // Export and delete apply to any selected certificate, whether user or CA.
                exportButt.setEnabled( true );
                deleteButt.setEnabled( true );
            }
        }
        else if( lsm == emailTable.getSelectionModel() ) {
            // All three email buttons follow the selection together.
            if( lsm.isSelectionEmpty() ) {
                editEmailButt.setEnabled( false );
                defaultEmailButt.setEnabled( false );
                deleteEmailButt.setEnabled( false );
            }
            else {
                editEmailButt.setEnabled( true );
                defaultEmailButt.setEnabled( true );
                deleteEmailButt.setEnabled( true );
            }
        }
    }

    void createCertifTable()
    {
        // Single selection mode is what lets the handlers treat getSelectedRow and
        // getMinSelectionIndex as the one chosen row.
        GuiUtils.setJTable( certifTable, certifTableModel );
        certifTableModel.setupTable( certifTable );
        certifTable.getSelectionModel().addListSelectionListener( this );
        certifTable.addMouseListener( this );
        certifTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    }

    void createEmailAddressTable()
    {
        GuiUtils.setJTable( emailTable, emailTableModel );
        emailTableModel.setupTable( emailTable );
        emailTable.getSelectionModel().addListSelectionListener( this );
        emailTable.addMouseListener( this );
        emailTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    }


    /**
     * Passing false only swaps in the cached list of the chosen container, without parsing the
     * PKCS#12 data again.
     */
    void authRB_actionPerformed( ActionEvent e )
    {
        updateCertifTable( false );
    }

    void cryptRB_actionPerformed(ActionEvent e)
    {
        updateCertifTable( false );
    }

    private void loadCertifData()
    {
        try {
            // Id 1 fetches the authentication container and id 2 the encryption one. A null result
            // is replaced by an empty container of type "A" or "E", so later code always has an
            // object to fill.
            authClientCertif = CrtManager.getInstance().getClientCertif( 1 );
            encryptClientCertif = CrtManager.getInstance().getClientCertif( 2 );
            if( authClientCertif == null )
                authClientCertif =  new ClientCertif( "A" );
            if( encryptClientCertif == null )
                encryptClientCertif = new ClientCertif( "E" );
            // Parses both containers and shows the one matching the selected radio button.
            updateCertifTable( true );
        }
        catch( DBException ex ) {
            // A database error leaves the tables empty and the dialog usable.
            GuiUtils.error( this, ex, GuiUtils.getString("MSG_SETUPDLG_SETUPNOTLOADED") );
        }
    }

    /**
     * Replaces the whole rp_tEmailAdd table with the rows currently in the email table, in one
     * transaction.
     */
    private void storeEmailData()
    {
        ArrayList emailData = emailTableModel.getData();
        DBConnection conn = new DBConnection();
        DBStatement sm = DBStatementFactory.makeInstance();
        try {
            // Takes a connection from DBConnection; commit and abort below act on it, and
            // releaseConnection in finally gives it back.
            conn.grantConnection();
            // delete all stored addresses
            sm.setType( DBStatement.DELETE );
            // The DELETE has no WHERE clause, so every stored address is removed before the
            // inserts.
            sm.addTable( "rp_tEmailAdd" );
            sm.executeUpdate( conn );
            // The same statement object is then reconfigured as the INSERT.
            sm.close();

            // insert the current addresses
            sm.setType( DBStatement.INSERT );
            sm.addTable( "rp_tEmailAdd" );
            // Three placeholders, bound in this column order for every row.
            sm.addColumn( "name", "?" );
            sm.addColumn( "email", "?" );
            sm.addColumn( "implicit", "?" );

            for( int i=0; i < emailData.size(); i++ ) {
                EmailAddressInfo emailInfo = (EmailAddressInfo)emailData.get( i );
                // Values are bound in placeholder order: name, email, then the default flag.
                sm.addPreparedValue( emailInfo.name, Types.CHAR );
                sm.addPreparedValue( emailInfo.email, Types.CHAR );
                // The default flag is stored as a SMALLINT, 1 when def is TRUE and 0 otherwise.
                // For example two rows, the first marked default, produce inserts with implicit 1
                // and 0.
                sm.addPreparedValue( new Short( (short)(emailInfo.def.equals( Boolean.TRUE ) ? 1 : 0) ), Types.SMALLINT );
                sm.executeUpdate( conn );
                // Clearing the bound values lets the next row bind from the first placeholder
                // again.
                sm.clearPreparedValues();
            }
            // The delete and all inserts become visible together only here.
            conn.commit();
        }
        catch( Exception e ) {
            try {
                // Rolls back the delete as well, so a failed insert leaves the old list in the
                // table; a failing abort is ignored.
                conn.abort();
            }
            catch( Exception ex ) {
            }
            e.printStackTrace();
            // The cause is wrapped in a DBException for GuiUtils.error.
            GuiUtils.error( this, new DBException( e ), GuiUtils.getString("MSG_SETUPDLG_CANTSTOREEMAILS") );
        }
        finally {
            try {
                // Runs on both success and failure; errors while closing or releasing are ignored.
                if( sm != null )
                    sm.close();
                conn.releaseConnection();
            }
            catch( Exception ex ) {
            }
        }
    }

    /**
     * True unless OK was accepted.
     */
    public boolean bCanceled()
    {
        return bCanceled;
    }

    /**
     * The getters below return the values captured on OK, or the initial null/true values if OK
     * was never accepted.
     */
    public String getProxyServer()
    {
        return proxyServer;
    }

    public String getProxyPort()
    {
        return proxyPort;
    }
    public String getProxyServerUser()
    {
        return proxyServerUser;
    }

    public String getProxyServerPassword()
    {
        return proxyPortPassword;
    }
    public boolean bUseProxyServer()
    {
        return bUseProxyServer;
    }

    public boolean bUpdateCenterAfterLogin()
    {
        return bUpdateCenterAfterLogin;
    }

    public String getProxyServerUserHTTP()
    {
        return proxyServerUserHTTP;
    }

    public String getProxyServerPasswordHTTP()
    {
        return proxyPortPasswordHTTP;
    }

    public String getProxyServerHTTP()
    {
        return proxyServerHTTP;
    }

    public String getProxyPortHTTP()
    {
        return proxyPortHTTP;
    }

    public boolean bUseProxyServerHTTP()
    {
        return bUseProxyServerHTTP;
    }

    public String getProxyExceptionServerList()
    {
        return proxyExServerList;
    }

    public String getREPServer()
    {
        return repServer;
    }

    public String getREPPort()
    {
        return repPort;
    }

    public String getSaveAttachFolder()
    {
        return saveAttachFolder;
    }

    public String getSystemParcelViewType()
    {
        return systemParcelViewType;
    }

    /**
     * Reads the checkbox directly instead of a snapshot field, so it reflects the last state even
     * after Cancel.
     */
    public boolean isAutoUpdateCenter()
    {
        return autoUpdateCenterCB.isSelected();
    }

    /**
     * Index plus one gives the interval code, for example index 2 gives 3; with no selection
     * (index -1) it returns 0.
     */
    public int getUpdateCenterInterval()
    {
        return updateIntervalCB.getSelectedIndex() + 1;
    }

    /**
     * A value of at least 1 after an accepted OK, otherwise 0.
     */
    public int getRemoveLockTime()
    {
        return removeLockTime;
    }

    public boolean isApproveDeliveryReceipt()
    {
        return approveDeliveryReceiptCB.isSelected();
    }

    public String getSMTPServerAddress()
    {
        return smtpServer;
    }

    public String getUserEmailAddress()
    {
        return userEmailAddress;
    }

    void requestCertButt_actionPerformed( ActionEvent e )
    {
        // Hands both containers to the wizard for the request, then rebuilds the table once
        // setVisible returns, so anything the wizard changed shows up.
        InstallWizardDlg dlg = new InstallWizardDlg( this, InstallWizardDlg.TYPE_WIZARD_REPBOX_REQUEST, AccessManager.getInstance().getLoggedUser() );
        dlg.setREPBoxForRequest( authClientCertif, encryptClientCertif );
        dlg.setVisible( true );
        updateCertifTable( true );
    }

    void editButt_actionPerformed(ActionEvent e)
    {
        // Nothing happens when no row is selected.
        int selRow = certifTable.getSelectedRow();
        if( selRow == -1 )
            return;
        // Shows details of the selected certificate only; the result is not read back.
        CertifInfoDlg dlg = new CertifInfoDlg( this );
        dlg.setData( (CertifInfo)certifTableModel.get( selRow ) );
        dlg.setVisible( true );
    }

    void defaultCertButt_actionPerformed(ActionEvent e)
    {
        int selRow = certifTable.getSelectedRow();
        if( selRow == -1 )
            return;
        // The selected certificate's serial number is stored in decimal text form as
        // defaultCertifID.
        BigInteger certSerNumber = ((CertifInfo)certifTableModel.get( selRow )).getCertInfo().serialNumber;
        if( authRB.isSelected() && (authClientCertif != null) ) {
            // Acts as a toggle: with no default set, the selected certificate becomes the default;
            // with any default set, the default is cleared, even if another row is selected. For
            // example with default "1234", pressing on a different row sets it to null rather than
            // switching.
            if( authClientCertif.defaultCertifID == null ) {
                authClientCertif.defaultCertifID = certSerNumber.toString();
            }
            else {
                authClientCertif.defaultCertifID = null;
            }
            // Tells the model which serial to mark as default.
            certifTableModel.setDefaultCertSerialNumber( authClientCertif.defaultCertifID );
        }
        else if( cryptRB.isSelected() && (encryptClientCertif != null) ) {
            if( encryptClientCertif.defaultCertifID == null ) {
                encryptClientCertif.defaultCertifID = certSerNumber.toString();
            }
            else {
                encryptClientCertif.defaultCertifID = null;
            }
            certifTableModel.setDefaultCertSerialNumber( encryptClientCertif.defaultCertifID );
         }
        // Selects the row again so it stays highlighted after the model change.
        certifTable.setRowSelectionInterval( selRow, selRow );
    }

    void importButt_actionPerformed(ActionEvent e)
    {
        // On cancel nothing changes.
        CertifImportDlg dlg = new CertifImportDlg( this );
        dlg.setVisible( true );
        if( dlg.getIsCanceled() )
            return;
        // Ensures both containers exist, so the import target chosen by the radio button is never
        // null.
        if( authClientCertif == null ) {
            authClientCertif = new ClientCertif();
            authClientCertif.type = "A";
        }
        if( encryptClientCertif == null ) {
            encryptClientCertif = new ClientCertif();
            encryptClientCertif.type = "E";
        }
        try {
            // Either certificate files are added to the selected container, protected with the
            // logged user's passphrase, or a PKCS#12 file is imported using the passphrase typed
            // in the dialog.
            if( dlg.getInsertCertificates() ) {
                CrtManager.addCertificatesToPCKS12(
                    authRB.isSelected() ? authClientCertif : encryptClientCertif,
                    dlg.getCertifFilePaths(), AccessManager.getInstance().getLoggedUser().decryptedPassphrase );
            }
            else {
                CrtManager.importCertificatesFromPCKS12ToStore(
                    authRB.isSelected() ? authClientCertif : encryptClientCertif,
                    dlg.getPKCS12FilePath(), dlg.getPassphrase() );
            }
        }
        catch( Exception ex ) {
            ex.printStackTrace();
            GuiUtils.error( this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTIMPORTCERT") );
            return;
        }
        // Reparses both containers only after a successful import.
        updateCertifTable( true );
    }

    void exportButt_actionPerformed(ActionEvent e)
    {
        int selRow = certifTable.getSelectedRow();
        if( selRow == -1 )
            return;
        // Captured before the dialog opens, because the export dialog does not know which row is
        // selected.
        BigInteger certSerialNumber = ((CertifInfo)certifTableModel.get( selRow )).getCertInfo().serialNumber;
        CertifExportDlg dlg = new CertifExportDlg( this );
        dlg.setVisible( true );
        if( dlg.getIsCanceled() )
            return;
        try {
            boolean bAuth = authRB.isSelected();
            // DER writes the single selected certificate to a file. PKCS12_SELECTED_CHAIN writes a
            // new store built from that certificate, with the final argument set to true. Any
            // other export type does nothing.
            switch( dlg.getExportType() ) {
                case CertifExportDlg.EXPORT_TYPE_DER: {
                    AccessManager.saveCertFromPCKS12ToFile(
                        bAuth ? authClientCertif : encryptClientCertif,
                        certSerialNumber, new File( dlg.getPKCS12OrCertFilePath() ) );
                    break;
                }
                case CertifExportDlg.EXPORT_TYPE_PKCS12_SELECTED_CHAIN: {
                    CrtManager.exportCertificatesFromPCKS12ToNewStore(
                        bAuth ? authClientCertif : encryptClientCertif,
                        dlg.getPKCS12OrCertFilePath(), dlg.getPassphrase(), certSerialNumber, true );
                    break;
                }
            }
        }
        catch( Exception ex ) {
            GuiUtils.error( this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTEXPORTCERT") );
        }
    }

    void deleteButt_actionPerformed(ActionEvent e)
    {
        int selRow = certifTable.getSelectedRow();
        if( selRow == -1 )
            return;
        // Any answer other than 0 cancels the delete.
        int ret = GuiUtils.showQuestionWithCancel( this, GuiUtils.getString("MSG_SETUPDLG_DELETECERT") );
        if( 0 != ret )
            return;
        // The certificate is removed by its private key friendly name from the container that
        // matches the selected radio button.
        CertifInfo aCertifInfo = (CertifInfo)certifTableModel.get( selRow );
        CertInfo aCertInfo = aCertifInfo.getCertInfo();

        String decryptedPassphrase = AccessManager.getInstance().getLoggedUser().decryptedPassphrase;
        try {
            if( authRB.isSelected() && (authClientCertif != null) ) {
                CrtManager.removeCertificatesFromPCKS12( authClientCertif, decryptedPassphrase, aCertInfo.privateKeyFriendlyName );
            }
            else if( cryptRB.isSelected() && (encryptClientCertif != null) ) {
                CrtManager.removeCertificatesFromPCKS12( encryptClientCertif, decryptedPassphrase, aCertInfo.privateKeyFriendlyName );
            }
        }
        catch( Exception ex ) {
            GuiUtils.error( this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTDELETECERT") );
            return;
        }
        // The table is rebuilt by reparsing only after the delete succeeded.
        updateCertifTable( true );
    }

    /**
     * With bParsePKCS12 true, both caches are cleared and rebuilt from the container bodies; with
     * false only the cached list is swapped. Either way the table ends up showing the list for the
     * selected radio button, together with that container's default serial.
     */
    private void updateCertifTable( boolean bParsePKCS12 )
    {
        ArrayList certInfoArr = null;
        if( bParsePKCS12 ) {
            // Both caches are emptied first so a container without a body ends up with an empty
            // list.
            if( !authClientCertifArr.isEmpty() )
                authClientCertifArr.clear();
            if( !encryptClientCertifArr.isEmpty() )
                encryptClientCertifArr.clear();
            try {
                // Parsing may take a while, so the wait cursor is shown and the finally block
                // always restores it.
                showWaitCursor();
                // Only containers that hold a body are parsed; a new empty container keeps an
                // empty list.
                if( (authClientCertif != null) && (authClientCertif.body != null) ) {
                    certInfoArr = AccessManager.getInstance().parseRepBoxPCKS12( authClientCertif, bShowAllCerts );
                    for( int i=0; i<certInfoArr.size(); i++ ) {
                        authClientCertifArr.add( new CertifInfo( (CertInfo)certInfoArr.get( i ) ) );
                    }
                }
                if( (encryptClientCertif != null) && (encryptClientCertif.body != null) ) {
                    certInfoArr = AccessManager.getInstance().parseRepBoxPCKS12( encryptClientCertif, bShowAllCerts );
                    for( int i=0; i<certInfoArr.size(); i++ ) {
                        encryptClientCertifArr.add( new CertifInfo( (CertInfo)certInfoArr.get( i ) ) );
                    }
                }
            }
            catch( Exception ex ) {
                GuiUtils.error( this, ex, GuiUtils.getString("MSG_SETUPDLG_CANTSHOWCERT") );
                // On a parse error the table is left as it was, and the caches may hold only the
                // rows parsed before the failure.
                return;
            }
            finally {
                endWaitCursor();
            }
        }
        // If neither radio button is selected the table keeps its previous data.
        if( authRB.isSelected() ) {
            certifTableModel.setData( authClientCertifArr );
            if( authClientCertif != null )
                certifTableModel.setDefaultCertSerialNumber( authClientCertif.defaultCertifID );
        }
        else if( cryptRB.isSelected() ) {
            certifTableModel.setData( encryptClientCertifArr );
            if( encryptClientCertif != null )
                certifTableModel.setDefaultCertSerialNumber( encryptClientCertif.defaultCertifID );
        }
    }

    /**
     * The certificate containers with their current defaultCertifID after any import, delete or
     * default change made in this dialog.
     */
    public ClientCertif getAuthClientCertif()
    {
        return authClientCertif;
    }
    public ClientCertif getEncryptClientCertif()
    {
        return encryptClientCertif;
    }

    /**
     * The proxy address, port and credential fields are enabled exactly when the matching checkbox
     * is ticked; jbInit calls both handlers with null to sync them to the loaded values.
     */
    void proxyCheck_actionPerformed( ActionEvent e )
    {
        proxyAddressTF.setEnabled( proxyCheck.isSelected() );
        proxyPortTF.setEnabled( proxyCheck.isSelected() );
        userNameHTTPSTF.setEnabled( proxyCheck.isSelected() );
        userPasswHTTPSTF.setEnabled( proxyCheck.isSelected() );
    }

    void proxyHTTPCheck_actionPerformed( ActionEvent e )
    {
        proxyAddressHTTPTF.setEnabled( proxyHTTPCheck.isSelected() );
        proxyPortHTTPTF.setEnabled( proxyHTTPCheck.isSelected() );
        userNameHTTPTF.setEnabled( proxyHTTPCheck.isSelected() );
        userPasswHTTPTF.setEnabled( proxyHTTPCheck.isSelected() );
    }

    /**
     * Sets the cursor on this dialog only; updateCertifTable pairs it with endWaitCursor in a
     * finally block.
     */
    public void showWaitCursor()
    {
        setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
    }

    public void endWaitCursor()
    {
        setCursor( Cursor.getDefaultCursor() );
    }


    void deleteEmailButt_actionPerformed( ActionEvent e )
    {
        // Removes the row only from the table model; the database is rewritten when OK is
        // accepted.
        int selRow = emailTable.getSelectedRow();
        if( selRow == -1 )
            return;
        emailTableModel.removeData( selRow );
    }

    void editEmailButt_actionPerformed( ActionEvent e )
    {
        int selRow = emailTable.getSelectedRow();
        if( selRow == -1 )
            return;
        EmailAddressInfo emailInfo = (EmailAddressInfo)emailTableModel.get( selRow );
        // The editor starts from the row's name, email and default flag.
        EmailAddressInfoDlg dlg = new EmailAddressInfoDlg( this, emailInfo.name, emailInfo.email, emailInfo.def );
        dlg.setVisible( true );
        if( !dlg.getWasCanceled() ) {
            // Replaces the row in place: remove, insert the edited entry at the same index,
            // refresh, and select it again, so the list order is kept.
            emailTableModel.removeData( selRow );
            emailTableModel.getData().add( selRow, dlg.getEmailAddressInfo() );
            emailTableModel.fireTableDataChanged();
            emailTable.setRowSelectionInterval( selRow, selRow );
        }
    }

    void defaultEmailButt_actionPerformed( ActionEvent e )
    {
        int selRow = emailTable.getSelectedRow();
        if( selRow == -1 )
            return;
        EmailAddressInfo emailInfo = (EmailAddressInfo)emailTableModel.get( selRow );
        // Flips only the selected row's flag; other rows keep theirs, so several rows can be
        // marked default at once.
        emailInfo.def = new Boolean( !emailInfo.def.booleanValue() );
        emailTableModel.fireTableDataChanged();
        emailTable.setRowSelectionInterval( selRow, selRow );
    }

    void addEmailButt_actionPerformed( ActionEvent e )
    {
        EmailAddressInfoDlg dlg = new EmailAddressInfoDlg( this );
        dlg.setVisible( true );
        if( !dlg.getWasCanceled() ) {
            // New entries are added to the model and stored only on OK.
            emailTableModel.addData( dlg.getEmailAddressInfo() );
        }
    }

    void connTestBT_actionPerformed( ActionEvent e )
    {
        try {
            // A false result and a thrown exception both show the connection-failed text; the
            // exception path also shows the error details.
            if( testDBConnection() ) {
                GuiUtils.message( this, GuiUtils.getString( "TX_SETUPDLG_CONNOK" ) );
            }
            else {
                GuiUtils.message( this, GuiUtils.getString( "TX_SETUPDLG_CONNFAILED" ) );
            }
        }
        catch( Exception ex ) {
            GuiUtils.error( this, ex, GuiUtils.getString( "TX_SETUPDLG_CONNFAILED" ) );
        }
    }

    boolean testDBConnection() throws Exception
    {
        // Builds the JDBC URL from the selected type index, address, port and database name, and
        // writes url, user and password into dbProperties before trying to connect. The properties
        // therefore hold the tested values even when the connection fails.
        DBConnection conn = new DBConnection();
        int dbType = dbTypeCB.getSelectedIndex();
        String connURL = DBConnection.getConnUrl( dbType, serverAddressTF.getText(),
                                                  serverPortTF.getText(), dbNameTF.getText() );
        dbProperties.put( "url", connURL );
        dbProperties.put( "user", dbUserTF.getText() );
        dbProperties.put( "password", dbPasswordTF.getText() );
        // Loads the driver class named for this type index, so the JDBC driver is registered
        // before connecting; an unknown class throws ClassNotFoundException to the caller.
        Class.forName( DBConnection.getDriverClassName( dbType ) );
        // Returns grantConnection's result for the entered URL and credentials.
        return conn.grantConnection( connURL, dbUserTF.getText(), dbPasswordTF.getText() );
    }

    public Properties getDBProperties()
    {
        return dbProperties;
    }

    /**
     * Monitors changes in DB-store card controls
     */
    static class DBStoreCardFieldListener extends KeyAdapter implements ItemListener
    {
        /**
         * Once set it is never cleared, so any typed key or item change during the dialog's life
         * counts, even if the value ends up the same as before.
         */
        private boolean bChanged;
        private final SetupClientDlg owner;

        DBStoreCardFieldListener( SetupClientDlg owner )
        {
            this.owner = owner;
            bChanged = false;
        }

        /**
         * Covers every text field on the database tab, since each one registers this listener for
         * key events.
         */
        public void keyTyped( KeyEvent e )
        {
            bChanged = true;
        }

        /**
         * Registered on dbTypeCB only after the stored type is selected; a change of selection
         * fires this for both the deselected and the selected item, which is harmless here.
         */
        public void itemStateChanged( ItemEvent e )
        {
            bChanged = true;
        }

        /**
         * Read by okButt_actionPerformed to decide whether the connection must be tested before
         * the dialog closes.
         */
        public boolean wasAnyChange()
        {
            return bChanged;
        }
    }
}
