/*
 * Shows a modal About dialog with three tabs: the splash image with the application version
 * painted over it, a table backed by SysPropTableModel, and a read-only wrapping licence text. The
 * constructor builds everything in jbInit, then fixes the size, centers the dialog and binds
 * Escape. An exception while building is only printed, so the dialog can still appear partly
 * built. The dialog's size comes from the image, and the OK button hides and disposes it.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import cz.i.rep.client.REPClient;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

/**
 * Dialog About: verze programu, systemove vlastnosti, licence
 */
public class AboutDlg extends JDialog
{   
   JPanel panel1 = new JPanel();
   JButton okButt = new JButton();
   JPanel jPanel2 = new JPanel();
   BorderLayout borderLayout1 = new BorderLayout();
   JTabbedPane jTabbedPane1 = new JTabbedPane();
   JLabel logoLabel = null;
   JScrollPane jScrollPane1 = new JScrollPane();
   BorderLayout borderLayout2 = new BorderLayout();
   JTable sysPropTable = new JTable();

   final SysPropTableModel sysPropTableModel = new SysPropTableModel();
   JScrollPane jScrollPane2 = new JScrollPane();
   JTextArea licenceTA = new JTextArea();
   
   
   public AboutDlg(JFrame parentWindow)
   {
      // The final true makes the dialog modal, so the caller waits until it is closed.
      super(parentWindow, GuiUtils.getString("WT_ABOUT_APP"), true);
      
      try
      {
         jbInit();
         
         // Resizing is off because the size set in jbInit is derived from the splash image.
         setResizable(false);
         
         // vycentruje dialog na obrazovce
         GuiUtils.centerOnScreen(this);
         
         // ESCape -> cancel
         GuiUtils.addESCButtonEvent(this);
      }
      catch(Exception ex)
      {
         ex.printStackTrace();
      }
   }
   
   void jbInit() throws Exception
   {     
      ClassLoader clsLoader = getClass().getClassLoader();
      // The path is resolved through the class loader, so it is relative to the classpath root and
      // has no leading slash.
      ImageIcon image =  new ImageIcon(clsLoader.getResource(
            "cz/i/rep/client/gui/res/splash.jpg"));
      
      // The fonts are created once, outside paintComponent, so repeated repaints reuse them.
      final Font f1 = new Font("Arial", Font.PLAIN, 11);
      final Font f2 = new Font("Arial", Font.BOLD, 16);
      logoLabel = new JLabel(image)
      {
         /**
          * @see javax.swing.JComponent#paintComponent(Graphics)
          */
         public void paintComponent(Graphics g)
         {
            super.paintComponent(g);
            
            // The version is read on each paint rather than stored.
            String verze = REPClient.getInstance().getAppVersion();
            
            Font oldFont = g.getFont();
            
            g.setFont(f1);
            
            g.setColor(new Color(1, 58, 161));
            
            g.setFont(f2);
            g.setColor(new Color(190, 132, 84)); // zluta
            
            // zarovnani doprava
            Rectangle2D rect = g.getFont().getStringBounds(verze,
                  ((Graphics2D)g).getFontRenderContext());

            // Right alignment: the text always ends at x=450, so a version string 60 pixels wide
            // starts at x=390, with its baseline at y=265.
            g.drawString(verze, 450 - (int)rect.getWidth(), 265);
       
            // Restoring the font keeps later painting with this Graphics unaffected.
            g.setFont(oldFont);
         }
      };
      // The extra 6 pixels of width and 90 of height leave room for the tab headers, the 40-pixel
      // button strip and the borders, so a 450x300 image gives a 456x390 dialog.
      setSize(
            image.getIconWidth() + 6, 
            image.getIconHeight() + 90);
      
      panel1.setLayout(borderLayout1);
      okButt.setBackground(GuiUtils.BUTTON_BACKGROUND);
      okButt.setText(GuiUtils.getString("BT_OK"));
      okButt.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            okButt_actionPerformed(e);
         }
      });
      jPanel2.setBackground(Color.white);
      jPanel2.setBorder(BorderFactory.createEtchedBorder());
      jPanel2.setPreferredSize(new Dimension(14,40));
      logoLabel.setIcon(image);
      jTabbedPane1.setBackground(Color.white);
      sysPropTable.setBackground(Color.white);
     
      getContentPane().add(panel1);
      panel1.add(jTabbedPane1, BorderLayout.CENTER);
      jTabbedPane1.add(logoLabel, GuiUtils.getString("TX_ABOUTDLG_ABOUT"));
      jTabbedPane1.add(jScrollPane1, GuiUtils.getString("TX_ABOUTDLG_SYSTEM"));
      jTabbedPane1.add(jScrollPane2, GuiUtils.getString("TX_ABOUTDLG_LICENCE"));
      jScrollPane1.getViewport().add(sysPropTable, null);
      
      // The model is attached to the table before setupTable is called on that table.
      GuiUtils.setJTable(sysPropTable, sysPropTableModel);
      sysPropTableModel.setupTable(sysPropTable);
      
      // text licence
      licenceTA.setFont(new Font("Sans", Font.PLAIN, 12));
      licenceTA.setLineWrap(true);
      licenceTA.setWrapStyleWord(true);
      licenceTA.setEditable(false);
      licenceTA.setText(GuiUtils.getString("TX_ABOUTDLG_LICENCE_TEXT"));
      // Putting the caret at 0 after setText makes the scroll pane open at the top of the licence.
      licenceTA.setCaretPosition(0);
      jScrollPane2.getViewport().add(licenceTA, null);
      
      // panel1 was added without a constraint and so fills the center of the content pane's
      // BorderLayout, while the button strip takes the bottom.
      getContentPane().add(jPanel2, BorderLayout.SOUTH);
      jPanel2.add(okButt, null);
   }
   
   void okButt_actionPerformed(ActionEvent e)
   {
      setVisible(false);
      // Dispose frees the window's native resources after it has been hidden.
      dispose();
   }
}
