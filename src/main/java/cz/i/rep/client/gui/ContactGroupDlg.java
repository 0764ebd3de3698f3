/*
 * Shows a modal editor for a contact group: a name field plus a table of member rows held in a
 * ContactTableModel. For an existing group it prefills the name and turns the group's addresses
 * into ContactInfo rows. Add replaces the rows with whatever SelectContactsDlg returns. Remove
 * deletes the selected range. Selecting a row fills the two read-only detail fields. OK builds a
 * new GroupCln in groupCln2 and closes. While building it, member rows that are groups are
 * expanded into their addresses, so the result holds only addresses. Callers read that result
 * through getGroupCln, which stays null unless OK succeeds.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.dbs.DBException;
import cz.i.rep.common.GroupCln;
import cz.i.rep.common.RepAddressCln;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ContactGroupDlg extends JDialog implements MouseListener,ListSelectionListener{
  JPanel panel1 = new JPanel();
  JPanel jPanel1 = new JPanel();
  JPanel jPanel2 = new JPanel();
  JButton okButt = new JButton();
  JButton cancelButt = new JButton();
  BorderLayout borderLayout1 = new BorderLayout();
  JScrollPane jScrollPane2 = new JScrollPane();
  JTable selectedContactsTable = new JTable();
  /**
   * Its getData list drives validation and saving in OK and is handed to the selection dialog as
   * the current members.
   */
  ContactTableModel selectedContactsTableModel=new ContactTableModel(true);
  JLabel jLabel1 = new JLabel();
  JTextField groupNameTF = new JTextField();
  JLabel jLabel2 = new JLabel();
  JButton addButt = new JButton();
  JButton removeButt = new JButton();
  JLabel jLabel3 = new JLabel();
  JTextField displayedNameTF = new JTextField();
  JLabel jLabel4 = new JLabel();
  JTextField repNameTF = new JTextField();
  JFrame parentFrm = null;
  /**
   * Group being edited, or null when a new group is created; it is read but never modified here.
   */
  GroupCln groupCln=null;
  /**
   * Result built on OK; it is null after a cancel or after a failed address lookup.
   */
  GroupCln groupCln2=null;
  ArrayList allContactInfoArr=null;

  public ContactGroupDlg(JFrame parentFrm, GroupCln groupCln) {
    super(parentFrm,GuiUtils.getString("WT_CONTACTGROUP_DLG"), true);
    this.parentFrm = parentFrm;
    this.groupCln = groupCln;
    try {
      jbInit();
      
      // These calls sit inside the try after jbInit, so they are skipped if building the widgets
      // throws.
      setSize(360,360);
      setResizable(false);
      GuiUtils.centerOnScreen(this);
      GuiUtils.addESCButtonEvent(this);

    }catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    // Wires the table to its model and listeners before the table is placed in the scroll pane
    // below.
    createTables();

    panel1.setLayout(borderLayout1);
    jPanel2.setBorder(BorderFactory.createEtchedBorder());
    jPanel2.setPreferredSize(new Dimension(10, 40));
    jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
    jPanel1.setLayout(null);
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
    jScrollPane2.setBounds(new Rectangle(12, 72, 230, 149));
    jLabel1.setText(GuiUtils.getString("TX_CONTACTGROUPDLG_NAME"));
    jLabel1.setBounds(new Rectangle(12, 18, 100, 17));
    groupNameTF.setBounds(new Rectangle(101, 17, 215, 21));
    jLabel2.setText(GuiUtils.getString("TX_CONTACTGROUPDLG_CHOOSEMEMBERS"));
    jLabel2.setBounds(new Rectangle(12, 51, 249, 17));
    addButt.setText(GuiUtils.getString("BT_CONTACTGROUPDLG_ADD"));
    addButt.setBounds(new Rectangle(250, 73, 96, 27));
    addButt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        addButt_actionPerformed(e);
      }
    });
    removeButt.setActionCommand("");
    removeButt.setText(GuiUtils.getString("BT_CONTACTGROUPDLG_REMOVE"));
    removeButt.setBounds(new Rectangle(250, 109, 96, 27));
    removeButt.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeButt_actionPerformed(e);
      }
    });
    jLabel3.setText(GuiUtils.getString("TX_CONTACTGROUPDLG_CONTACT"));
    jLabel3.setBounds(new Rectangle(12, 233, 80, 17));
    displayedNameTF.setBounds(new Rectangle(100, 233, 142, 21));
    // Both detail fields are read-only and are filled only by valueChanged.
    displayedNameTF.setEditable(false);
    jLabel4.setText(GuiUtils.getString("TX_CONTACTGROUPDLG_CONTACTADDRESS"));
    jLabel4.setBounds(new Rectangle(12, 262, 82, 17));
    repNameTF.setBounds(new Rectangle(100, 263, 142, 21));
    repNameTF.setEditable(false);
    panel1.add(jPanel1, java.awt.BorderLayout.CENTER);
    jPanel1.add(jLabel2, null);
    jPanel1.add(jLabel1, null);
    jPanel1.add(groupNameTF, null);
    jPanel1.add(jScrollPane2, null);
    jPanel1.add(jLabel3, null);
    jPanel1.add(jLabel4, null);
    jPanel1.add(displayedNameTF, null);
    jPanel1.add(repNameTF, null);
    jPanel1.add(addButt, null);
    jPanel1.add(removeButt, null);
    jScrollPane2.getViewport().add(selectedContactsTable, null);
    panel1.add(jPanel2, java.awt.BorderLayout.SOUTH);
    jPanel2.add(okButt, null);
    jPanel2.add(cancelButt, null);
    
    getContentPane().add(panel1, BorderLayout.CENTER);
    
    if (groupCln!=null){
      groupNameTF.setText(groupCln.name);
      try{
        ArrayList addressesArr=groupCln.listAddresses();
        for(int i=0;i<addressesArr.size();i++){
          // Replaces each element of the list returned by listAddresses in place with a
          // ContactInfo wrapper, so the table model receives rows rather than raw addresses.
          addressesArr.set(i, new ContactInfo((RepAddressCln)addressesArr.get(i)));
        }
        selectedContactsTableModel.setData(addressesArr);
        
      }catch(DBException ex){
        // On a load failure the error is shown, and the dialog opens with the name filled in and
        // an empty member table.
        GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTGROUPDLG_CANTLOAD"));
      }
      
    }
    
  }

  void okButt_actionPerformed(ActionEvent e) {
    if (groupNameTF.getText().trim().length()==0){
      GuiUtils.message(this, GuiUtils.getString("MSG_CONTACTGROUPDLG_NOGROUPNAME"));
      return;
    }
    // Rejects a group with no members before anything is built.
    if (this.selectedContactsTableModel.getData().isEmpty()){
      GuiUtils.message(this, GuiUtils.getString("MSG_CONTACTGROUPDLG_NOGROUPMEMBER"));
      return;
    }
    // A fresh object is built rather than editing groupCln; copying the id keeps the result tied
    // to the group being edited, while a new group keeps the default id.
    groupCln2=new GroupCln();
    groupCln2.name=groupNameTF.getText().trim();
    if (this.groupCln!=null)
      groupCln2.id=groupCln.id;
      
    ContactInfo aContactInfo=null;
    try{
      ArrayList arr=selectedContactsTableModel.getData();
      for(int i=0;i<arr.size();i++){
        aContactInfo=(ContactInfo)arr.get(i);
        // Address rows are added directly, and group rows add each address of that group. Rows
        // with neither are skipped. addAddress is called once per occurrence, so an address
        // reached both directly and through a group is passed twice.
        if (aContactInfo.repAddressCln!=null){
          groupCln2.addAddress(aContactInfo.repAddressCln);
        }else
          if (aContactInfo.groupCln!=null){

            ArrayList arr2=aContactInfo.groupCln.listAddresses();
            for(int j=0;j<arr2.size();j++){
              groupCln2.addAddress((RepAddressCln)arr2.get(j));
            }
          }
      }
      
    }catch(DBException ex){
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTGROUPDLG_CANTSAVEGROUP"));
      // Clears the partly filled result so getGroupCln cannot return it; the dialog stays open for
      // another try.
      groupCln2=null;
      return;
    }
    
    setVisible(false);
    dispose();
  }
  void cancelButt_actionPerformed(ActionEvent e) {
    setVisible(false);
    dispose();
  }

  void addButt_actionPerformed(ActionEvent e) {
    ArrayList contactInfoArr=null;
    try{
      // If the full contact list cannot be loaded, the error is shown and the selection dialog is
      // not opened.
      contactInfoArr=MainFrm.listAllContacts();
    }catch(DBException ex){
      GuiUtils.error(this, ex, GuiUtils.getString("MSG_CONTACTGROUPDLG_CANTSHOWLIST"));
      return;
    }
    
    // The current rows are passed along with the full list; the modal dialog blocks until it
    // closes.
    SelectContactsDlg dlg=new SelectContactsDlg(this, contactInfoArr,selectedContactsTableModel.getData());
    dlg.setVisible(true);
    
    // A null selection leaves the table unchanged; otherwise the table's rows are replaced
    // wholesale by the returned list.
    if (dlg.getContactInfoSelected()==null)
      return;
    
    selectedContactsTableModel.setData(dlg.getContactInfoSelected());
    
    
  }
  void removeButt_actionPerformed(ActionEvent e) {
    ListSelectionModel lsm = selectedContactsTable.getSelectionModel();
    if (lsm.isSelectionEmpty())
        return;
    int fromSelectedRow = lsm.getMinSelectionIndex();
    int toSelectedRow = lsm.getMaxSelectionIndex();
    // The selection is cleared first, so valueChanged disables Remove and empties the detail
    // fields instead of pointing at rows that are about to be removed.
    selectedContactsTable.getSelectionModel().clearSelection();
    // following rows move up after each removal, so always remove at the first selected index
    for(int i=fromSelectedRow;i<=toSelectedRow;i++){
      selectedContactsTableModel.removeData(fromSelectedRow);
    }
  }
  void createTables(){

    GuiUtils.setJTable(selectedContactsTable, selectedContactsTableModel);
    selectedContactsTableModel.setupTable(selectedContactsTable);
    selectedContactsTable.getSelectionModel().addListSelectionListener(this);
    selectedContactsTable.addMouseListener(this);
  }

  public void mouseClicked(MouseEvent e) {
    
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void valueChanged(ListSelectionEvent e) {
    // Skips the intermediate events fired while a selection is still being dragged, reacting only
    // to the final one.
    if (e.getValueIsAdjusting()) {
      return;
    }
    ListSelectionModel lsm = (ListSelectionModel)e.getSource();
    if(selectedContactsTable.getSelectionModel()==lsm){

      //prave vybrany kontakt
      if (lsm.isSelectionEmpty()){
        removeButt.setEnabled(false);
        displayedNameTF.setText(null);
        repNameTF.setText(null);
      }else{
        removeButt.setEnabled(true);
        // Details come from the first selected row. A group row shows its name and clears the
        // address field. A row with neither an address nor a group leaves both fields as they
        // were.
        ContactInfo ci=(ContactInfo)selectedContactsTableModel.get(lsm.getMinSelectionIndex());
        if (ci.repAddressCln!=null){
          displayedNameTF.setText(ci.repAddressCln.getDisplayedName());
          repNameTF.setText(ci.repAddressCln.getRepName());
        }else
          if(ci.groupCln!=null){
            displayedNameTF.setText(ci.groupCln.name);
            repNameTF.setText(null);
          }
      }
    }
  }

  /**
   * Null until OK has built a group; the dialog never stores or sends the group itself.
   */
  public GroupCln getGroupCln(){
    return groupCln2;
  }
}
