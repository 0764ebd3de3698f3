/*
 * Modal dialog that edits a parcel-type filter stored as a string of letters, one per checkbox: R,
 * L, P, D, N and Z. The constructor keeps the incoming filter, jbInit lays out the checkboxes and
 * buttons, and setControls then ticks each box whose letter occurs in the filter. OK encodes the
 * ticked boxes into a new string, which the caller reads through getShownParcelsFilter after the
 * dialog closes. The input and the result are kept in separate fields, so the incoming filter is
 * never changed.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SetupParcelsShownDlg extends JDialog {

    JPanel panel1 = new JPanel();
    JPanel jPanel1 = new JPanel();
    JPanel jPanel2 = new JPanel();
    JButton okButt = new JButton();
    JButton cancelButt = new JButton();
    BorderLayout borderLayout1 = new BorderLayout();
    MainFrm parentFrm = null;
    JCheckBox standardParcelCheck = new JCheckBox();
    JCheckBox postalReceiptCheck = new JCheckBox();
    JCheckBox accessReceiptCheck = new JCheckBox();
    JCheckBox deliveryReceiptCheck = new JCheckBox();
    JCheckBox notDeliveredReceiptCheck = new JCheckBox();
    JCheckBox cancelReceiptCheck = new JCheckBox();
    JButton selectAllButt = new JButton();
    /**
     * shownParcelsFilter holds the input as given; shownParcelsFilter2 stays null until OK is
     * pressed, which is how a cancel is told apart from an empty selection.
     */
    String shownParcelsFilter = null, shownParcelsFilter2 = null;

    public SetupParcelsShownDlg(MainFrm parentFrm, String shownParcelsFilter) {

        super(parentFrm, GuiUtils.getString("WT_SETUP_PARCELS_SHOWN_DLG"), true);

        this.shownParcelsFilter = shownParcelsFilter;

		try {
            jbInit();
			// Runs after jbInit, so the checkboxes are already in their panel. Because both calls
			// share one try, a failure in either skips the sizing and centering below.
			setControls();
            this.setSize( 230, 300 );
            this.setResizable( false );
            GuiUtils.centerOnScreen( this );
			GuiUtils.addESCButtonEvent(this);
        } catch(Exception ex) {
            ex.printStackTrace();
        }

    }

    void jbInit() throws Exception {

        panel1.setLayout( borderLayout1 );

        jPanel2.setBorder( BorderFactory.createEtchedBorder() );
        jPanel2.setPreferredSize( new Dimension( 10, 40 ) );

        jPanel1.setBorder( BorderFactory.createRaisedBevelBorder() );
        // With a null layout, the checkboxes are placed by their setBounds rectangles, spaced
        // about 36 pixels apart vertically.
        jPanel1.setLayout( null );

        okButt.setText(GuiUtils.getString( "BT_OK" ));
        okButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButt_actionPerformed(e);
            }
        });

        cancelButt.setText( GuiUtils.getString( "BT_CANCEL" ) );
        cancelButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButt_actionPerformed(e);
            }
        });

        standardParcelCheck.setText(GuiUtils.getString( "TX_SETUPPARCELSSHOWN_R" ));
        standardParcelCheck.setBounds(new Rectangle(17, 15, 163, 25));
        postalReceiptCheck.setText(GuiUtils.getString( "TX_SETUPPARCELSSHOWN_L" ));
        postalReceiptCheck.setBounds(new Rectangle(17, 51, 180, 25));
        accessReceiptCheck.setText(GuiUtils.getString( "TX_SETUPPARCELSSHOWN_P" ));
        accessReceiptCheck.setBounds(new Rectangle(17, 87, 180, 25));
        deliveryReceiptCheck.setText(GuiUtils.getString( "TX_SETUPPARCELSSHOWN_D" ));
        deliveryReceiptCheck.setBounds(new Rectangle(17, 122, 180, 25));
        notDeliveredReceiptCheck.setText(GuiUtils.getString( "TX_SETUPPARCELSSHOWN_N" ));
        notDeliveredReceiptCheck.setBounds(new Rectangle(17, 158, 180, 25));
        cancelReceiptCheck.setText(GuiUtils.getString( "TX_SETUPPARCELSSHOWN_Z" ));
        cancelReceiptCheck.setBounds(new Rectangle(17, 194, 180, 25));

        selectAllButt.setText(GuiUtils.getString("TX_SETUPPARCELSSHOWN_ALL"));
        selectAllButt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectAllButt_actionPerformed(e);
            }
        });

        panel1.add( jPanel1, BorderLayout.CENTER );
        jPanel1.add( standardParcelCheck, null);
        jPanel1.add( postalReceiptCheck, null);
        jPanel1.add( accessReceiptCheck, null);
        jPanel1.add( deliveryReceiptCheck, null);
        jPanel1.add( notDeliveredReceiptCheck, null);
        jPanel1.add( cancelReceiptCheck, null);

        panel1.add( jPanel2, BorderLayout.SOUTH );
        jPanel2.add( selectAllButt, null);
        jPanel2.add( okButt, null );
        jPanel2.add( cancelButt, null );

        this.getContentPane().add( panel1, BorderLayout.CENTER );

    }

    void okButt_actionPerformed(ActionEvent e) {
        // Letters are appended in a fixed order whatever the input order, so a filter of "DR"
        // comes back as "RD" if nothing changes. With no box ticked the result is the empty
        // string, not null.
        StringBuffer buff = new StringBuffer();
        if(standardParcelCheck.isSelected()) buff.append("R");
        if(postalReceiptCheck.isSelected()) buff.append("L");
        if(accessReceiptCheck.isSelected()) buff.append("P");
        if(deliveryReceiptCheck.isSelected()) buff.append("D");
        if(notDeliveredReceiptCheck.isSelected()) buff.append("N");
        if(cancelReceiptCheck.isSelected()) buff.append("Z");
        shownParcelsFilter2 = buff.toString();
		setVisible(false);
		dispose();
    }

    void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
    }

    public String getShownParcelsFilter() {
        return shownParcelsFilter2;
    }

    /**
     * Only ticks the boxes; the dialog stays open and nothing is stored until OK.
     */
    void selectAllButt_actionPerformed(ActionEvent e) {
        standardParcelCheck.setSelected(true);
        postalReceiptCheck.setSelected(true);
        accessReceiptCheck.setSelected(true);
        deliveryReceiptCheck.setSelected(true);
        notDeliveredReceiptCheck.setSelected(true);
        cancelReceiptCheck.setSelected(true);
    }

    private void setControls() {
        // With a null filter every box keeps its default unticked state.
        if(shownParcelsFilter == null) return;
        // Each box is ticked only if its letter occurs somewhere in the filter; order, repeats and
        // letters not listed here have no effect, so "ZZR" ticks the first and last boxes.
        standardParcelCheck.setSelected(shownParcelsFilter.indexOf("R") != -1);
        postalReceiptCheck.setSelected(shownParcelsFilter.indexOf("L") != -1);
        accessReceiptCheck.setSelected(shownParcelsFilter.indexOf("P") != -1);
        deliveryReceiptCheck.setSelected(shownParcelsFilter.indexOf("D") != -1);
        notDeliveredReceiptCheck.setSelected(shownParcelsFilter.indexOf("N") != -1);
        cancelReceiptCheck.setSelected(shownParcelsFilter.indexOf("Z") != -1);
    }

}
