/*
 * Shows a postal receipt in a swappable display pane above a delivery receipt table, with two
 * buttons below that hand their clicks to the owning MainFrm. jbInit builds the borders, lays out
 * the three regions and calls setOutputPane, which picks an HTMLDisplayPanel or an XMLDisplayPanel
 * from the client's configured view type and swaps it into htmlPanel when the type changes. Each
 * method that loads receipt content calls setOutputPane first, so a view-type change takes effect
 * on the next load. The two buttons start disabled and are switched together by setEnabledAll.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.REPClient;
import cz.i.rep.client.gui.theme.UISwitchListener;
import cz.i.rep.client.gui.xml.HTMLDisplayPanel;
import cz.i.rep.client.gui.xml.MLDisplayPanel;
import cz.i.rep.client.gui.xml.XMLDisplayPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * This class is used to display Postal Receipt XML file.
 */
public class PostalReceiptDataPanel extends JPanel {
  
	BorderLayout borderLayout1 = new BorderLayout();
  
  JScrollPane jScrollPane1 = new JScrollPane();
  JTable deliveryReceiptTable = new JTable();
  Border border2;
  TitledBorder titledBorder2;
  JPanel htmlPanel = new JPanel();
  JPanel jPanel1 = new JPanel();
  JButton openParentParcelButt = new JButton();
  JButton openSystemParcelButt = new JButton();
  Border border4;
  TitledBorder titledBorder4;
  
  /**
   * Stays null until setOutputPane finds a REPClient instance and a view type of "html" or "xml".
   * It is replaced, not reused, when the configured type changes.
   */
  MLDisplayPanel postalReceiptHTMLPane = null;
  
  private final DeliveryReceiptTableModel deliveryReceiptTableModel = new DeliveryReceiptTableModel();
  
  MainFrm parentFrm = null;
  BorderLayout borderLayout2 = new BorderLayout();
  
  /**
   * parentFrm is stored before jbInit because setOutputPane passes it to each display panel it
   * creates. If jbInit throws, the trace is printed, the panel is left partly built and the
   * look-and-feel listener is not registered.
   */
  public PostalReceiptDataPanel (MainFrm parentFrm) {
    this.parentFrm = parentFrm;
    try {
      jbInit();
      UIManager.addPropertyChangeListener(new UISwitchListener(this));
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private void jbInit() throws Exception {
    border2 = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(134, 134, 134),new Color(93, 93, 93)),BorderFactory.createEmptyBorder(5,5,0,0));
    titledBorder2 = new TitledBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(134, 134, 134),new Color(93, 93, 93)),GuiUtils.getString("TX_POSTALRECPPANEL_RECIP"));
    border4 = BorderFactory.createBevelBorder(BevelBorder.LOWERED,Color.white,Color.white,new Color(134, 134, 134),new Color(93, 93, 93));
    titledBorder4 = new TitledBorder(border4,GuiUtils.getString("TX_POSTALRECPPANEL_POSTALRECEIPT"));
    // This runs before the layout code so that the pane already exists when it is added to
    // htmlPanel further down.
    setOutputPane ();
  
    this.setLayout(borderLayout1);
    jScrollPane1.setBorder(titledBorder2);
    htmlPanel.setBorder(titledBorder4);
    htmlPanel.setPreferredSize(new Dimension(597, 160));
    htmlPanel.setLayout(borderLayout2);
    jPanel1.setPreferredSize(new Dimension(10, 40));
    openParentParcelButt.setText(GuiUtils.getString("TX_POSTALRECPPANEL_OPENPARENT"));
    openParentParcelButt.setBackground (GuiUtils.BUTTON_BACKGROUND);
    openParentParcelButt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        openParentParcelButt_actionPerformed(e);
      }
    });
    openSystemParcelButt.setText(GuiUtils.getString("TX_POSTALRECPPANEL_OPENSYSTEM"));
    openSystemParcelButt.setBackground (GuiUtils.BUTTON_BACKGROUND);
    openSystemParcelButt.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) {
        openSystemParcelButt_actionPerformed(e);
      }
    });
    this.add(jScrollPane1, BorderLayout.CENTER);
    this.add(htmlPanel, BorderLayout.NORTH);
    this.add(jPanel1, BorderLayout.SOUTH);
    jPanel1.add(openParentParcelButt, null);
    jPanel1.add(openSystemParcelButt, null);
    htmlPanel.add(postalReceiptHTMLPane,  BorderLayout.CENTER);
    jScrollPane1.getViewport().add(deliveryReceiptTable, null);
    // The buttons stay disabled until a caller enables them through setEnabledAll.
    openParentParcelButt.setEnabled (false);
    openSystemParcelButt.setEnabled (false);
    
    // This installs the table model and its column setup after the table has been placed in the
    // scroll pane's viewport.
    createTables ();
  }
  
  /** 
   * Sets the data shown in the delivery receipt table.
   */
  public void setJobClnData(ArrayList jobClnDataArr) {
    deliveryReceiptTableModel.setData(jobClnDataArr);
  }
  
  public void removeData() {
    deliveryReceiptTableModel.removeData();
    // Clears the table rows and blanks the receipt pane, but keeps the current pane instance.
    postalReceiptHTMLPane.setHTML ("");
  }
  
  private void createTables() {
    GuiUtils.setJTable(deliveryReceiptTable, deliveryReceiptTableModel);
    deliveryReceiptTableModel.setupTable(deliveryReceiptTable);
  }

  void openParentParcelButt_actionPerformed(ActionEvent e) {
    parentFrm.openParentParcelForPostalReceipt ();
  }

  void openSystemParcelButt_actionPerformed(ActionEvent e) {
    parentFrm.openSystemParcelForPostalReceipt ();
  }

  /**
   * Shows a note in place of postal receipt itself that the postal data could not be found.
   */
  public void setPostalReceiptNotFound () {
    try {
      // Loads a bundled HTML note through the class loader and decodes it as Cp1250, the Windows
      // Central European code page. Any exception, such as a missing resource, is printed and no
      // note is shown.
      InputStream is = this.getClass().getClassLoader().getResource("cz/i/rep/client/gui/res/msg/PostalRecNotFound.html").openStream();
      byte[] txtBytes = new byte[is.available()];
      is.read(txtBytes);
      setOutputPane ();
      postalReceiptHTMLPane.setHTML (new String(txtBytes, "Cp1250"));
      is.close();
    }
    catch (Exception ex) {   
      ex.printStackTrace();
    }
  }
  /**
   * Displays the content of postal receipt. 
   */
  public void setPostalReceiptXMLFile (File xmlFile) {
    try {
      // If the file does not exist, the exception is swallowed and the pane keeps whatever it
      // showed before.
      setPostalReceiptXMLFile (new FileInputStream (xmlFile));
    }
    catch (FileNotFoundException e) {}
  }
  /**
   * Displays the content of postal receipt. 
   */
  public void setPostalReceiptXMLFile (InputStream xmlInputStream) {
    setOutputPane ();
    postalReceiptHTMLPane.setXML(xmlInputStream, true, true);
    // Scrolls back to the origin so that a newly loaded receipt is shown from its top-left corner.
    postalReceiptHTMLPane.scrollRectToVisible(new Rectangle(0, 0, 0, 0));
  }
  
  public void setEnabledAll (boolean bEnabled) {
    openParentParcelButt.setEnabled (bEnabled);
    openSystemParcelButt.setEnabled (bEnabled);
  }
  
  /**
   * Creates the display pane matching the configured view type, if the current one does not match.
   */
  private void setOutputPane() {
    REPClient aREPClient = REPClient.getInstance ();
    // Without a client instance the current pane, possibly null, is left as it is.
    if (aREPClient == null)
      return;
    String systemParcelViewType = aREPClient.getSystemParcelViewType (); 
    // Rebuilds only when there is no pane yet or the pane's class disagrees with the type. For
    // example, if the pane is an HTMLDisplayPanel and the type is now "xml", a new XMLDisplayPanel
    // replaces it. If the type is still "html", nothing happens, so repeated loads reuse one pane.
    if (postalReceiptHTMLPane == null ||  
        ((postalReceiptHTMLPane instanceof HTMLDisplayPanel) && systemParcelViewType.equals("xml")) ||
        ((postalReceiptHTMLPane instanceof XMLDisplayPanel) && systemParcelViewType.equals("html"))
      ) {
      if (systemParcelViewType.equals("html")) {
        postalReceiptHTMLPane = new HTMLDisplayPanel (parentFrm);
      }
      else if (systemParcelViewType.equals("xml")) {
        postalReceiptHTMLPane = new XMLDisplayPanel (parentFrm);
      }
      // removeAll is needed because the CENTER region holds only one component. The two validate
      // calls lay out the new pane at once rather than on the next resize.
      htmlPanel.removeAll ();
      htmlPanel.add(postalReceiptHTMLPane,  BorderLayout.CENTER);
      htmlPanel.validate ();
      validate ();
    }
  }
}
