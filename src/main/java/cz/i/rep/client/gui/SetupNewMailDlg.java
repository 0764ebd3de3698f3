/*
 * Modal dialog that edits three options for a new mail document: whether to ask for a delivery
 * receipt, an optional deferred delivery date, and an expiration in days. The constructor copies
 * these values from the parent MailDocFrm. jbInit builds the form with fixed positions and calls
 * setValues, which puts the values into the controls. OK runs fetchValues, which reads the
 * controls back and validates them. Once the dialog closes, the caller checks bCanceled() and, if
 * it is false, reads the getters.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SetupNewMailDlg extends JDialog implements MouseListener, ListSelectionListener {

    JPanel panel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton okButt = new JButton();
    JButton cancelButt = new JButton();
    BorderLayout borderLayout1 = new BorderLayout();
    MailDocFrm parentFrm = null;
    JPanel jPanel1 = new JPanel();
    JCheckBox makeDeliveryReceiptCheck = new JCheckBox();
    JCheckBox deliveryCheck = new JCheckBox();
    JTextField deliveryTF = new JTextField();
    JTextField expirationTF = new JTextField();
    JLabel jLabel1 = new JLabel();
    /**
     * Stays true unless OK passes validation, so closing the dialog any other way reports a
     * cancel.
     */
    boolean bCanceled = true;
    boolean bMakeDeliveryReceipt = true;
    boolean bDelivery = false;
    Date deliveryDate = null;
    /**
     * The constructor replaces this default with the parent frame's value; a value of -1 is shown
     * as 15 in the text field.
     */
    int expirationDays = 15;
    JLabel jLabel2 = new JLabel();

    public SetupNewMailDlg(MailDocFrm parentFrm) {

        super(parentFrm, GuiUtils.getString("WT_SETUP_NEWMAIL_DLG"), true);

        this.parentFrm = parentFrm;

        // These copies must be made before jbInit, because jbInit calls setValues, which reads
        // them to fill the controls. A delivery counts as set exactly when the parent holds a
        // non-null date.
        deliveryDate = parentFrm.deliveryDate;
        expirationDays = parentFrm.expirationDays;
        bMakeDeliveryReceipt = parentFrm.bMakeDeliveryReceipt;
        bDelivery = deliveryDate != null;

        try  {
            jbInit();
            this.setSize(265, 200);
            this.setResizable(false);
            GuiUtils.centerOnScreen(this);
            GuiUtils.addESCButtonEvent(this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    void jbInit() throws Exception {

        panel1.setLayout(borderLayout1);

        jPanel2.setBorder(BorderFactory.createEtchedBorder());
        jPanel2.setPreferredSize(new Dimension(10, 40));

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

        makeDeliveryReceiptCheck.setText(GuiUtils.getString("TX_SETUPNEWMAIL_MAKEDELIV"));
        makeDeliveryReceiptCheck.setBounds(new Rectangle(11, 14, 170, 25));

        // With a null layout, each child below is placed by its setBounds rectangle, so moving a
        // control means editing its coordinates.
        jPanel1.setLayout(null);
        deliveryCheck.setText(GuiUtils.getString("TX_SETUPNEWMAIL_DEFERENCEDATE"));
        deliveryCheck.setBounds(new Rectangle(11, 51, 170, 25));
        deliveryCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deliveryCheck_actionPerformed(e);
            }
        });
        // setValues resets this enabled state; after that it follows deliveryCheck through
        // deliveryCheck_actionPerformed.
        deliveryTF.setEnabled(false);
        deliveryTF.setBounds(new Rectangle(178, 55, 70, 21));
        expirationTF.setBounds(new Rectangle(92, 87, 41, 21));
        jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
        jLabel1.setText(GuiUtils.getString("TX_SETUPNEWMAIL_EXPIRE2"));
        jLabel1.setBounds(new Rectangle(148, 90, 55, 17));
        jLabel2.setText(GuiUtils.getString("TX_SETUPNEWMAIL_EXPIRE"));
        jLabel2.setBounds(new Rectangle(9, 89, 80, 17));
        panel1.add(jPanel2, BorderLayout.SOUTH);
        jPanel2.add(okButt, null);
        jPanel2.add(cancelButt, null);
        panel1.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(makeDeliveryReceiptCheck, null);
        jPanel1.add(deliveryCheck, null);
        jPanel1.add(deliveryTF, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(expirationTF, null);
        jPanel1.add(jLabel1, null);
        setValues();
        this.getContentPane().add(panel1, BorderLayout.CENTER);

    }

    void okButt_actionPerformed(ActionEvent e) {
        // On invalid input the dialog stays open and bCanceled stays true; fetchValues has already
        // shown the error message.
        if(!fetchValues()) return;
        bCanceled = false;
        setVisible(false);
        dispose();
    }

    void cancelButt_actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
    }

    public void mouseClicked(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void valueChanged(ListSelectionEvent e) {}

    private void setValues() {
        makeDeliveryReceiptCheck.setSelected(bMakeDeliveryReceipt);
        deliveryCheck.setSelected(bDelivery);
        deliveryTF.setEnabled(bDelivery);
        // With no stored date the field offers tomorrow: 24 * 3600 * 1000 = 86,400,000 ms, which
        // fits in an int, is added to the current time in milliseconds.
        if(deliveryDate == null) deliveryTF.setText(TimeFormat.getDateString(new Date(System.currentTimeMillis() + 24 * 3600 * 1000)));
        else deliveryTF.setText(TimeFormat.getDateString(deliveryDate));
        if(expirationDays == -1) expirationTF.setText("15");
        else expirationTF.setText(Integer.toString(expirationDays));
    }

    private boolean fetchValues() {
        // Both checkbox states are stored before any validation, so after a failed check these two
        // fields already hold the new values even though the dialog stays open.
        bMakeDeliveryReceipt = makeDeliveryReceiptCheck.isSelected();
        bDelivery = deliveryCheck.isSelected();
        // The date is parsed only when the box is ticked; otherwise deliveryDate keeps its earlier
        // value, and getDeliveryDate returns null in that case.
        if(bDelivery) {
            deliveryDate = TimeFormat.parseDate(deliveryTF.getText());
            if(deliveryDate == null) {
                GuiUtils.message(this, GuiUtils.getString("TX_SETUPNEWMAIL_DATENOTVALID"));
                return false;
            }
        }
        try {
            // Any text that parseInt accepts passes, including zero or a negative number such as
            // "-1"; empty or non-numeric text shows the error and keeps the dialog open.
            expirationDays = Integer.parseInt(expirationTF.getText());
        } catch(Exception ex1) {
            GuiUtils.message(this, GuiUtils.getString("TX_SETUPNEWMAIL_DAYSNOTVALID"));
            return false;
        }
        return true;
    }

    public java.sql.Date getDeliveryDate() {
        // Null means no deferred delivery, whatever deliveryDate holds.
        if(bDelivery) return deliveryDate;
        else return null;
    }

    public int getExpirationDays() {
        return expirationDays;
    }

    public boolean getMakeDeliveryReceipt() {
        return bMakeDeliveryReceipt;
    }

    public boolean bCanceled() {
        return bCanceled;
    }

    void deliveryCheck_actionPerformed(ActionEvent e) {
        deliveryTF.setEnabled(deliveryCheck.isSelected());
    }
}
