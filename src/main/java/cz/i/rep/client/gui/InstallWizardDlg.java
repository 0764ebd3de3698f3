/*
 * A modal, multi-page Swing wizard that collects user, box-name and organisation data and then
 * generates certificate request files. It runs either as a full first installation with a login
 * name and password, or as a standalone user or box request. One CertRequestInfo object, rqi,
 * gathers everything: on Next, fetchValues checks the current page and copies its fields into rqi,
 * the Next handler picks the next level from installType and the three bGenerate flags, and
 * setLevelTitle shows the matching card and calls setValues to refill that page from rqi. Reaching
 * the export level makes setValues fire the Next handler again, whose fetchValues starts a
 * CertRequestTask and does not advance. A one-second Swing timer then polls the task, shows its
 * progress and moves the wizard to the info, finished or failure page. The flags, isOneRequest and
 * bPDFStored decide which pages appear, when closing or cancelling ends the whole JVM, and whether
 * Finish still writes the PDF.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.gui.print.PrintUtils;
import cz.i.rep.client.utils.CertRequestInfo;
import cz.i.rep.client.utils.CertRequestTask;
import cz.i.rep.common.UsrCln;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Wizard for the first installation and for creating certificate requests.
 */
public class InstallWizardDlg extends JDialog {
	
	/**
	 * Wizard modes passed to the constructors. Each mode picks the dialog title, the first level,
	 * which request flags stay on, and whether cancelling ends the application.
	 */
	public static final int TYPE_WIZARD_ALL = 1;
	public static final int TYPE_WIZARD_USER_REQUEST = 2;
	public static final int TYPE_WIZARD_REPBOX_REQUEST = 3;
    
	/**
	 * Page identifiers kept in levelIndex. Their numeric order is not the order the pages are
	 * shown in: the full flow goes PRIV_USER, REP_NAME, USER_CERT_OPTION, ORG_INFO, CERT_REQ_BOX,
	 * CERT_REQ_USER, EXPORT_REQ, as coded in the Next and Previous handlers. setLevelTitle maps
	 * each value to a card name.
	 */
	static final int LEVEL_PRIV_USER = 0;
	static final int LEVEL_REP_NAME = 1;
	static final int LEVEL_ORG_INFO = 2;
	static final int LEVEL_CERT_REQ_BOX = 3;
	static final int LEVEL_CERT_REQ_USER = 4;
	static final int LEVEL_EXPORT_REQ = 5;
	static final int LEVEL_REQ_INFO = 6;
	static final int LEVEL_EXPORT_FAILURE = 7;
    static final int LEVEL_USER_CERT_OPTION = 8;
    static final int LEVEL_ALL_FINISHED = 9;
	
	/**
	 * Root panel: the page title label is on top, the card stack is in the centre and the button
	 * strip is at the bottom, all wired up at the end of jbInit.
	 */
	JPanel panel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton nextButt = new JButton();
	JButton prevButt = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	/**
	 * Holds one card per level, registered under the string names that setLevelTitle passes to
	 * CardLayout.show, so a card name changed in one place must be changed in the other.
	 */
	JPanel cardPanel = new JPanel();
	CardLayout cardLayout1 = new CardLayout();
	JButton endButt = new JButton();
	JLabel levelNameLabel = new JLabel();
	JPanel privigUserPanel = new JPanel();
	JPanel repNamePanel = new JPanel();
	JPanel orgInfoPanel = new JPanel();
	JPanel certRequestBoxPanel = new JPanel();
	JPanel certRequestUserPanel = new JPanel();
	JPanel requestInfoPanel = new JPanel();
	JLabel jLabel1 = new JLabel();
	CertJTextField userNameTF = new CertJTextField();
	JLabel jLabel3 = new JLabel();
	CertJTextField loginNameTF = new CertJTextField();
	JLabel jLabel4 = new JLabel();
	JPasswordField passwordTF = new JPasswordField();
	JLabel jLabel5 = new JLabel();
	JPasswordField password2TF = new JPasswordField();
	JLabel jLabel7 = new JLabel();
	CertJTextField repNameTF = new CertJTextField();
	JLabel repNameLabel = new JLabel();
	JLabel jLabel9 = new JLabel();
	CertJTextField orgNameTF = new CertJTextField();
	JLabel jLabel10 = new JLabel();
	CertJTextField orgIDNumTF = new CertJTextField();
	CertJTextField orgIDNumExtTF = new CertJTextField();
	JLabel jLabel11 = new JLabel();
	CertJTextField orgUnitTF = new CertJTextField();
	/**
	 * Box-request page copies of the organisation and box-name fields; they are filled from rqi in
	 * setValues and read back in fetchValues.
	 */
	CertJTextField orgNameReqTF = new CertJTextField();
	CertJTextField orgIDNumReqTF = new CertJTextField();
	CertJTextField orgIDNumExtReqTF = new CertJTextField();
	CertJTextField orgUnitReqTF = new CertJTextField();
	CertJTextField repNameReqTF = new CertJTextField();
	JLabel jLabel16 = new JLabel();
	JLabel jLabel17 = new JLabel();
	CertJTextField stateUserTF = new CertJTextField();
	JLabel jLabel18 = new JLabel();
	CertJTextField orgIDNumUserTF = new CertJTextField();
	CertJTextField orgIDNumExtUserTF = new CertJTextField();
	JLabel jLabel19 = new JLabel();
	CertJTextField orgNameUserTF = new CertJTextField();
	JLabel certInfoTA0 = new JLabel();
	CertJTextField orgUnitUserTF = new CertJTextField();
	JLabel certInfoTA1 = new JLabel();
	CertJTextField empNameTF = new CertJTextField();
	JLabel certInfoTA2 = new JLabel();
	CertJTextField empEmailTF = new CertJTextField();
	JLabel certInfoTA3 = new JLabel();
	CertJTextField empFunctionTF = new CertJTextField();
	/**
	 * Path of the user request file; it is required only while bGenerateReqUser is set, and its
	 * enabled state follows that flag after the certificate-option page.
	 */
	JTextField userCertFileTF = new JTextField();
	JLabel certInfoTA5 = new JLabel();
	JButton selectFileUserCertButt = new JButton();
	JLabel certInfoTA4 = new JLabel();
	JLabel certInfoTA6 = new JLabel();
	JLabel certInfoTA7 = new JLabel();
	JTextField authCertFileTF = new JTextField();
	JTextField encryptCertFileTF = new JTextField();
	JButton authCertBoxFileButt = new JButton();
	JButton encryptCertFileButt = new JButton();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel22 = new JLabel();
	JLabel jLabel23 = new JLabel();
	JLabel jLabel24 = new JLabel();
	JLabel jLabel25 = new JLabel();
	JLabel jLabel252 = new JLabel();
	JLabel jLabel253 = new JLabel();
	JLabel jLabel254 = new JLabel();
    JLabel jLabel255 = new JLabel();
	JPanel exportPanel = new JPanel();
	JLabel jLabel26 = new JLabel();
	JLabel jLabel27 = new JLabel();
	JLabel jLabel28 = new JLabel();
	CertJTextField empNumTF = new CertJTextField();
	JLabel jLabel29 = new JLabel();
	/**
	 * Shows the latest task message while the timer polls, then the final generated message once
	 * the task reports done.
	 */
	JLabel progressReqLabel = new JLabel();
	JPanel exportFailurePanel = new JPanel();
	JLabel jLabel33 = new JLabel();
	/**
	 * Runs from 0 to 100 (set at the end of jbInit) and is fed straight from
	 * CertRequestTask.getCurrent on each timer tick.
	 */
	JProgressBar certReqProgressBar = new JProgressBar();
	JButton printRequestsButt = new JButton();
	JButton printPDFButt = new JButton();
	JPanel certUserCertOptionPanel = new JPanel();
	JLabel jLabel30 = new JLabel();
	/**
	 * Ticked means the certificate is already owned, so the matching bGenerate flag is set to the
	 * opposite of the tick when leaving that page.
	 */
	JCheckBox ownsAuthCertCheck = new JCheckBox();
	JCheckBox ownsEncryptCertCheck = new JCheckBox();
	JCheckBox ownsSignCertCheck = new JCheckBox();
	JPanel allFinishedPanel = new JPanel();
	JLabel jLabel31 = new JLabel();
	JLabel jLabel32 = new JLabel();
	JLabel jLabel34 = new JLabel();
	JLabel jLabel35 = new JLabel();
	JLabel orgIDExtAst = new JLabel("");
	JLabel orgIDExtUserAst = new JLabel("");
	JLabel orgIDExtReqAst = new JLabel("");
	JLabel jLabelFootnote = new JLabel();
	JLabel jLabelFootnote2 = new JLabel();
	JLabel jLabelUserFootnote = new JLabel();
	JLabel jLabelReqFootnote = new JLabel();
	
	/**
	 * Created on the first file-button click and reused after that, so the default name given at
	 * creation is the only one it ever receives.
	 */
	SmartFileChooser aJFileChooser = null;
	
	/**
	 * The single request-info object that all pages read from and write to; it is handed to
	 * CertRequestTask and to the print helpers.
	 */
	final CertRequestInfo rqi = new CertRequestInfo();
	/**
	 * Both are set only while a generation run is active; the timer's completion branch stops the
	 * timer and clears both references.
	 */
	CertRequestTask certRequestTask = null;
	Timer timer = null;
	/**
	 * installType is fixed by the constructor, while levelIndex is the page shown now and changes
	 * in the button handlers and the timer.
	 */
	int installType = TYPE_WIZARD_ALL;
	int levelIndex = LEVEL_PRIV_USER;
	Component parentFrm = null;
	/**
	 * Which requests to produce: user (sign) request, box authentication request and box
	 * encryption request. The full wizard sets them on the certificate-option page, and the
	 * request-only modes clear the unneeded ones in jbInitRest.
	 */
	boolean bGenerateReqUser = true;
	boolean bGenerateReqBoxAuth = true;
	boolean bGenerateReqBoxEncrypt = true;
    /**
     * True when exactly one request will be produced. It picks the export page title in the
     * request-only modes and, when set, keeps a window close from ending the JVM.
     */
    boolean isOneRequest = false;
    /**
     * Becomes true only when the PDF button saves successfully; until then, Finish in the full
     * wizard writes the PDF request itself.
     */
    boolean bPDFStored = false;
    JLabel jLabel36 = new JLabel();
    /**
     * One list shared by the three key-length boxes; each JComboBox wraps it in its own model, so
     * their selections stay independent. createCertReqTask casts the selected items to String and
     * parses them as integers.
     */
    Vector keyLengths = new Vector(CrtManager.getCertKeyLengths());
    JComboBox signKeyLengthCB = new JComboBox(keyLengths);
    JLabel jLabel37 = new JLabel();
    CertJTextField stateTF = new CertJTextField();
    JLabel certInfoTA8 = new JLabel();
    JLabel jLabel110 = new JLabel();
    JLabel jLabel111 = new JLabel();
    JLabel jLabel112 = new JLabel();
    JPanel jPanel1 = new JPanel();
    JLabel jLabel38 = new JLabel();
    JLabel jLabel39 = new JLabel();
    JComboBox encryptKeyLengthCB = new JComboBox(keyLengths);
    JComboBox authKeyLengthCB = new JComboBox(keyLengths);
    JLabel jLabel310 = new JLabel();
    JLabel jLabel311 = new JLabel();
    JLabel jLabel12 = new JLabel();
    JLabel jLabel13 = new JLabel();
    JLabel jLabel14 = new JLabel();
    private JPanel jPanel3 = new JPanel();
    JLabel jLabel15 = new JLabel();
    JLabel jLabel40 = new JLabel();
    
	/**
	 * Builds the dialog for a frame owner. usrClnForRequest may be null; when given, it seeds the
	 * request's user record and employee name so the user page opens filled in.
	 */
	public InstallWizardDlg(JFrame parentFrm, int installType, /* nullable */  UsrCln usrClnForRequest) {
		// Title resource chosen by mode: full installation, user request, or any other value (the
		// box request).
		super(parentFrm, GuiUtils.getString(installType == TYPE_WIZARD_ALL ?
                                            "WT_INSTALL_WIZARD_DLG" :
                                            installType == TYPE_WIZARD_USER_REQUEST ?
                                            "WT_INSTALL_WIZARD_DLG2" : "WT_INSTALL_WIZARD_DLG3"), true);
        // In user-request mode exactly one request is made from the start; the full wizard
        // recomputes this on the certificate-option page.
        this.isOneRequest = (installType == TYPE_WIZARD_USER_REQUEST);
		
		this.parentFrm = parentFrm;
		this.installType = installType;
		//preset some certificate informations (otherwise we should type it by hand)
		if(usrClnForRequest != null) {
			rqi.userCln = usrClnForRequest;
			rqi.empName = usrClnForRequest.fullName;
		}
		// jbInit must run first because jbInitRest ends in setLevelTitle, which shows a card by
		// name. Failures are only printed, so the dialog can still open with an incomplete layout.
		try {
			jbInit();
			jbInitRest();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same set-up as the frame constructor, but for a dialog owner, so the wizard can be opened
	 * from another modal dialog.
	 */
	public InstallWizardDlg(JDialog parentFrm, int installType, /* nullable */ UsrCln usrClnForRequest) {
		super(parentFrm, GuiUtils.getString(installType == TYPE_WIZARD_ALL ?
                                            "WT_INSTALL_WIZARD_DLG" :
                                            installType == TYPE_WIZARD_USER_REQUEST ?
                                            "WT_INSTALL_WIZARD_DLG2" : "WT_INSTALL_WIZARD_DLG3"), true);
        this.isOneRequest = (installType == TYPE_WIZARD_USER_REQUEST);
		
		this.parentFrm = parentFrm;
		this.installType = installType;
		//preset some certificate informations (otherwise we should type it by hand)
		if(usrClnForRequest != null) {
			rqi.userCln = usrClnForRequest;
			rqi.empName = usrClnForRequest.fullName;
		}
		try {
			jbInit();
			jbInitRest();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Chooses the starting page and the request flags for the mode, shows that page, then fixes
	 * the size and centres the dialog.
	 */
	void jbInitRest() {
		// The user-request mode starts on the user page with both box requests off; the
		// box-request mode starts on the box page with the user request off. The full wizard keeps
		// all flags on until the option page.
		if(installType ==  TYPE_WIZARD_ALL) levelIndex = LEVEL_PRIV_USER;
		else if(installType ==  TYPE_WIZARD_USER_REQUEST) {
			levelIndex = LEVEL_CERT_REQ_USER;
			bGenerateReqBoxEncrypt = false;
			bGenerateReqBoxAuth = false;
		}
		else if(installType ==  TYPE_WIZARD_REPBOX_REQUEST) {
			levelIndex = LEVEL_CERT_REQ_BOX;
			bGenerateReqUser = false;
		}
		// Shows the first card and, through setValues, fills and focuses its fields from rqi.
		setLevelTitle();
		
		// The size is fixed because every page uses absolute component bounds that were set for
		// this size.
		setSize(530, 390);
		setResizable(false);

		GuiUtils.centerOnScreen(this);
		GuiUtils.addESCButtonEvent(this);
	}
	
	/**
	 * Sets texts, bounds and listeners for every component, then adds them to their pages and
	 * registers the pages as cards.
	 */
	void jbInit() throws Exception {
		// The window closes whatever happens; the listener only decides whether the JVM goes down
		// as well.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window ends the whole application, unless the run is a one-request
				// run or the box request wizard. In that case the dialog just closes.
				if(!isOneRequest && installType != TYPE_WIZARD_REPBOX_REQUEST) System.exit(0);
			}
		});
		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		nextButt.setText(GuiUtils.getString("BT_INSTALLWIZDLG_NEXT"));
		nextButt.setBackground(GuiUtils.BUTTON_BACKGROUND);
		nextButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				nextButt_actionPerformed(e);
			}
		});
		prevButt.setText(GuiUtils.getString("BT_INSTALLWIZDLG_PREV"));
		// Previous starts disabled because every mode starts on its first page; the handlers turn
		// it back on as the wizard moves forward.
		prevButt.setEnabled(false);
		prevButt.setBackground(GuiUtils.BUTTON_BACKGROUND);
		prevButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				prevButt_actionPerformed(e);
			}
		});
		cardPanel.setLayout(cardLayout1);
		endButt.setText(GuiUtils.getString("BT_INSTALLWIZDLG_CANCEL"));
		endButt.setBackground(GuiUtils.BUTTON_BACKGROUND);
		endButt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				endButt_actionPerformed(e);
			}
		});
		levelNameLabel.setBackground(new Color(58, 108, 171));
		levelNameLabel.setFont(new Font("Sans", Font.BOLD, 20));
		levelNameLabel.setForeground(new Color(255, 232, 118));
		levelNameLabel.setBorder(BorderFactory.createRaisedBevelBorder());
		levelNameLabel.setOpaque(true);
		levelNameLabel.setHorizontalAlignment(SwingConstants.CENTER);
		levelNameLabel.setText(" ?");
		// Pages use null layouts, so each component's position comes only from its setBounds call.
		requestInfoPanel.setLayout(null);
		panel1.setBorder(BorderFactory.createRaisedBevelBorder());
		privigUserPanel.setLayout(null);
		jLabel1.setText(GuiUtils.getString("TX_INSTALLWIZDLG_NAMESURNAME"));
		jLabel1.setBounds(new Rectangle(17, 21, 137, 17));
		userNameTF.setBounds(new Rectangle(146, 18, 190, 21));
		jLabel3.setText(GuiUtils.getString("TX_INSTALLWIZDLG_USENAME"));
		jLabel3.setBounds(new Rectangle(17, 51, 137, 17));
		loginNameTF.setBounds(new Rectangle(145, 49, 104, 21));
		jLabel4.setText(GuiUtils.getString("TX_INSTALLWIZDLG_USERPASSW"));
		jLabel4.setBounds(new Rectangle(17, 81, 137, 17));
		passwordTF.setBounds(new Rectangle(145, 77, 104, 21));
		jLabel5.setText(GuiUtils.getString("TX_INSTALLWIZDLG_CONFIRMPASSW"));
		jLabel5.setBounds(new Rectangle(17, 112, 137, 17));
		password2TF.setBounds(new Rectangle(145, 108, 104, 21));

		jLabel7.setForeground(Color.red);
		jLabel7.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ENTERREPBOXNAME"));
		jLabel7.setBounds(new Rectangle(16, 263, 419, 17));
		
        repNamePanel.setLayout(null);
		repNameTF.setBounds(new Rectangle(35, 37, 249, 21));
		// The REP address tail sits beside the box-name field; createCertReqTask appends this same
		// tail to the stored name.
		repNameLabel.setText(REPClient.getInstance().getREPAddressTail());
		repNameLabel.setBounds(new Rectangle(288, 37, 100, 17));
        
		jLabelFootnote.setBounds(new Rectangle(18, 275, 399, 17));
		jLabelFootnote.setText(GuiUtils.getString("TX_INSTALLWIZDLG_FOOTNOTE"));
		jLabelFootnote2.setBounds(new Rectangle(18, 275, 399, 17));
		jLabelFootnote2.setText(GuiUtils.getString("TX_INSTALLWIZDLG_FOOTNOTE"));
		orgInfoPanel.setLayout(null);
		jLabel9.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGNAME"));
		jLabel9.setBounds(new Rectangle(17, 22, 122, 17));
		orgNameTF.setBounds(new Rectangle(160, 23, 187, 21));
		jLabel10.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGID"));
		jLabel10.setBounds(new Rectangle(17, 57, 115, 17));
		orgIDNumTF.setBounds(new Rectangle(160, 55, 137, 21));
		orgIDNumExtTF.setBounds(new Rectangle(301, 55, 46, 21));
		orgIDExtAst.setBounds(new Rectangle(348, 55, 8, 21));

		jLabel11.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGUNIT"));
		jLabel11.setBounds(new Rectangle(17, 92, 140, 17));
		orgUnitTF.setBounds(new Rectangle(160, 87, 187, 21));
		certRequestBoxPanel.setLayout(null);
		orgNameReqTF.setBounds(new Rectangle(136, 51, 105, 21));
        orgIDNumReqTF.setBounds(new Rectangle(393, 17, 74, 21));
        orgIDNumExtReqTF.setBounds(new Rectangle(469, 17, 33, 21));
        orgIDExtReqAst.setBounds(new Rectangle(503, 17, 8, 21));
		orgIDNumReqTF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					orgIDNumReqTF_actionPerformed(e);
				}
			});
		orgUnitReqTF.setBounds(new Rectangle(393, 51, 109, 21));
		repNameReqTF.setBounds(new Rectangle(197, 86, 143, 21));
		jLabel16.setText(GuiUtils.getString("TX_INSTALLWIZDLG_REPBOXID"));
		jLabel16.setBounds(new Rectangle(17, 89, 178, 17));
		jLabel17.setText(GuiUtils.getString("TX_INSTALLWIZDLG_STATE"));
		jLabel17.setBounds(new Rectangle(17, 17, 48, 17));
		certRequestUserPanel.setLayout(null);
		// The state fields cannot be edited; setValues fills them from rqi.state and
		// rqi.stateUser, and createCertReqTask reads them back.
		stateUserTF.setEditable(false);
		stateUserTF.setBounds(new Rectangle(151, 17, 47, 21));
		jLabel18.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGID"));
		jLabel18.setBounds(new Rectangle(261, 18, 132, 17));
		orgIDNumUserTF.setBounds(new Rectangle(404, 17, 74, 21));
		orgIDNumExtUserTF.setBounds(new Rectangle(480, 17, 33, 21));
        orgIDExtUserAst.setBounds(new Rectangle(514, 17, 8, 21));
        jLabel19.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGNAME"));
		jLabel19.setBounds(new Rectangle(17, 52, 132, 17));
		orgNameUserTF.setBounds(new Rectangle(151, 50, 98, 21));
		certInfoTA0.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGUNIT"));
		certInfoTA0.setBounds(new Rectangle(261, 53, 147, 17));
		orgUnitUserTF.setBounds(new Rectangle(404, 50, 109, 21));
		certInfoTA1.setText(GuiUtils.getString("TX_INSTALLWIZDLG_EMPNUM"));
		certInfoTA1.setBounds(new Rectangle(261, 85, 136, 17));
		empNameTF.setBounds(new Rectangle(151, 84, 98, 21));
		certInfoTA2.setText(GuiUtils.getString("TX_INSTALLWIZDLG_EMPEMAIL"));
		certInfoTA2.setBounds(new Rectangle(17, 116, 133, 17));
		empEmailTF.setBounds(new Rectangle(151, 115, 98, 21));
		certInfoTA3.setText(GuiUtils.getString("TX_INSTALLWIZDLG_EMPFUNC"));
		certInfoTA3.setBounds(new Rectangle(261, 117, 147, 17));
		empFunctionTF.setBounds(new Rectangle(404, 115, 109, 21));
		userCertFileTF.setBounds(new Rectangle(124, 212, 260, 21));
		certInfoTA5.setText(GuiUtils.getString("TX_INSTALLWIZDLG_SIGNCERTREQ"));
		certInfoTA5.setBounds(new Rectangle(17, 182, 240, 17));
		selectFileUserCertButt.setText(GuiUtils.getString("BT_3DOTS"));
		selectFileUserCertButt.setBounds(new Rectangle(467, 210, 28, 27));
		selectFileUserCertButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectFileUserCertButt_actionPerformed(e);
				}
			});
		certInfoTA4.setText(REPClient.getInstance().getREPAddressTail());
		certInfoTA4.setBounds(new Rectangle(341, 88, 145, 17));
		certInfoTA6.setText(GuiUtils.getString("TX_INSTALLWIZDLG_AUTHCERTREQ"));
		certInfoTA6.setBounds(new Rectangle(17, 128, 230, 17));
		certInfoTA7.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ENCRYPTCERTREQ"));
		certInfoTA7.setBounds(new Rectangle(17, 203, 215, 17));
		authCertFileTF.setBounds(new Rectangle(125, 155, 248, 21));
		
		encryptCertFileTF.setBounds(new Rectangle(125, 229, 248, 21));
		encryptCertFileTF.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					encryptCertFileTF_actionPerformed(e);
				}
			});
		authCertBoxFileButt.setText(GuiUtils.getString("BT_3DOTS"));
		authCertBoxFileButt.setBounds(new Rectangle(467, 151, 28, 27));
		authCertBoxFileButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					authCertBoxFileButt_actionPerformed(e);
				}
			});

		encryptCertFileButt.setText(GuiUtils.getString("BT_3DOTS"));
		encryptCertFileButt.setBounds(new Rectangle(467, 226, 28, 27));
		encryptCertFileButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					encryptCertFileButt_actionPerformed(e);
				}
			});
        jLabelReqFootnote.setBounds(new Rectangle(18, 275, 399, 17));
        jLabelReqFootnote.setText(GuiUtils.getString("TX_INSTALLWIZDLG_FOOTNOTE"));
		jLabel2.setBounds(new Rectangle(15, 21, 482, 17));
		jLabel22.setBounds(new Rectangle(15, 55, 451, 17));
		jLabel23.setBounds(new Rectangle(15, 79, 500, 17));
		jLabel24.setBounds(new Rectangle(15, 103, 482, 17));
		jLabel25.setBounds(new Rectangle(15, 137, 482, 17));
		jLabel252.setBounds(new Rectangle(15, 161, 457, 17));
		jLabel253.setBounds(new Rectangle(15, 185, 457, 17));
		jLabel254.setBounds(new Rectangle(15, 209, 457, 17));
        jLabel255.setBounds(new Rectangle(15, 233, 457, 17));
		jLabel26.setText(GuiUtils.getString("TX_INSTALLWIZDLG_3DOTS"));
		jLabel26.setBounds(new Rectangle(16, 9, 453, 17));
		exportPanel.setLayout(null);
		jLabel27.setText(GuiUtils.getString("TX_INSTALLWIZDLG_3DOTS"));
		jLabel27.setBounds(new Rectangle(15, 33, 449, 17));
		jLabel28.setText(GuiUtils.getString("TX_INSTALLWIZDLG_3DOTS"));
		jLabel28.setBounds(new Rectangle(15, 57, 468, 17));
		empNumTF.setBounds(new Rectangle(404, 84, 109, 21));
		jLabel29.setText(GuiUtils.getString("TX_INSTALLWIZDLG_EMPNAME"));
		jLabel29.setBounds(new Rectangle(17, 84, 133, 17));
		progressReqLabel.setForeground(Color.red);
		progressReqLabel.setBounds(new Rectangle(13, 218, 441, 17));
		exportFailurePanel.setLayout(null);
		jLabel33.setText(GuiUtils.getString("TX_INSTALLWIZDLG_REQEXPORTOK"));
		jLabel33.setBounds(new Rectangle(9, 18, 424, 17));
		certReqProgressBar.setBounds(new Rectangle(13, 249, 458, 16));
		printRequestsButt.setText(GuiUtils.getString("BT_INSTALLWIZDLG_PRINTREQ"));
		printRequestsButt.setBounds(new Rectangle(14, 255, 116, 27));
		printRequestsButt.setBackground(GuiUtils.BUTTON_BACKGROUND);
		printRequestsButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					printRequestsButt_actionPerformed(e);
				}
			});
		printPDFButt.setText(GuiUtils.getString("BT_INSTALLWIZDLG_PRINTPDFREQ"));
		printPDFButt.setBounds(new Rectangle(140, 255, 166, 27));
		printPDFButt.setBackground(GuiUtils.BUTTON_BACKGROUND);
		printPDFButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					printPDFButt_actionPerformed(e);
				}
			});
		certUserCertOptionPanel.setLayout(null);
		jLabel30.setText(GuiUtils.getString("TX_INSTALLWIZDLG_SELECTHAVECERT"));
		jLabel30.setBounds(new Rectangle(13, 17, 291, 17));
		ownsAuthCertCheck.setText(GuiUtils.getString("TX_INSTALLWIZDLG_AUTHCERT"));
		ownsAuthCertCheck.setBounds(new Rectangle(34, 45, 142, 25));
		ownsEncryptCertCheck.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ENCRYPTCERT"));
		ownsEncryptCertCheck.setToolTipText("");
		ownsEncryptCertCheck.setBounds(new Rectangle(34, 78, 90, 25));
		ownsSignCertCheck.setText(GuiUtils.getString("TX_INSTALLWIZDLG_SIGNCERT"));
		ownsSignCertCheck.setBounds(new Rectangle(34, 111, 120, 25));
		allFinishedPanel.setLayout(null);
		jLabel31.setText(GuiUtils.getString("TX_INSTALLWIZDLG_TOBECOMPLETED"));
		jLabel31.setBounds(new Rectangle(13, 15, 443, 17));
		// Fixed suffix labels placed next to the request file path fields.
		jLabel32.setText("_sign.req");
		jLabel32.setBounds(new Rectangle(386, 217, 83, 17));
		jLabel34.setText("_auth.req");
		jLabel34.setBounds(new Rectangle(375, 160, 86, 17));
		jLabel35.setText("_encrypt.req");
		jLabel35.setBounds(new Rectangle(375, 234, 93, 17));
        jLabel36.setText(GuiUtils.getString("TX_INSTALLWIZDLG_KEYLENGTH"));
        jLabel36.setBounds(new Rectangle(261, 182, 101, 17));
        signKeyLengthCB.setBounds(new Rectangle(343, 179, 75, 22));
        jLabel37.setToolTipText("");
        jLabel37.setText(GuiUtils.getString("TX_INSTALLWIZDLG_BITS"));
        jLabel37.setBounds(new Rectangle(418, 182, 37, 17));
        stateTF.setBounds(new Rectangle(136, 17, 49, 21));
        stateTF.setEditable(false);
        certInfoTA8.setBounds(new Rectangle(248, 53, 140, 17));
        certInfoTA8.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGUNIT"));
        jLabel110.setBounds(new Rectangle(17, 52, 130, 17));
        jLabel110.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGNAME"));
        jLabel111.setBounds(new Rectangle(248, 18, 124, 17));
        jLabel111.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGID"));
        jLabel112.setBounds(new Rectangle(17, 17, 56, 17));
        jLabel112.setText(GuiUtils.getString("TX_INSTALLWIZDLG_STATE"));
        jLabel38.setBounds(new Rectangle(423, 203, 36, 17));
        jLabel38.setText(GuiUtils.getString("TX_INSTALLWIZDLG_BITS"));
        jLabel39.setBounds(new Rectangle(256, 203, 101, 17));
        jLabel39.setText(GuiUtils.getString("TX_INSTALLWIZDLG_KEYLENGTH"));
        encryptKeyLengthCB.setBounds(new Rectangle(346, 201, 74, 22));
        authKeyLengthCB.setBounds(new Rectangle(346, 124, 74, 22));
        jLabel310.setText(GuiUtils.getString("TX_INSTALLWIZDLG_KEYLENGTH"));
        jLabel310.setBounds(new Rectangle(256, 128, 101, 17));
        jLabel311.setText(GuiUtils.getString("TX_INSTALLWIZDLG_BITS"));
        jLabel311.setBounds(new Rectangle(423, 128, 36, 17));
        jLabel12.setText(GuiUtils.getString("TX_INSTALLWIZDLG_REQ_DEST"));
        jLabel12.setBounds(new Rectangle(17, 215, 147, 17));
        jLabel13.setBounds(new Rectangle(17, 160, 163, 17));
        jLabel13.setText(GuiUtils.getString("TX_INSTALLWIZDLG_REQ_DEST"));
        jLabel14.setText(GuiUtils.getString("TX_INSTALLWIZDLG_REQ_DEST"));
        jLabel14.setBounds(new Rectangle(17, 234, 162, 17));
        jLabel15.setFont(new Font("Dialog", Font.PLAIN, 10));
        jLabel15.setText(GuiUtils.getString("TX_INSTALLWIZDLG_EMAIL_WRN1"));
        jLabel15.setBounds(new Rectangle(17, 137, 534, 12));
        jLabel40.setFont(new Font("Dialog", Font.PLAIN, 10));
        jLabel40.setText(GuiUtils.getString("TX_INSTALLWIZDLG_EMAIL_WRN2"));
        jLabel40.setBounds(new Rectangle(17, 148, 543, 12));
        // Assembly starts here: buttons into the bottom strip, then each page's components, with
        // each page added to cardPanel under the name setLevelTitle uses.
        panel1.add(jPanel2, java.awt.BorderLayout.SOUTH);
		jPanel2.add(prevButt, null);
		jPanel2.add(nextButt, null);
		jPanel2.add(Box.createHorizontalStrut(20));
		jPanel2.add(endButt, null);
		panel1.add(cardPanel, java.awt.BorderLayout.CENTER);
		cardPanel.add(privigUserPanel, "PRIV_USER");
		privigUserPanel.add(userNameTF, null);
		privigUserPanel.add(password2TF, null);
        privigUserPanel.add(jLabel1, null);
		privigUserPanel.add(jLabel3, null);

		privigUserPanel.add(loginNameTF, null);
		privigUserPanel.add(jLabel4, null);
		privigUserPanel.add(passwordTF, null);
		privigUserPanel.add(jLabel5, null);
		privigUserPanel.add(jLabelFootnote2, null);
		cardPanel.add(repNamePanel, "REP_NAME");
		repNamePanel.add(repNameTF, null);
		repNamePanel.add(repNameLabel, null);
		repNamePanel.add(jLabel7, null);
		cardPanel.add(orgInfoPanel,  "ORG_INFO");
		orgInfoPanel.add(orgNameTF, null);
		orgInfoPanel.add(jLabel9, null);
		orgInfoPanel.add(jLabel10, null);
		orgInfoPanel.add(jLabel11, null);
		orgInfoPanel.add(orgIDNumTF, null);
        orgInfoPanel.add(orgIDNumExtTF, null);
        orgInfoPanel.add(orgIDExtAst, null);
		orgInfoPanel.add(orgUnitTF, null);
		orgInfoPanel.add(jLabelFootnote, null);
		cardPanel.add(requestInfoPanel, "REQ_INFO");
		requestInfoPanel.add(jLabel2, null);
		requestInfoPanel.add(jLabel22, null);
		requestInfoPanel.add(jLabel23, null);
		requestInfoPanel.add(jLabel24, null);
		requestInfoPanel.add(jLabel25, null);
		requestInfoPanel.add(jLabel252, null);
		requestInfoPanel.add(jLabel253, null);
		requestInfoPanel.add(jLabel254, null);
        requestInfoPanel.add(jLabel255, null);
		requestInfoPanel.add(printRequestsButt, null);
		requestInfoPanel.add(printPDFButt, null);
		cardPanel.add(certRequestUserPanel,  "CERT_REQ_USER");
		certRequestUserPanel.add(jLabel17, null);
													   
		certRequestUserPanel.add(jLabel19, null);
		certRequestUserPanel.add(certInfoTA2, null);

		certRequestUserPanel.add(jLabel29, null);
		certRequestUserPanel.add(userCertFileTF, null);
		certRequestUserPanel.add(jLabel32, null);
		certRequestUserPanel.add(jLabel12, null);

		certRequestUserPanel.add(certInfoTA5, null);
		certRequestUserPanel.add(jLabel36, null);

		certRequestUserPanel.add(certInfoTA1, null);
		certRequestUserPanel.add(certInfoTA3, null);

		certRequestUserPanel.add(jLabel18, null);
		certRequestUserPanel.add(certInfoTA0, null);
		certRequestUserPanel.add(empFunctionTF, null);
		certRequestUserPanel.add(orgUnitUserTF, null);
		certRequestUserPanel.add(orgIDNumUserTF, null);
        certRequestUserPanel.add(orgIDNumExtUserTF, null);
        certRequestUserPanel.add(orgIDExtUserAst, null);
		certRequestUserPanel.add(empNumTF, null);

		certRequestUserPanel.add(selectFileUserCertButt, null);
		certRequestUserPanel.add(jLabel37, null);
		certRequestUserPanel.add(signKeyLengthCB, null);
		certRequestUserPanel.add(orgNameUserTF, null);
		certRequestUserPanel.add(stateUserTF, null);
		certRequestUserPanel.add(empNameTF, null);
        certRequestUserPanel.add(empEmailTF, null);
        certRequestUserPanel.add(jLabelReqFootnote, null);
        certRequestUserPanel.add(jLabel40, null);
        certRequestUserPanel.add(jLabel15, null);
		
        cardPanel.add(exportPanel,  "EXPORT_REQ");
		exportPanel.add(jLabel26, null);
		exportPanel.add(jLabel27, null);
		exportPanel.add(jLabel28, null);
		exportPanel.add(progressReqLabel, null);
		exportPanel.add(certReqProgressBar, null);
		cardPanel.add(exportFailurePanel,  "EXPORT_FAILURE");
		exportFailurePanel.add(jLabel33, null);
		cardPanel.add(certUserCertOptionPanel,  "USER_CERT_OPTION");
		certUserCertOptionPanel.add(jLabel30, null);
		certUserCertOptionPanel.add(ownsAuthCertCheck, null);
		certUserCertOptionPanel.add(ownsEncryptCertCheck, null);
		certUserCertOptionPanel.add(ownsSignCertCheck, null);
		cardPanel.add(allFinishedPanel,  "ALL_FINISHED");
		allFinishedPanel.add(jLabel31, null);
		cardPanel.add(jPanel1,  "jPanel1");
		cardPanel.add(certRequestBoxPanel,  "CERT_REQ_BOX");
		certRequestBoxPanel.add(jLabel110, null);
		certRequestBoxPanel.add(jLabel112, null);
		certRequestBoxPanel.add(stateTF, null);
		certRequestBoxPanel.add(orgNameReqTF, null);
		certRequestBoxPanel.add(jLabel16, null);
		certRequestBoxPanel.add(repNameReqTF, null);
		certRequestBoxPanel.add(certInfoTA4, null);
		certRequestBoxPanel.add(orgUnitReqTF, null);
		certRequestBoxPanel.add(orgIDNumReqTF, null);
        certRequestBoxPanel.add(orgIDNumExtReqTF, null);
        certRequestBoxPanel.add(orgIDExtReqAst, null);
		certRequestBoxPanel.add(certInfoTA8, null);
		certRequestBoxPanel.add(jLabel111, null);
		certRequestBoxPanel.add(jLabel39, null);
		certRequestBoxPanel.add(authCertFileTF, null);
		certRequestBoxPanel.add(encryptCertFileTF, null);
		certRequestBoxPanel.add(certInfoTA6, null);
		certRequestBoxPanel.add(jLabel13, null);
		certRequestBoxPanel.add(jLabel14, null);
		certRequestBoxPanel.add(certInfoTA7, null);
		certRequestBoxPanel.add(jLabel310, null);
		certRequestBoxPanel.add(authCertBoxFileButt, null);
		certRequestBoxPanel.add(jLabel311, null);
		certRequestBoxPanel.add(encryptKeyLengthCB, null);
		certRequestBoxPanel.add(jLabel38, null);
		certRequestBoxPanel.add(authKeyLengthCB, null);
		certRequestBoxPanel.add(encryptCertFileButt, null);
		certRequestBoxPanel.add(jLabel35, null);
		certRequestBoxPanel.add(jLabel34, null);
		certRequestBoxPanel.add(jLabelUserFootnote, null);
        cardPanel.add(jPanel3,  "jPanel3");
        panel1.add(levelNameLabel, java.awt.BorderLayout.NORTH);
		// Progress bar range matches the 0 to 100 values read from the request task.
		certReqProgressBar.setMinimum(0);
		certReqProgressBar.setMaximum(100);
		certReqProgressBar.setValue(0);
		getContentPane().add(panel1, java.awt.BorderLayout.CENTER);
	}

	/**
	 * Moves back one page. In the full wizard the target depends on the same flags that decided
	 * the forward route, so skipped pages are skipped again going back.
	 */
	void prevButt_actionPerformed(ActionEvent e) {
		if(installType == TYPE_WIZARD_ALL) {
			switch(levelIndex) {
				case LEVEL_REP_NAME:
					levelIndex = LEVEL_PRIV_USER;
					prevButt.setEnabled(false);
					break;
				case LEVEL_ORG_INFO:
					// Going forward, the option page sits between REP_NAME and ORG_INFO, so going
					// back from ORG_INFO returns there.
					levelIndex = LEVEL_USER_CERT_OPTION;
					prevButt.setEnabled(true);
					break;
				case LEVEL_CERT_REQ_BOX:
					levelIndex = LEVEL_ORG_INFO;
					prevButt.setEnabled(true);
					break;
				case LEVEL_CERT_REQ_USER:
					prevButt.setEnabled(true);
					// When neither box request is wanted the box page was skipped going forward,
					// so going back from the user page goes straight to ORG_INFO.
					if(!bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt)
						levelIndex = LEVEL_ORG_INFO;
					else levelIndex = LEVEL_CERT_REQ_BOX;
					break;
				case LEVEL_EXPORT_REQ:
					// Steps back to the last form that was filled in: the user page if a user
					// request is wanted, else the box page, else the option page.
					if(bGenerateReqUser)
						levelIndex = LEVEL_CERT_REQ_USER;
					else {
						if(!bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt)
							levelIndex = LEVEL_USER_CERT_OPTION;
						else levelIndex = LEVEL_CERT_REQ_BOX;
					}
					break;
				case LEVEL_USER_CERT_OPTION:
					levelIndex = LEVEL_REP_NAME;
					prevButt.setEnabled(true);
					break;
			}
		} else {
			// The request-only modes have only a form page and the export page, so going back from
			// export returns to that mode's single form and disables Previous again.
			if(levelIndex == LEVEL_EXPORT_REQ) {
				prevButt.setEnabled(false);
				if(installType == TYPE_WIZARD_USER_REQUEST)
					levelIndex = LEVEL_CERT_REQ_USER;
				else if(installType == TYPE_WIZARD_REPBOX_REQUEST) levelIndex = LEVEL_CERT_REQ_BOX;
			}
		}
		setLevelTitle();
	}

	/**
	 * Moves forward only if fetchValues accepts and stores the current page; after the switch,
	 * setLevelTitle shows the new page and fills it.
	 */
	void nextButt_actionPerformed(ActionEvent e) {
		// Also the way generation starts: at EXPORT_REQ, fetchValues launches the task and returns
		// false, so levelIndex does not change here and the timer moves the page later.
		if(!fetchValues()) return;
		
		if(installType == TYPE_WIZARD_ALL) {
			switch(levelIndex) {
				case LEVEL_PRIV_USER:
					levelIndex = LEVEL_REP_NAME;
					prevButt.setEnabled(true);
					break;
				case LEVEL_REP_NAME:
					levelIndex = LEVEL_USER_CERT_OPTION;
					prevButt.setEnabled(true);
					break;
				case LEVEL_ORG_INFO:
					prevButt.setEnabled(true);
					// With no box request the box page is skipped and the user page follows. The
					// case with no user request either never reaches here, because the option page
					// then jumps straight to export.
					if(!bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt) {
						if(bGenerateReqUser)
							levelIndex = LEVEL_CERT_REQ_USER;
					}
					else levelIndex = LEVEL_CERT_REQ_BOX;
					break;
				case LEVEL_CERT_REQ_BOX:
					prevButt.setEnabled(true);
					if(bGenerateReqUser)
						levelIndex = LEVEL_CERT_REQ_USER;
					else levelIndex = LEVEL_EXPORT_REQ;
					break;
				case LEVEL_CERT_REQ_USER:
					prevButt.setEnabled(true);
					levelIndex = LEVEL_EXPORT_REQ;
					break;
				case LEVEL_EXPORT_REQ:
					nextButt.setText(GuiUtils.getString("BT_INSTALLWIZDLG_FINISH"));
					break;
				case LEVEL_REQ_INFO:
				case LEVEL_ALL_FINISHED:
                    // Finish writes the PDF request with a null folder unless the PDF button
                    // already saved one, so the request data gets stored either way.
                    if(!bPDFStored) {
                        PrintUtils.printPDFRequest(rqi, null);
                    }
					setVisible(false);
					dispose();
					break;
				case LEVEL_EXPORT_FAILURE:
					System.exit(0);
					break;
				case LEVEL_USER_CERT_OPTION:
                    prevButt.setEnabled(true);
                    // When all three certificates are already owned there is nothing to fill in,
                    // so the wizard jumps to export (which, in the full wizard, still creates the
                    // new user) and disables Cancel for that run.
                    if(!bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt && !bGenerateReqUser) {
                        levelIndex = LEVEL_EXPORT_REQ;
                        endButt.setEnabled(false);
                    }
                    else levelIndex = LEVEL_ORG_INFO;
					break;
			}
		} else {
			// Request-only modes: the form page leads to export, and once the task ends, Next on
			// the info or failure page only closes the dialog.
			switch(levelIndex) {
				case LEVEL_CERT_REQ_USER:
				case LEVEL_CERT_REQ_BOX:
					levelIndex = LEVEL_EXPORT_REQ;
					prevButt.setEnabled(true);
					break;
				case LEVEL_REQ_INFO:
				case LEVEL_EXPORT_FAILURE:
					setVisible(false);
					dispose();
					break;
			}
		}
		setLevelTitle();
	}

	/**
	 * Cancel in the full wizard ends the whole application; in the request-only modes it just
	 * closes the dialog.
	 */
	void endButt_actionPerformed(ActionEvent e) {
		if(installType == TYPE_WIZARD_ALL) System.exit(0);
		setVisible(false);
		dispose();
	}

	/**
	 * Sets the title text for levelIndex and shows the matching card; setValues at the end then
	 * fills the page, and on EXPORT_REQ it starts generation.
	 */
	void setLevelTitle() {
		CardLayout cl = ((CardLayout) cardPanel.getLayout());
		switch(levelIndex) {
			case LEVEL_PRIV_USER:
				levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_FIRSTPRIVILEGED"));
				cl.show(cardPanel, "PRIV_USER");
				break;
			case LEVEL_REP_NAME:
				levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_REPBOXID2"));
				cl.show(cardPanel, "REP_NAME");
				break;
			case LEVEL_ORG_INFO:
				levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_ORGINFO"));
				cl.show(cardPanel, "ORG_INFO");
				break;
			case LEVEL_CERT_REQ_BOX:
				levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_REPBOXCERTREQ"));
				cl.show(cardPanel, "CERT_REQ_BOX");
				break;
			case LEVEL_CERT_REQ_USER:
				levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_USERCERTREQ"));
				cl.show(cardPanel, "CERT_REQ_USER");
				break;
			case LEVEL_EXPORT_REQ:
				// The full wizard uses a separate export title when no request is produced at all
				// (all certificates owned). The request-only modes choose by isOneRequest, which
				// holds only in user-request mode there.
				if(installType ==  TYPE_WIZARD_ALL)
					levelNameLabel.setText((!bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt && !bGenerateReqUser) ?
					  GuiUtils.getString("TX_INSTALLWIZDLG_CREATINGCERTREQ2") :
					  GuiUtils.getString("TX_INSTALLWIZDLG_CREATINGCERTREQ"));
				else {
                    if(isOneRequest)
                        levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_CREATINGCERTREQ3"));
                    else levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_CREATINGCERTREQ32"));
                }
				cl.show(cardPanel, "EXPORT_REQ");
				break;
			// Builds the resource key prefix from the requests being made. For example, in the
			// full wizard with a user request and only the box authentication request it becomes
			// TX_INSTALLWIZDLG_USER_BOX, and the first label reads
			// TX_INSTALLWIZDLG_USER_BOX_REQEXPORTED. Both box requests give BOX2, and no box
			// request gives a dash.
			case LEVEL_REQ_INFO: {
				levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_INFORMATION"));
				String resourceBase = "TX_INSTALLWIZDLG_";
				if(installType == TYPE_WIZARD_USER_REQUEST) resourceBase += "USER_-";
				else if(installType == TYPE_WIZARD_REPBOX_REQUEST) resourceBase += "-_BOX2";
				else {
					resourceBase += (bGenerateReqUser ? "USER" : "-");
					resourceBase += "_";
					if(!bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt) resourceBase += "-";
					else {
						if(bGenerateReqBoxAuth && bGenerateReqBoxEncrypt)
							resourceBase += "BOX2";
						else resourceBase += "BOX";
					}
				}
				// Nine info lines, each read from the prefix plus the suffixes REQEXPORTED, then
				// REQEXPORTED2 through REQEXPORTED9, so each prefix combination needs all nine
				// resource keys.
				jLabel2.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED"));
				jLabel22.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED2"));
				jLabel23.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED3"));
				jLabel24.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED4"));
				jLabel25.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED5"));
				jLabel252.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED6"));
				jLabel253.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED7"));
				jLabel254.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED8"));
				jLabel255.setText(GuiUtils.getString(resourceBase + "_REQEXPORTED9"));
				cl.show(cardPanel, "REQ_INFO");
			}break;
			case LEVEL_EXPORT_FAILURE:
				levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_CREATEREQERR"));
				cl.show(cardPanel, "EXPORT_FAILURE");
				break;
            case LEVEL_USER_CERT_OPTION:
                levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_CERTTAB"));
                cl.show(cardPanel, "USER_CERT_OPTION");
                break;
            case LEVEL_ALL_FINISHED:
                levelNameLabel.setText(GuiUtils.getString("TX_INSTALLWIZDLG_FINISHINSTALLTAB"));
                cl.show(cardPanel, "ALL_FINISHED");
                break;
		}
		// Runs after the card switch so that focus requests go to fields that are already visible.
		setValues();
	}
	
	
	/**
	 * Validates the current page and stores its values into the request info.
	 * @return true if the wizard may move on
	 */
	boolean fetchValues() {
		// Each form case checks its fields in a fixed order and stops at the first failure,
		// showing a message and focusing that field. Only when every check passes are the trimmed
		// values copied into rqi.
		switch(levelIndex) {
			case LEVEL_PRIV_USER:
				if(userNameTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_USERNAMENOTEMPTY"));
                    userNameTF.requestFocus();
					return false;
				}
				if(loginNameTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_LOGINNOTEMPTY"));
                    loginNameTF.requestFocus();
					return false;
				}
				// Checks the length of the raw char array, so spaces count, and anything under six
				// characters is refused before the confirmation is compared.
				if(passwordTF.getPassword().length < 6) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_LOGINGREATER"));
                    passwordTF.requestFocus();
					return false;
				}
				if(!new String(passwordTF.getPassword()).equals(new String(password2TF.getPassword()))) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_PASSWNOTCONFIRMED"));
                    passwordTF.requestFocus();
					return false;
				}
				rqi.userName = userNameTF.getText().trim();
				// Writes through rqi.userCln, so that reference has to be set before this page is
				// accepted. The entered name also becomes the employee name shown later on the
				// user page.
				rqi.userCln.userName = rqi.empName = rqi.userName;
				return true;
			case LEVEL_REP_NAME:
				// The name must be non-blank and pass CrtManager's character check for request
				// fields; both failures show the same message.
				if((repNameTF.getText().trim().length() < 1) || !checkChars4CertReq(repNameTF)) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_REPBOXNAMENOTEMPTY"));
                    repNameTF.requestFocus();
					return false;
				}
				rqi.repName = repNameTF.getText().trim();
				rqi.repNameReq = rqi.repName;
				return true;
			case LEVEL_CERT_REQ_BOX:
				if(orgNameReqTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGNAMENOTEMPTY"));
                    orgNameReqTF.requestFocus();
					return false;
				}
				// The organisation ID must be exactly 8 characters after trimming, so for example
				// 1234567 and 123456789 are both refused.
				if(orgIDNumReqTF.getText().trim().length() != 8) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGIDNOTLONGENOUGH"));
                    orgIDNumReqTF.requestFocus();
					return false;
				}
				// The ID extension may be empty or up to three characters after trimming.
				if(orgIDNumExtReqTF.getText().trim().length() > 3) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGIDEXTNOTLONGENOUGH"));
                    orgIDNumExtReqTF.requestFocus();
					return false;
				}
				if(repNameReqTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_REPBOXNAMENOTEMPTY"));
                    repNameReqTF.requestFocus();
					return false;
				}
				// A request file path is required only for the box requests that are switched on.
				if(bGenerateReqBoxAuth && (authCertFileTF.getText().trim().length() < 1)) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_AUTHPATHNOTENTERED"));
                    authCertFileTF.requestFocus();
					return false;
				}
				if(bGenerateReqBoxEncrypt && (encryptCertFileTF.getText().trim().length() < 1)) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ENCRYPTPATHNOTENTERED"));
                    encryptCertFileTF.requestFocus();
					return false;
				}

				// The box page's organisation name and unit are copied to the general, box and
				// user variants alike, so the user page that follows shows the same values.
				rqi.orgIDNum = orgIDNumReqTF.getText().trim();
				rqi.orgIDExtNum = orgIDNumExtReqTF.getText().trim();
				rqi.orgNameReq = orgNameReqTF.getText().trim();
				rqi.orgNameUser = rqi.orgName = rqi.orgNameReq;

				rqi.orgUnitReq = orgUnitReqTF.getText().trim();
				rqi.orgUnitUser = rqi.orgUnit = rqi.orgUnitReq;

				// Both paths are stored even when the matching request is off, so setValues can
				// show them again.
				rqi.authCertFile = authCertFileTF.getText().trim();
				rqi.encryptCertFile = encryptCertFileTF.getText().trim();
				rqi.repNameReq = rqi.repName = repNameReqTF.getText().trim();
				return true;
			case LEVEL_ORG_INFO:
				if(orgNameTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGNAMENOTEMPTY"));
                    orgNameTF.requestFocus();
					return false;
				}
				if(orgIDNumTF.getText().trim().length() != 8) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGIDNOTLONGENOUGH"));
                    orgIDNumTF.requestFocus();
					return false;
				}
				if(orgIDNumExtTF.getText().trim().length() > 3) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGIDEXTNOTLONGENOUGH"));
                    orgIDNumExtTF.requestFocus();
					return false;
				}
				// Fills the shared organisation values that setValues later copies into the box
				// and user pages.
				rqi.orgName = orgNameTF.getText().trim();
				rqi.orgNameReq = rqi.orgNameUser = rqi.orgName;
				rqi.orgIDNum = orgIDNumTF.getText().trim();
				rqi.orgIDExtNum = orgIDNumExtTF.getText().trim();
				rqi.orgUnit = orgUnitTF.getText().trim();
				rqi.orgUnitReq = rqi.orgUnitUser = rqi.orgUnit;
				
				return true;
			case LEVEL_CERT_REQ_USER:
				if(orgNameUserTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGNAMENOTEMPTY"));
					orgNameUserTF.requestFocus();
					return false;
				}
				if(orgIDNumUserTF.getText().trim().length() != 8) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGIDNOTLONGENOUGH"));
					orgIDNumUserTF.requestFocus();
					return false;
				}
				if(orgIDNumExtUserTF.getText().trim().length() > 3) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_ORGIDEXTNOTLONGENOUGH"));
					orgIDNumExtUserTF.requestFocus();
					return false;
				}
				if(empNameTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_EMPNAMENOTEMPTY"));
					empNameTF.requestFocus();
					return false;
				}
				if(empNumTF.getText().trim().length() < 1) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_EMPNUMNOTEMPTY"));
					empNumTF.requestFocus();
					return false;
				}
                // An empty address is allowed. Otherwise it needs exactly one '@'. Examples: a@b
                // has first and last index both 1 and passes; ab gives -1 and fails; a@b@c gives 1
                // and 3 and fails. A blank-only entry fails because it has no '@'.
                int firstAmpIndex = empEmailTF.getText().indexOf('@');
				int lastAmpIndex = empEmailTF.getText().lastIndexOf('@');
                if(!empEmailTF.getText().equals("") && ((firstAmpIndex < 0) || (firstAmpIndex != lastAmpIndex))) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_NOTONEAMPMAIL"));
                    return false;
                }
				// The sign request path is required only when a user request is being made.
				if(bGenerateReqUser && (userCertFileTF.getText().trim().length() < 1)) {
                    GuiUtils.message(this, GuiUtils.getString("MSG_INSTALLWIZDLG_SIGNPATHNOTENTERED"));
					userCertFileTF.requestFocus();
					return false;
				}

				// These values replace the organisation data in every variant, so whichever page
				// was filled in last decides what goes into the requests.
				rqi.orgIDExtNum = orgIDNumExtUserTF.getText().trim();
				rqi.orgIDNum = orgIDNumUserTF.getText().trim();
				rqi.orgNameUser = orgNameUserTF.getText().trim();
				rqi.orgNameReq = rqi.orgName = rqi.orgNameUser;

				rqi.orgUnitUser = orgUnitUserTF.getText().trim();
				rqi.orgUnitReq = rqi.orgUnit = rqi.orgUnitUser;
				
				// The employee name is stored as typed (not trimmed), unlike the other fields on
				// this page.
				rqi.empName = empNameTF.getText();
				rqi.empNum = empNumTF.getText().trim();
				rqi.empFunction = empFunctionTF.getText().trim();
				rqi.empEmail = empEmailTF.getText().trim();
				rqi.userCertFile = userCertFileTF.getText().trim();
				return true;
			// Not a check: this starts generation with the flags for the mode. The full wizard
			// also asks for the new user, the user-request mode asks for the sign request only,
			// and the box mode asks for both box requests.
			case LEVEL_EXPORT_REQ:
				if(installType ==  TYPE_WIZARD_ALL)
					createCertReqTask(true, bGenerateReqUser, bGenerateReqBoxAuth, bGenerateReqBoxEncrypt);
				else {
					if(installType == TYPE_WIZARD_USER_REQUEST)
						createCertReqTask(false, true, false, false);
					else if(installType == TYPE_WIZARD_REPBOX_REQUEST)
						createCertReqTask(false, false, true, true);
				}
				// Returns false so that the Next handler leaves levelIndex unchanged; the timer
				// started in createCertReqTask moves the page when the task ends.
				return false;
			case LEVEL_REQ_INFO:
			case LEVEL_ALL_FINISHED:
				return true;
			case LEVEL_EXPORT_FAILURE:
				// Next must not leave the failure page through this path.
				return false;
            case LEVEL_USER_CERT_OPTION:
                // Each request is wanted exactly when its certificate is not ticked as owned.
                bGenerateReqBoxAuth = !ownsAuthCertCheck.isSelected();
                bGenerateReqBoxEncrypt = !ownsEncryptCertCheck.isSelected();
                bGenerateReqUser = !ownsSignCertCheck.isSelected();
                // True when exactly one flag is set. For example, owning the authentication and
                // sign certificates leaves only the encryption request, so this is true; owning
                // none leaves three requests and makes it false.
                isOneRequest = (bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt && !bGenerateReqUser) ||
                                (!bGenerateReqBoxAuth && bGenerateReqBoxEncrypt && !bGenerateReqUser) ||
                                (!bGenerateReqBoxAuth && !bGenerateReqBoxEncrypt && bGenerateReqUser);
                // Path fields and their browse buttons are enabled only for the requests that will
                // be made, matching the path checks in the form cases.
                userCertFileTF.setEnabled(bGenerateReqUser);
                selectFileUserCertButt.setEnabled(bGenerateReqUser);
                authCertFileTF.setEnabled(bGenerateReqBoxAuth);
                authCertBoxFileButt.setEnabled(bGenerateReqBoxAuth);
                encryptCertFileTF.setEnabled(bGenerateReqBoxEncrypt);
                encryptCertFileButt.setEnabled(bGenerateReqBoxEncrypt);
				return true;
			// Any other level blocks Next.
			default: return false;
		}
	}
	
	
	/**
	 * Fills the current page from the request info.
	 */
	void setValues() {
		// Fills or focuses the fields of the page just shown, taking the values from rqi.
		String extID=null;
		switch(levelIndex) {
			case LEVEL_PRIV_USER:
				userNameTF.requestFocus();
				break;
			case LEVEL_REP_NAME:
				repNameTF.requestFocus();
				break;
			case LEVEL_ORG_INFO:
				orgIDNumTF.setText(rqi.orgIDNum);
				orgIDNumExtTF.setText(rqi.orgIDExtNum);
				
				// A value equal to the TX_MAINFRM_NOVALUE text is treated as unset and not copied
				// into the field. Calling equals here needs rqi.orgName and rqi.orgUnit to be
				// non-null.
				if(!rqi.orgName.equals(GuiUtils.getString("TX_MAINFRM_NOVALUE"))) orgNameTF.setText(rqi.orgName);
				if(!rqi.orgUnit.equals(GuiUtils.getString("TX_MAINFRM_NOVALUE"))) orgUnitTF.setText(rqi.orgUnit);
				orgNameTF.requestFocus();
				break;
			case LEVEL_CERT_REQ_BOX:
				stateTF.setText(rqi.state);
				orgNameReqTF.requestFocus();
				orgNameReqTF.setText(rqi.orgNameReq);
				orgIDNumReqTF.setText(rqi.orgIDNum);
                // The extension typed on the org-info page wins when that field holds text;
                // otherwise the stored rqi value is used.
                extID  = orgIDNumExtTF.getText();
				orgIDNumExtReqTF.setText((extID != null) && !extID.equals("") ? extID : rqi.orgIDExtNum);

				orgUnitReqTF.setText(rqi.orgUnitReq);
				repNameReqTF.setText(rqi.repNameReq);
				authCertFileTF.setText(rqi.authCertFile);
				encryptCertFileTF.setText(rqi.encryptCertFile);
				break;
			case LEVEL_CERT_REQ_USER:
				stateUserTF.setText(rqi.stateUser);

				empNameTF.setText(rqi.empName);

				empNumTF.setText(rqi.empNum);
				empEmailTF.setText(rqi.empEmail);
				empFunctionTF.setText(rqi.empFunction);

				orgNameUserTF.setText(rqi.orgNameUser);
				orgIDNumUserTF.setText(rqi.orgIDNum);
                extID  = orgIDNumExtTF.getText();
                // Same precedence as on the box page: a non-empty org-info extension field beats
                // the stored value.
                orgIDNumExtUserTF.setText((extID != null) && !extID.equals("") ? extID : rqi.orgIDExtNum);
				orgUnitUserTF.setText(rqi.orgUnitUser);
				
				userCertFileTF.setText(rqi.userCertFile);
				orgNameUserTF.requestFocus();
				break;
			case LEVEL_EXPORT_REQ:
				// Showing the export page immediately runs the Next handler, which reaches
				// fetchValues at EXPORT_REQ and starts the request task.
				nextButt_actionPerformed(null);
				// The three status labels are cleared only after generation has been started.
				jLabel26.setText("");
				jLabel27.setText("");
				jLabel28.setText("");
		}
	}
	
	
	/**
	 * Asks for a request file location with a save dialog and returns the chosen file, or null
	 * when the user cancels or closes it.
	 */
	private File getSelectedFile(String defFileName) {
		if(aJFileChooser == null) {
			// defFileName is used only when the chooser is first created; later calls with other
			// defaults reuse the same chooser.
			aJFileChooser = new SmartFileChooser(defFileName);
			aJFileChooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
				public boolean accept(File aFile) {
					if(aFile.isDirectory()) return true;
					String nm = aFile.getName().toLowerCase();
					// Folders stay listed so the user can move through them; files match only on
					// the .cer, .crt or .p12 endings, ignoring case.
					return nm.endsWith(".cer") || nm.endsWith(".crt") || nm.endsWith(".p12");
				}
				public String getDescription() {
					return "*.cer, *.p12, *.crt";
				}
			});
		}
		aJFileChooser.setDialogTitle(GuiUtils.getString("WT_INSTALLWIZDLG_CERTREQNAME"));
		int returnVal = aJFileChooser.showSaveDialog(this);
		if(returnVal != JFileChooser.APPROVE_OPTION) return null;
		return aJFileChooser.getSelectedFile();
	}
	
	/**
	 * Browse handlers: each offers its current stored path as the default and copies the absolute
	 * path of the chosen file into its text field, leaving the field unchanged on cancel.
	 */
	void authCertBoxFileButt_actionPerformed(ActionEvent e) {
		File selFile = getSelectedFile(rqi.authCertFile);
		if(selFile == null) return;
		authCertFileTF.setText(selFile.getAbsolutePath());
	}

	void encryptCertFileButt_actionPerformed(ActionEvent e) {
		File selFile = getSelectedFile(rqi.encryptCertFile);
		if(selFile == null) return;
		encryptCertFileTF.setText(selFile.getAbsolutePath());
	}

	void selectFileUserCertButt_actionPerformed(ActionEvent e) {
		File selFile = getSelectedFile(rqi.userCertFile);
		if(selFile == null) return;
		userCertFileTF.setText(selFile.getAbsolutePath());
	}
	
	
	/**
	 * Called by createCertReqTask when generation starts; the timer calls endWaitCursor when the
	 * task is done.
	 */
	public void showWaitCursor() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public void endWaitCursor() {
        setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Copies the request flags and the remaining field values into rqi, starts the task, and polls
	 * it on the Swing event thread until it is done. The parameters shadow the fields with the
	 * same names, so rqi gets the values passed in, not the dialog's flags.
	 */
	private void createCertReqTask(boolean bGenerateNewUser, boolean bGenerateReqUser, boolean bGenerateReqBoxAuth, boolean bGenerateReqBoxEncrypt) {
		showWaitCursor();
		// All three buttons stay disabled while the task runs; the timer's completion branch
		// decides which ones come back.
		nextButt.setEnabled(false);
		endButt.setEnabled(false);
		prevButt.setEnabled(false);
		rqi.bGenerateNewUser = bGenerateNewUser;
		rqi.bGenerateReqUser = bGenerateReqUser;
		rqi.bGenerateReqBoxAuth = bGenerateReqBoxAuth;
		rqi.bGenerateReqBoxEncrypt = bGenerateReqBoxEncrypt;
		// These fields are read directly rather than through fetchValues, so the state, key
		// lengths and login data reach rqi only here.
		rqi.stateUser = stateUserTF.getText();
		rqi.userCertFile = userCertFileTF.getText();
        // The selected item must be a String holding a number; any other item type or text makes
        // the cast or the parse throw.
        rqi.signKeyLength = Integer.parseInt((String) signKeyLengthCB.getSelectedItem());
		
		// The password is passed on as a String built from the field's char array.
		rqi.password = new String(passwordTF.getPassword());
		rqi.userName = userNameTF.getText();
		rqi.loginName = loginNameTF.getText();
		
		rqi.state = stateTF.getText();
		// The single organisation ID and extension from the forms are copied into both the box and
		// user variants.
		rqi.orgIDNumReq = rqi.orgIDNumUser = rqi.orgIDNum;
		rqi.orgIDExtNumReq = rqi.orgIDExtNumUser = rqi.orgIDExtNum;
		// Appends the REP address tail (the text shown beside the name fields) to the stored name,
		// and the box and user request names share the result.
		rqi.repNameReq = rqi.repName = rqi.repName.concat(REPClient.getInstance().getREPAddressTail());
        rqi.authKeyLength = Integer.parseInt((String) authKeyLengthCB.getSelectedItem());
        rqi.encryptKeyLength = Integer.parseInt((String) encryptKeyLengthCB.getSelectedItem());
		
		// The task gets a reference to rqi itself, so any value set on rqi after this point (for
		// example through setREPBoxForRequest) is not part of this run's set-up here.
		certRequestTask = new CertRequestTask(this, rqi);
		certRequestTask.makeRequests();
		// poll the running task and update the progress once per second
		timer = new Timer(1000,
				new ActionListener() {
					 public void actionPerformed(ActionEvent evt) {
						String taskMsg = certRequestTask.getMessage();
						int taskProgress = certRequestTask.getCurrent();
						progressReqLabel.setText(taskMsg);
						certReqProgressBar.setValue(taskProgress);
						// On completion, Previous stays off, the bar resets to 0 and the page is
						// chosen from the task's error state.
						if(certRequestTask.done()) {
							prevButt.setEnabled(false);
							progressReqLabel.setText(GuiUtils.getString("MSG_INSTALLWIZDLG_REQGENERATED"));
							certReqProgressBar.setValue(0);
							// On error, the failure page leaves only Cancel enabled, and Cancel
							// ends the JVM in the full wizard or closes the dialog otherwise.
							if(certRequestTask.getErrorExists()) {
								levelIndex = LEVEL_EXPORT_FAILURE;
								nextButt.setEnabled(false);
								endButt.setEnabled(true);
							} else {
                                // With no request at all (every certificate owned, full wizard
                                // only) the finished page is shown; otherwise the info page lists
                                // what was exported.
                                if(!rqi.bGenerateReqBoxAuth && !rqi.bGenerateReqBoxEncrypt && !rqi.bGenerateReqUser)
                                    levelIndex = LEVEL_ALL_FINISHED;
                                else levelIndex = LEVEL_REQ_INFO;
								// After success, Cancel is disabled and Next, now labelled for
								// finishing, is the only way out; in the full wizard it also
								// writes the PDF if it has not been saved yet.
								nextButt.setText(GuiUtils.getString("BT_INSTALLWIZDLG_FINISHGENER"));
                                nextButt.setEnabled(true);
								endButt.setEnabled(false);
							}
							setLevelTitle();
							// The timer stops and the task reference is dropped right after the
							// page switch, so the completion branch runs only once per run.
							timer.stop();
							timer = null;
							certRequestTask = null;
							endWaitCursor();
						}
					 }
				}
		);
		timer.start();
	}

	/**
	 * Stores the existing box certificates on the same rqi that createCertReqTask later hands to
	 * the request task, so the caller sets them before generation starts.
	 */
	public void setREPBoxForRequest(ClientCertif clientCertifAuth, ClientCertif clientCertifEncrypt) {
		rqi.clientCertifAuth = clientCertifAuth;
		rqi.clientCertifEncrypt = clientCertifEncrypt;
	}
	
	
	/**
	 * Prints the current request data through PrintUtils straight from rqi.
	 */
	void printRequestsButt_actionPerformed(ActionEvent e) {
        PrintUtils.printCertRequest(rqi);
	}
	
	void printPDFButt_actionPerformed(ActionEvent e) {
		// Asks for a target folder only. A successful save through here marks the PDF as
		// stored, so Finish does not produce another.
		JFileChooser chooser = new JFileChooser(getDefaultPDFDir());
		chooser.setDialogTitle(GuiUtils.getString("MSG_ATTACHDLG_CHOOSEDESTFOLDER"));
		chooser.setFileFilter(new javax.swing.filechooser.FileFilter() {
			public boolean accept(File f) {
				return f.isDirectory();
			}
		
			public String getDescription() {
				return GuiUtils.getString("TX_SIGNIFDLG_FILES");
			}
		});
		// Only directories can be picked, and the catch-all filter is removed so the custom folder
		// filter is the only choice offered.
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		if(chooser.showDialog(this, GuiUtils.getString("TX_CHOOSE")) != JFileChooser.APPROVE_OPTION) return;
        // The boolean result decides bPDFStored, so a failed save leaves Finish to produce the PDF
        // itself.
        bPDFStored = PrintUtils.printPDFRequest(rqi, chooser.getSelectedFile());
	}
	
    /**
     * Focuses the field when the trimmed text fails CrtManager's character check, and returns
     * whether it passed.
     */
    private static final boolean checkChars4CertReq(JTextField tf) {
        String str = tf.getText().trim();
        if(!CrtManager.checkChars4CertReq(str)) {
            tf.requestFocus();
            return false;
        }
        return true;
    }
	
	void orgIDNumReqTF_actionPerformed(ActionEvent e) {
	}
	
	void encryptCertFileTF_actionPerformed(ActionEvent e) {
	}

    /**
     * Starts the PDF folder chooser near the first request file that will be made, in the order
     * user, authentication, encryption. A path that is not a directory is replaced by its parent,
     * so for example a file path inside a folder opens that folder.
     */
    private File getDefaultPDFDir() {
        File defDir = null;
        if(bGenerateReqUser) defDir = new File(rqi.getUserCertFile());
        else if(bGenerateReqBoxAuth) defDir = new File(rqi.getAuthCertFile());
        else if(bGenerateReqBoxEncrypt) defDir = new File(rqi.getEncryptCertFile());
        // isDirectory is false for a path that does not exist yet, so a request file path still
        // being planned also falls back to its parent folder.
        if(!defDir.isDirectory()) defDir = defDir.getParentFile();
        return defDir;
    }
}
