/*
 * Modal dialog that shows one certificate's attributes in a two-column table, the full text of the
 * selected attribute in a wrapped read-only text area, and the certificates from its chain in a
 * second table. Either constructor runs formCreate, which builds a fixed absolute layout and
 * registers this object as selection and mouse listener on both tables. setData then fills both
 * tables. Selecting an attribute row copies its value into the text area, and selecting a chain
 * row enables the edit button. That button, or a left double-click on a chain row, opens a nested
 * dialog of the same class for the chosen chain certificate.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.cryptoutils.CertInfo;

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
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog pro zobrazeni info o certifikatu a o klici a dalsich informaci.
 *
 */

public class CertifInfoDlg extends JDialog implements MouseListener, ListSelectionListener
{
	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton okButt = new JButton();
	JScrollPane jScrollPane1 = new JScrollPane();
	JScrollPane jScrollPane2 = new JScrollPane();
	JTextArea certAttValueTA = new JTextArea();
	BorderLayout borderLayout1 = new BorderLayout();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JScrollPane jScrollPane3 = new JScrollPane();
	JButton editCertButt = new JButton();
	
	JTable chainCertifTable = new JTable();
	JTable certifInfoTable = new JTable();
	/**
	 * Built with false, so the chain table uses the four-column layout of CertifTableModel,
	 * without the default-certificate column.
	 */
	CertifInfoTableModel certifInfoTableModel = new CertifInfoTableModel();
	CertifTableModel chainCertifTableModel = new CertifTableModel(false);
	
	/**
	 * Shared by both constructors. Any exception from building the layout is printed and not
	 * rethrown, so construction still completes.
	 */
	void formCreate(){
		try	{
			jbInit();
			// The size is fixed and resizing is turned off because the inner panel places every
			// child at absolute pixel bounds.
			setSize(500, 570);
			setResizable(false);
			
			// Centering runs after setSize so that it uses the final dialog size.
			GuiUtils.centerOnScreen(this);
			GuiUtils.addESCButtonEvent(this);
		}
		catch (Exception ex)  {
			ex.printStackTrace();
		}

	}
	
	public CertifInfoDlg(JFrame parentFrm){
		super(parentFrm, GuiUtils.getString("WT_CERTIF_INFO_DLG"), true);
		formCreate();
	}
	
	/**
	 * This overload takes a dialog owner, which lets editCertButt_actionPerformed open a nested
	 * certificate dialog over this one.
	 */
	public CertifInfoDlg(JDialog parentFrm){
				super(parentFrm, GuiUtils.getString("WT_CERTIF_INFO_DLG"), true);
				formCreate();
			}
	
	void jbInit() throws Exception
	{
		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		// With a null layout, each child's setBounds decides its place, top to bottom: the
		// attribute table at y 27 to 199, the value text area at 236 to 316, the chain table at
		// 352 to 456, and the edit button at 463.
		jPanel1.setLayout(null);
		okButt.setText(GuiUtils.getString("BT_OK"));
		okButt.addActionListener(new java.awt.event.ActionListener()
		{

								public void actionPerformed(ActionEvent e)
				{
					okButt_actionPerformed(e);
				}
		});
		
		jScrollPane2.setPreferredSize(new Dimension(4, 80));
		jScrollPane2.setBounds(new Rectangle(12, 236, 473, 80));
		certAttValueTA.setWrapStyleWord(true);
		certAttValueTA.setLineWrap(true);
		certAttValueTA.setEditable(false);
		jScrollPane1.setBounds(new Rectangle(12, 27, 473, 172));
		jLabel1.setText(GuiUtils.getString("TX_CERTINFODLG_CERTATTS"));
		jLabel1.setBounds(new Rectangle(12, 6, 136, 17));
		jLabel2.setText(GuiUtils.getString("TX_CERTINFODLG_CERTVALUE"));
		jLabel2.setBounds(new Rectangle(12, 212, 136, 17));
		jLabel3.setText(GuiUtils.getString("TX_CERTINFODLG_CERTIFSFROMCHAIN"));
		jLabel3.setBounds(new Rectangle(12, 326, 197, 17));
		jScrollPane3.setBounds(new Rectangle(12, 352, 473, 104));
		// The button starts disabled; only valueChanged enables it, once a chain row is selected.
		editCertButt.setEnabled(false);
		editCertButt.setText(GuiUtils.getString("BT_CERTINFODLG_EDITCERT"));
		editCertButt.setBounds(new Rectangle(12, 463, 103, 27));
		editCertButt.addActionListener(new java.awt.event.ActionListener()
		{

								public void actionPerformed(ActionEvent e)
				{
					editCertButt_actionPerformed(e);
				}
		});
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, null);
		jPanel1.add(jLabel1, null);
		jPanel1.add(jScrollPane3, null);
		jPanel1.add(jLabel2, null);
		jPanel1.add(jScrollPane2, null);
		jPanel1.add(jLabel3, null);
		jPanel1.add(editCertButt, null);
		jScrollPane2.getViewport().add(certAttValueTA, null);
		jScrollPane3.getViewport().add(chainCertifTable, null);
		jScrollPane1.getViewport().add(certifInfoTable, null);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		
		// Models, column setup and listeners are attached only after both tables have been placed
		// into their scroll panes.
		createCertifInfoTable();
		
		getContentPane().add(panel1, BorderLayout.CENTER);
	}

	
	void okButt_actionPerformed(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	
	void cancelButt_actionPerformed(ActionEvent e)
	{
		setVisible(false);
		dispose();
	}

	/**
	 * Mouse event handler
	 */
		public void mouseClicked(MouseEvent e){
		//---- table double click event
        	if (e.getClickCount() == 2 &&
    			SwingUtilities.isLeftMouseButton(e)){
        		
				// Only double-clicks on the chain table are handled. The attribute table also
				// sends its clicks here, but they fall through with no action.
				if (e.getSource() == chainCertifTable){
					//---- selected table row
					int row = chainCertifTable.rowAtPoint(e.getPoint()); 
					//---- selects the table row
					chainCertifTable.setRowSelectionInterval(row, row);
					//---- act as the edit button is pressed 
					editCertButt_actionPerformed(null);
					
					return;
				}
        		  	
        	}
    }

	/**
	 * The remaining MouseListener methods are empty; the interface requires them.
	 */
	public void mousePressed(MouseEvent e){
    }

	public void mouseReleased(MouseEvent e){
    }

	public void mouseEntered(MouseEvent e){
    }

	public void mouseExited(MouseEvent e){
    }

	/**
	 * table related events handler
	 */
	public void valueChanged(ListSelectionEvent e){
		// Intermediate events fired while a selection is still being dragged are skipped, so the
		// text area updates once per final selection.
		if (e.getValueIsAdjusting()){
			return;
		}

		// The event source is a selection model, so it is compared with each table's model to tell
		// which table changed.
		ListSelectionModel lsm = (ListSelectionModel) e.getSource();
	  if (lsm == certifInfoTable.getSelectionModel()){
		if (lsm.isSelectionEmpty()) {
			certAttValueTA.setText(null);
		} 
		else {
			// Single-selection mode makes the minimum index the only selected row.
			int selIndex = lsm.getMinSelectionIndex();
			
			String attName = (String)certifInfoTable.getValueAt(selIndex, 0);
			String attValue = (String)certifInfoTable.getValueAt(selIndex, 1);
			
			// Extension values come as one semicolon-separated string. Each ';' becomes a line
			// break so every extension sits on its own line, e.g. "a;b" shows as two lines.
			if (attName.equals(GuiUtils.getString("TX_CERTINFO_TMOD_CRITICALEXT")) ||
					attName.equals(GuiUtils.getString("TX_CERTINFO_TMOD_NOTCRITICALEXT"))){
				
				attValue = attValue.replace(';', '\n');
			}
			
			certAttValueTA.setText(attValue);
		}
	  }
	  
	  else if (lsm == chainCertifTable.getSelectionModel()){
		  if (lsm.isSelectionEmpty()) {
			  editCertButt.setEnabled(false);
		  } 
		  else {
			  editCertButt.setEnabled(true);
		  }
	  }
	}

	/**
	 * Vytvori tabulku s informacemi se certifikatu
	 */
	void createCertifInfoTable(){
		// setupTable reads columns by index, so it must run after the model is assigned and has
		// created the table's columns.
		GuiUtils.setJTable(certifInfoTable, certifInfoTableModel);
		certifInfoTableModel.setupTable(certifInfoTable);
		//---- table event listener
		certifInfoTable.getSelectionModel().addListSelectionListener(this);
		certifInfoTable.addMouseListener(this);
		certifInfoTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		
		GuiUtils.setJTable(chainCertifTable, chainCertifTableModel);
		chainCertifTableModel.setupTable(chainCertifTable);
		//---- table event listener
		chainCertifTable.getSelectionModel().addListSelectionListener(this);
		chainCertifTable.addMouseListener(this);
		chainCertifTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
	}
	
	/**
	 * Nastavi data do dialogu
	 */

	public void setData(CertifInfo certifInfo){
		certifInfoTableModel.setData(certifInfo);
		
		// The chain table's model reads CertifInfo rows, so each parent CertInfo is wrapped in a
		// new CertifInfo before being handed over.
		ArrayList certChainArr = certifInfo.getCertInfo().getParentCertsFromChainArr();
		//---- array of CertifInfo objects
		ArrayList arr = new ArrayList(certChainArr.size() + 1);
		for (int i=0; i < certChainArr.size(); i++){
			arr.add(new CertifInfo((CertInfo)certChainArr.get(i)));
		}
		
		chainCertifTableModel.setData(arr);
	}
	
	/**
	 * Zobrazi detail vybraneho certifikatu z retezce
	 */
	void editCertButt_actionPerformed(ActionEvent e){
		// -1 means no chain row is selected, so nothing opens. Otherwise the selected row's
		// CertifInfo is shown in a nested modal dialog, and setVisible blocks until that dialog
		// closes.
		int selRow = chainCertifTable.getSelectedRow();
		if (selRow == -1){
			return;
		}
		
		CertifInfoDlg dlg = new CertifInfoDlg(this);
		dlg.setData((CertifInfo)chainCertifTableModel.get(selRow));
		dlg.setVisible(true);
	}
}
