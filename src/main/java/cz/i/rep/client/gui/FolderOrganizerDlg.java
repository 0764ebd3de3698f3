/*
 * Modal dialog that lets the user pick a destination folder from the shared FolderNode tree,
 * either to move or copy a folder or to move or copy messages into one. The constructor stores the
 * mode and source folder and builds the UI through jbInit. The OK button stays disabled until
 * valueChanged approves the current selection against the source folder. OK stores the selected
 * node's FolderInfo and closes, while Cancel and ESC close without setting it, so once the
 * blocking show returns the caller reads getSelectedFolderInfo and gets null when no choice was
 * made. The mode only selects the prompt text.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class FolderOrganizerDlg extends JDialog implements MouseListener, TreeSelectionListener
{
	/**
	 * Mode codes passed as _type; setMessageLabelText maps each to its prompt, and any other value
	 * leaves the label empty.
	 */
	static final int TYPE_FOLDER_MOVE = 1;

	static final int TYPE_FOLDER_COPY = 2;
	
	static final int TYPE_MESSAGE_TO_FOLDER_MOVE = 10;

	static final int TYPE_MESSAGE_TO_FOLDER_COPY = 11;
	
	JPanel				panel1					= new JPanel();

	JPanel				jPanel1					= new JPanel();

	JPanel				jPanel2					= new JPanel();

	JButton				okButt					= new JButton();

	JButton				cancelButt				= new JButton();

	BorderLayout		borderLayout1			= new BorderLayout();

	BorderLayout		borderLayout2			= new BorderLayout();

	JScrollPane			jScrollPane1			= new JScrollPane();

	JTree				folderTree				= null;

	Border				border1;

	JLabel				messageLabel			= new JLabel();

	Border				border2;

	int 				type					= 0;
	
	JFrame				parentFrm				= null;
	
	FolderNode			folderRootNode			= null;

	/**
	 * Stays null unless OK is pressed with a node selected, so null after the dialog closes means
	 * no folder was chosen.
	 */
	FolderInfo			selectedFolderInfo		= null;
	
    /**
     * The folder being moved or copied, or the one holding the messages; valueChanged reads its
     * type and id, so it must not be null once the tree selection can change.
     */
    FolderInfo 			srcFolderInfo			= null;	
	
	public FolderOrganizerDlg(JFrame parent, FolderNode _folderRootNode, int _type, FolderInfo _srcFolderInfo)
	{
		// True makes the dialog modal, which blocks the caller until the dialog is disposed.
		super( parent, GuiUtils.getString("WT_FOLDER_ORG_DLG"), true );

		this.parentFrm = parent;

		this.type = _type;
		
		this.srcFolderInfo = _srcFolderInfo;
		
		this.folderRootNode = _folderRootNode;
		// A failure while building or placing the dialog is only printed, and the dialog is still
		// constructed.
		try
		{
			jbInit();

			setSize( 350, 300 );
			setResizable( false );

			GuiUtils.centerOnScreen( this );

			GuiUtils.addESCButtonEvent( this );
		}

		catch( Exception ex )
		{
			ex.printStackTrace();
		}
	}

	void jbInit() throws Exception
	{
		border1 = BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder( Color.white, new Color(
				134, 134, 134 ) ), BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );
		border2 = BorderFactory.createCompoundBorder( BorderFactory.createEtchedBorder( Color.white, new Color(
				134, 134, 134 ) ), BorderFactory.createEmptyBorder( 0, 5, 0, 0 ) );

		// The tree must exist before the scroll pane's viewport is given it further down.
		createFolderTree();
		
		panel1.setLayout( borderLayout1 );
		jPanel2.setBorder( BorderFactory.createEtchedBorder() );
		jPanel2.setPreferredSize( new Dimension( 10, 40 ) );
		jPanel1.setBorder( BorderFactory.createRaisedBevelBorder() );
		jPanel1.setLayout( borderLayout2 );
		okButt.setText( GuiUtils.getString("BT_OK") );
		okButt.addActionListener( new java.awt.event.ActionListener()
		{

			public void actionPerformed( ActionEvent e )
			{
				okButt_actionPerformed( e );
			}

		} );
		cancelButt.setText( GuiUtils.getString("BT_CANCEL") );
		cancelButt.addActionListener( new java.awt.event.ActionListener()
		{

			public void actionPerformed( ActionEvent e )
			{
				cancelButt_actionPerformed( e );
			}

		} );
		jScrollPane1.setBorder( null );
		messageLabel.setBorder( border2 );
		messageLabel.setPreferredSize( new Dimension( 4, 28 ) );
		panel1.add( jPanel1, BorderLayout.CENTER );
		jPanel1.add( jScrollPane1, BorderLayout.CENTER );
		jPanel1.add( messageLabel, BorderLayout.NORTH );
		jScrollPane1.getViewport().add( folderTree, null );
		panel1.add( jPanel2, BorderLayout.SOUTH );
		jPanel2.add( okButt, null );
		jPanel2.add( cancelButt, null );

		setMessageLabelText();
		
		// Nothing is selected yet, so OK starts disabled; only valueChanged turns it on.
		okButt.setEnabled(false);
		
		getContentPane().add( panel1, BorderLayout.CENTER );
	}

	void okButt_actionPerformed( ActionEvent e )
	{
		// Takes the folder from the current selection; if nothing is selected, selectedFolderInfo
		// keeps its earlier value.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)folderTree.getLastSelectedPathComponent();
		if ( node != null) 
		{
	    	selectedFolderInfo = (FolderInfo)node.getUserObject();
		}    	
		
		// Hiding and then disposing releases the modal block so the caller can read the result.
		setVisible( false );
		dispose();
	}

	void cancelButt_actionPerformed( ActionEvent e )
	{
		setVisible( false );
		dispose();
	}

	public void mouseClicked( MouseEvent e )
	{}

	public void mousePressed( MouseEvent e )
	{}

	public void mouseReleased( MouseEvent e )
	{}

	public void mouseEntered( MouseEvent e )
	{}

	public void mouseExited( MouseEvent e )
	{}

	public void valueChanged(TreeSelectionEvent e) 
	{
		// Ignores selection events from any other tree that might register this listener.
		if ( e.getSource() == folderTree ) 
		{
	    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)folderTree.getLastSelectedPathComponent();

	    	if (node == null)
	    		return;
	    	
	    	// FolderNode.isLeaf always returns false, so for FolderNode entries this test filters
	    	// nothing.
	    	if (!node.isLeaf()) 
	    	{
				FolderInfo folderNodeInfo = (FolderInfo)node.getUserObject();   
				
				boolean bEnable = true;
				
				int folderType = folderNodeInfo.getType();
				
				int srcFolderType = srcFolderInfo.getType();
				
				// Container and virtual folders never accept the item.
				if ((folderType == FolderInfo.CENTER) ||
					(folderType == FolderInfo.LOCAL) ||
					(folderType == FolderInfo.ROOT) ||
					(folderType == FolderInfo.TOSEND) ||
					(folderType == FolderInfo.CENTER_INBOX) ||
					(folderType == FolderInfo.CENTER_SENT))
				{
					okButt.setEnabled(false);
					return;
				}   
				
				// same location check
				if (srcFolderInfo.id.intValue() == folderNodeInfo.id.intValue()) 
				{
					okButt.setEnabled(false);
					return;
				}

				// Items from TEMPLATES, DRAFTS or TRASH may go only to one of those three: TRASH
				// (103) to DRAFTS (105) is allowed, while TRASH to INBOX is refused.
				if (((srcFolderType == FolderInfo.TEMPLATES) ||		// disabled: if some is in system defined special folder
					 (srcFolderType == FolderInfo.DRAFTS) ||
					 (srcFolderType == FolderInfo.TRASH)) && !    // move it to user defined folder
					 ((folderType == FolderInfo.TEMPLATES) ||
					  (folderType == FolderInfo.DRAFTS) ||
					  (folderType == FolderInfo.TRASH)))
				{
					okButt.setEnabled(false);
					return;
				}
				
				// INBOX and SENT cannot exchange items directly, but INBOX to TRASH passes every
				// check and enables OK.
				if (((srcFolderType == FolderInfo.INBOX && folderType == FolderInfo.SENT) ||  // disabled: from sent to inbox and vice versa
						 (srcFolderType == FolderInfo.SENT && folderType == FolderInfo.INBOX)))
				{
					okButt.setEnabled(false);
					return;
				}
				
				okButt.setEnabled(true);
				
	    	}
		}
	}

	void createFolderTree()
	{
		// The dialog shows the caller's own node tree rather than a copy, so the folder it returns
		// is the live FolderInfo object.
		folderTree = new JTree( folderRootNode );
        folderTree.setCellRenderer(new MailFolderTreeRenderer());
        folderTree.setRootVisible(true);
        folderTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        folderTree.putClientProperty("JTree.lineStyle", "Angled");
        folderTree.addTreeSelectionListener(this);

        //expand whole tree
        for (int i = 0; i < folderTree.getRowCount(); i++) {
            folderTree.expandRow(i);
        }
        
	}

	void setMessageLabelText( )
	{
		switch ( type )
		{

			case TYPE_FOLDER_MOVE:
				messageLabel.setText( GuiUtils.getString("MSG_FOLDERORGDLG_MOVEFOLDER") );
				break;

			case TYPE_FOLDER_COPY:
				messageLabel.setText( GuiUtils.getString("MSG_FOLDERORGDLG_COPYFOLDER") );
				break;
				
			case TYPE_MESSAGE_TO_FOLDER_MOVE:
				messageLabel.setText( GuiUtils.getString("MSG_FOLDERORGDLG_MOVEMESSAGES") );
				break;
				
			case TYPE_MESSAGE_TO_FOLDER_COPY:
				messageLabel.setText( GuiUtils.getString("MSG_FOLDERORGDLG_COPYMESSAGES") );
				break;
				
		}
	}
	
	public FolderInfo getSelectedFolderInfo()
	{
		return selectedFolderInfo;
	}
}
