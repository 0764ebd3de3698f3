/*
 * jbInit builds the dialog once with the buttons of one mode only, and the AttachmentTableModel is
 * filled after that. The total-size label is refreshed after every add or remove, and table
 * selection enables the row buttons through valueChanged. Open and save turn the selected view
 * rows into original positions with getOrigIndex and pass a 0/1 mask to ZipUtils, which extracts
 * from the zip named by the attachment's filePath. Only OK sets the result, so any other way of
 * closing leaves it null.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.REPClient;
import cz.i.rep.client.zip.ZipUtils;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal list of the attachments of a parcel. For a parcel being written (isSave_orOpen false)
 * files can be added and removed; for a received parcel (true) the attachments, entries of the
 * parcel's zip (AttachmentInfo.filePath), can be saved or opened.
 * getSelectedAttachmentInfoArr() is the list after OK, null after Cancel.
 */
public class AttachmentDlg extends JDialog implements ListSelectionListener {
	/**
	 * This is fixed at construction, and jbInit reads it to decide which pair of buttons exists.
	 */
	boolean isSave_orOpen = false;
	ArrayList selectedAttachmentInfoArr = null;
	/**
	 * The model is final and built before jbInit, because jbInit hands it to the table.
	 */
	final AttachmentTableModel attachmentTableModel;

	JPanel panel1 = new JPanel();
	JPanel jPanel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JPanel jPanel3 = new JPanel();
	JScrollPane jScrollPane1 = new JScrollPane();
	JTable attachmentTable = new JTable();
	JLabel totalSizeLabel = new JLabel();
	JButton okButt = new JButton();
	JButton cancelButt = new JButton();
	JButton addButt = new JButton();
	JButton removeButt = new JButton();
	JButton openButt = new JButton();
	JButton saveButt = new JButton();

	public AttachmentDlg(Frame parentFrm, boolean isSave_orOpen, ArrayList attachmentInfoArr) {
		super(parentFrm, GuiUtils.getString("WT_ATTACHMENT_DLG"), true);
		this.isSave_orOpen = isSave_orOpen;
		attachmentTableModel = new AttachmentTableModel(isSave_orOpen);
		try {
			// The layout must exist before the data, and the size label is set after the data so
			// it shows the starting total. An exception while building is only printed, and the
			// dialog still opens.
			jbInit();
			if (attachmentInfoArr != null) attachmentTableModel.setData(attachmentInfoArr);
			updateTotalSize();
			setSize(520, 300);
			setResizable(false);
			GuiUtils.centerOnParent(parentFrm, this);
			GuiUtils.addESCButtonEvent(this);
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception {
		panel1.setLayout(new BorderLayout());
		jPanel1.setLayout(new BorderLayout());
		jPanel1.setBorder(BorderFactory.createRaisedBevelBorder());
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		jPanel3.setPreferredSize(new Dimension(100, 10));
		// With a null layout, the two mode buttons sit at the fixed bounds set below, inside the
		// east strip that is 100 pixels wide.
		jPanel3.setLayout(null);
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
		if (isSave_orOpen) {
			openButt.setText(GuiUtils.getString("BT_ATTACHDLG_OPEN"));
			openButt.setBounds(new Rectangle(3, 5, 96, 27));
			// Open and save start disabled and stay so until a row is selected, while Add is
			// always usable.
			openButt.setEnabled(false);
			openButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					openButt_actionPerformed(e);
				}
			});
			saveButt.setText(GuiUtils.getString("BT_ATTACHDLG_SAVE"));
			saveButt.setBounds(new Rectangle(3, 37, 96, 27));
			saveButt.setEnabled(false);
			saveButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					saveButt_actionPerformed(e);
				}
			});
			jPanel3.add(openButt, null);
			jPanel3.add(saveButt, null);
		}
		else {
			addButt.setText(GuiUtils.getString("BT_ATTACHDLG_ADD"));
			addButt.setBounds(new Rectangle(3, 5, 96, 27));
			addButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addButt_actionPerformed(e);
				}
			});
			removeButt.setText(GuiUtils.getString("BT_ATTACHDLG_REMOVE"));
			removeButt.setBounds(new Rectangle(3, 37, 96, 27));
			removeButt.setEnabled(false);
			removeButt.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					removeButt_actionPerformed(e);
				}
			});
			jPanel3.add(addButt, null);
			jPanel3.add(removeButt, null);
		}
		totalSizeLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		panel1.add(jPanel1, BorderLayout.CENTER);
		jPanel1.add(jScrollPane1, BorderLayout.CENTER);
		jPanel1.add(jPanel3, BorderLayout.EAST);
		jPanel1.add(totalSizeLabel, BorderLayout.SOUTH);
		jScrollPane1.getViewport().add(attachmentTable, null);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		jPanel2.add(okButt, null);
		jPanel2.add(cancelButt, null);
		getContentPane().add(panel1, BorderLayout.CENTER);

		// setupTable runs after GuiUtils.setJTable has received the table and the model, and the
		// selection listener is added last so that it feeds valueChanged.
		GuiUtils.setJTable(attachmentTable, attachmentTableModel);
		attachmentTableModel.setupTable(attachmentTable);
		attachmentTable.getSelectionModel().addListSelectionListener(this);
	}

	public ArrayList getSelectedAttachmentInfoArr() {
		return selectedAttachmentInfoArr;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Only the final event of a drag selection is handled. All four row buttons follow the
		// selection, and the two not added to the panel have no visible effect.
		if (e.getValueIsAdjusting()) return;
		boolean bSelected = (attachmentTable.getSelectedRowCount() > 0);
		removeButt.setEnabled(bSelected);
		openButt.setEnabled(bSelected);
		saveButt.setEnabled(bSelected);
	}

	void okButt_actionPerformed(ActionEvent e) {
		// a list of its own: the caller clears its list before copying this one into it
		selectedAttachmentInfoArr = new ArrayList(attachmentTableModel.getData());
		setVisible(false);
		dispose();
	}

	void cancelButt_actionPerformed(ActionEvent e) {
		setVisible(false);
		dispose();
	}

	void addButt_actionPerformed(ActionEvent e) {
		JFileChooser chooser = new JFileChooser();
		chooser.setMultiSelectionEnabled(true);
		// Any result other than Approve, such as cancel or an error, adds nothing.
		if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File[] files = chooser.getSelectedFiles();
		// Directories are skipped, and a file whose absolute path is already listed is not added
		// twice: choosing a.txt and b.txt while a.txt is listed adds only b.txt.
		for (int i = 0; i < files.length; i++) {
			// the same file is attached only once
			if (!files[i].isFile() || attachmentTableModel.bFileInserted(files[i].getAbsolutePath())) continue;
			AttachmentInfo anAttachmentInfo = new AttachmentInfo();
			anAttachmentInfo.filePath = files[i].getAbsolutePath();
			anAttachmentInfo.fileName = files[i].getName();
			anAttachmentInfo.computeFileSize();
			attachmentTableModel.addData(anAttachmentInfo);
		}
		updateTotalSize();
	}

	void removeButt_actionPerformed(ActionEvent e) {
		// All selected rows are removed in one call by their view indexes. Clearing the selection
		// afterwards disables Remove through valueChanged.
		attachmentTableModel.removeData(attachmentTable.getSelectedRows());
		attachmentTable.clearSelection();
		updateTotalSize();
	}

	/** Extracts each selected attachment into the temporary folder and opens it. */
	void openButt_actionPerformed(ActionEvent e) {
		int[] selRows = attachmentTable.getSelectedRows();
		try {
			for (int i = 0; i < selRows.length; i++) {
				AttachmentInfo anAttachmentInfo = (AttachmentInfo)attachmentTableModel.get(selRows[i]);
				// The temporary file keeps only the last name part of fileName, so an entry stored
				// with a folder path still lands directly in the temporary folder, and the same
				// name always maps to the same temporary file.
				File tmpFile = new File(REPClient.getInstance().getTemporaryFolder(), new File(anAttachmentInfo.fileName).getName());
				// Each unzip call handles one attachment, given as a one-element index array. The
				// first failure ends the loop, and one error is shown for the rest.
				unzip(anAttachmentInfo.filePath, new int[] {attachmentTableModel.getOrigIndex(selRows[i])}, null, tmpFile);
				Desktop.getDesktop().open(tmpFile);
			}
		}
		catch (Exception ex) {
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_ATTACHDLG_CANTOPEN"));
		}
	}

	/**
	 * One attachment is saved under a file name the user picks, several into a folder the
	 * user picks.
	 */
	void saveButt_actionPerformed(ActionEvent e) {
		int[] selRows = attachmentTable.getSelectedRows();
		// With nothing selected, the method returns before any chooser appears.
		if (selRows.length == 0) return;
		File defFolder = new File(REPClient.getInstance().getSaveAttachFolder());
		int[] origIndexes = new int[selRows.length];
		// View rows become original positions because the mask passed to ZipUtils follows the
		// order of the zip's entries, not the table's current order.
		for (int i = 0; i < selRows.length; i++) origIndexes[i] = attachmentTableModel.getOrigIndex(selRows[i]);
		AttachmentInfo firstInfo = (AttachmentInfo)attachmentTableModel.get(selRows[0]);
		try {
			if (selRows.length == 1) {
				// The suggested file is the attachment's own name inside the configured save
				// folder.
				SmartFileChooser chooser = new SmartFileChooser(new File(defFolder, new File(firstInfo.fileName).getName()));
				if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
				// destDirectory is null and destFile is set, so the one entry is written under the
				// chosen name.
				unzip(firstInfo.filePath, origIndexes, null, chooser.getSelectedFile());
			}
			else {
				JFileChooser chooser = new JFileChooser(defFolder);
				chooser.setDialogTitle(GuiUtils.getString("MSG_ATTACHDLG_CHOOSEDESTFOLDER"));
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
				// destFile is null, so every marked entry is written into the chosen folder. All
				// of them are read from firstInfo.filePath, which holds because the attachments of
				// a received parcel share one zip.
				unzip(firstInfo.filePath, origIndexes, chooser.getSelectedFile().getAbsolutePath(), null);
			}
		}
		catch (Exception ex) {
			GuiUtils.error(this, ex, GuiUtils.getString("MSG_ATTACHDLG_CANTSAVE"));
		}
	}

	/**
	 * Extracts the zip entries at the given positions; the attachment list is in the order of
	 * the zip's entries.
	 */
	private void unzip(String zipPath, int[] origIndexes, String destDirectory, File destFile) {
		// The mask has one slot per listed attachment, with 1 for each wanted entry: with four
		// attachments and original indexes 1 and 3, fileIndex is {0, 1, 0, 1}.
		int[] fileIndex = new int[attachmentTableModel.getData().size()];
		for (int i = 0; i < origIndexes.length; i++) fileIndex[origIndexes[i]] = 1;
		ZipUtils.unzipFileAttachementInfoObjects(zipPath, destDirectory, fileIndex, destFile);
	}

	void updateTotalSize() {
		// The model returns the total already formatted as text, and it is appended to the
		// localized label.
		totalSizeLabel.setText(GuiUtils.getString("TX_ATTACHDLG_TOTALSIZE").concat(attachmentTableModel.getTotalAttachmentsSize()));
	}
}
