/*
 * Modal dialog for entering or editing one email entry: a name, an address and a default flag. The
 * full constructor fills the fields from its arguments. OK copies the field contents into private
 * fields and clears bCanceled. Cancel sets it. Both then dispose the dialog. After the dialog
 * returns, the caller checks getWasCanceled or getEmailAddressInfo, which builds an
 * EmailAddressInfo from the copied values, or returns null when the dialog was canceled.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * EmailAddressInfoDlg, dialog for editing address info.
 * <p>Title: EmailAddressInfoDlg</p>
 */
public class EmailAddressInfoDlg extends JDialog 
{
	/**
	 * These three are written only by OK, so they stay null until then.
	 */
	private String name = null;
	private String email = null;
	private Boolean def = null;
	
    /**
     * Starts true, so closing the dialog without pressing OK counts as a cancel.
     */
    boolean bCanceled = true;
    JPanel jPanel1 = new JPanel();
    JTextField addressTF = new JTextField();
    JTextField nameTF = new JTextField();
    JCheckBox defCB = new JCheckBox();
    JLabel jLabel2 = new JLabel();
    JLabel jLabel1 = new JLabel();
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel jPanel3 = new JPanel();
    JButton okButt = new JButton();
    JButton cancelButt = new JButton();

    /**
     * The def argument must not be null. Otherwise booleanValue throws, the catch below prints it,
     * and the size, centering, ESC and close setup are skipped.
     */
    public EmailAddressInfoDlg(JDialog parentFrm, String name, String email, Boolean def){
        super(parentFrm, GuiUtils.getString("WT_EMAIL_INFO_DLG"), true);
        try{
            // Components must exist before the field texts are set below.
            jbInit();
            // set input data
            nameTF.setText(name);
            addressTF.setText(email);
            defCB.setSelected(def.booleanValue());
            // set dialog dimension to absolute dim
            setSize(250, 230);
            setResizable(false);
            GuiUtils.centerOnScreen(this);
            GuiUtils.addESCButtonEvent(this);
            // Only this constructor sets dispose on close; the others keep the JDialog default of
            // hiding.
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    public EmailAddressInfoDlg(JDialog parentFrm) {
        super(parentFrm, GuiUtils.getString("WT_EMAIL_INFO_DLG"), true);
        try{
            jbInit();
            setSize(250, 230);
            setResizable(false);
            GuiUtils.centerOnScreen(this);
            GuiUtils.addESCButtonEvent(this);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Builds the components only, with no owner, title, size or centering.
     */
    public EmailAddressInfoDlg() {
        try{
            jbInit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void jbInit() throws Exception{
        this.getContentPane().setLayout( borderLayout1 );
        // With a null layout, each component is placed by setBounds: labels at x 29, fields at x
        // 100, rows at y 27 and 72, and the check box at y 118.
        jPanel1.setLayout(null);
        addressTF.setBounds(new Rectangle(100, 72, 122, 26));
        nameTF.setBounds(new Rectangle(100, 27, 122, 26));
        defCB.setText(GuiUtils.getString("TX_EMAIL_INFO_DLG_DEFAULT"));
        defCB.setBounds(new Rectangle(29, 118, 144, 38));
        jLabel2.setText(GuiUtils.getString("TX_EMAIL_INFO_DLG_ADDRESS"));
        jLabel2.setBounds(new Rectangle(29, 73, 83, 25));
        jLabel1.setText(GuiUtils.getString("TX_EMAIL_INFO_DLG_NAME"));
        jLabel1.setBounds(new Rectangle(29, 28, 83, 25));
        jPanel3.setPreferredSize(new Dimension(10, 40));
        jPanel3.setBorder(BorderFactory.createEtchedBorder());
        okButt.setText(GuiUtils.getString("BT_OK"));
        okButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButt_actionPerformed(e);
            }
        });
        cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
        cancelButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButt_actionPerformed(e);
            }
        });
        this.getContentPane().add(jPanel1, BorderLayout.CENTER );
        jPanel1.add(jLabel2, null);
        jPanel1.add(addressTF, null);
        jPanel1.add(jLabel1, null);
        jPanel1.add(nameTF, null);
        jPanel1.add(defCB, null);
        this.getContentPane().add(jPanel3, BorderLayout.SOUTH);
        jPanel3.add(okButt, null);
        jPanel3.add(cancelButt, null);
    }
    void okButt_actionPerformed(ActionEvent e){
    	// Values are taken when OK is pressed, so later edits are never seen; def becomes a fresh
    	// Boolean.
    	name = nameTF.getText();
    	email = addressTF.getText();
    	def = new Boolean(defCB.isSelected());
    	bCanceled = false;
        dispose();
    }
    void cancelButt_actionPerformed(ActionEvent e)
    {
        bCanceled = true;
        dispose();
    }
    public boolean getWasCanceled(){
        return bCanceled;
    }
    /** Return EmailAddressInfo object if return type is not "cancel". */
    public EmailAddressInfo getEmailAddressInfo(){
    	// Each call returns a new EmailAddressInfo built from the values copied when OK was
    	// pressed.
    	if(bCanceled) return null;
    	else return new EmailAddressInfo(name, email, def);
    }
}
