/*
 * Static helpers for the client's Swing GUI. They cover blocking image loading through one shared
 * MediaTracker, recursive key-listener registration, option dialogs labelled from the
 * "cz.i.rep.client.gui.Res" bundle, window centering, table sorting setup and FileChooser label
 * localization. Every dialog and label text passes through getString, which loads the bundle once
 * on first use.
 */
package cz.i.rep.client.gui;

import cz.i.rep.client.gui.table.SortableTableModel;
import cz.i.rep.client.gui.table.TableSorter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Different static utilities
 */
public class GuiUtils {
	/** No instances */	
	private GuiUtils() {
	}
	
	/**
	 * An anonymous Component exists only because MediaTracker needs one. It also serves as the
	 * lock that guards the sID counter.
	 */
	private final static Component sComponent = new Component() {};
	private final static MediaTracker sTracker = new MediaTracker(sComponent);
	/**
	 * Next tracker ID to hand out. It only grows, so each waitForImage call gets a distinct ID.
	 */
	private static int                sID = 0;
	
	/**
	 * Registers the image under a fresh ID, blocks until loading ends, then removes it so the
	 * shared tracker keeps no reference. Returns false if the wait is interrupted or the tracker
	 * reports a load error for that ID, and true otherwise.
	 */
	private static boolean waitForImage(Image image) {
		int id;
		synchronized (sComponent) {
			id = sID++;
		}
		
		// The ID is taken under the lock so that concurrent callers never share one. If they did,
		// one caller could wait on or remove another caller's image.
		sTracker.addImage(image, id);
		try {
			sTracker.waitForID(id);
		} catch (InterruptedException ie) {
			sTracker.removeImage(image, id);
			return false;
		}
		boolean error = sTracker.isErrorID(id);
		sTracker.removeImage(image, id);
		if (error) {
			return false;
		}
		return true;
	}
	
	/**
	 * Loads the image from a file path and blocks until it is fully loaded. Returns null when
	 * loading fails or the wait is interrupted.
	 */
	public static Image blockingLoad(String path) {
		Image image = Toolkit.getDefaultToolkit().getImage(path);
		if (!waitForImage(image))
			return null;
		return image;
	}
	
	/**
	 * Same as blockingLoad, but decodes the image from an in-memory byte array in a supported
	 * image format.
	 */
	public static Image blockingCreate(byte[] streamBytes) {
		Image image = Toolkit.getDefaultToolkit().createImage(streamBytes);
		if (!waitForImage(image))
			return null;
		return image;
	}		
	
    /**
     * Hooks an ESCKeyListener for the dialog into every component nested inside it, so the
     * listener sees ESC whichever child has focus.
     */
    public final static void addESCButtonEvent(JDialog dial) {
        KeyListener escListener = new ESCKeyListener(dial);
        registerAllKeysListener(dial, escListener);
    }
   
    public final static void addKeyEvent(Container cont, KeyListener keyListener) {
      registerAllKeysListener(cont, keyListener);
    }

    /**
     * Filled on the first registerAllKeysListener call through classForName and reused after that.
     */
    static Class containerClassCache;
    static Class componentClassCache;

	private final static void registerAllKeysListener(Container cont, KeyListener keyListener) {
		// if one part fails, the rest doesn't deserve do be done
		try {
			Class containerClass = containerClassCache == null ? (containerClassCache = classForName("java.awt.Container"))
					: containerClassCache;
			Class componentClass = componentClassCache == null ? (componentClassCache = classForName("java.awt.Component"))
					: componentClassCache;
			// Only the children of cont get the listener; cont itself does not.
			Component[] comps = cont.getComponents();
			for (int i = 0; i < comps.length; i++) {
				// A child that is itself a Container is handled depth-first first, so its whole
				// subtree gets the listener before the child does.
				if (containerClass.isAssignableFrom(comps[i].getClass())) {
					Container containerComponent = (Container) comps[i];
					registerAllKeysListener(containerComponent, keyListener);
				}
				comps[i].addKeyListener(keyListener);
			}
		} catch (Exception e) {		
		}
	}
		
	public static void message(Component frm, String message) {
		Object[] options = { getString("BT_OK")};
		// Wrapping the text in html makes JOptionPane render it as HTML in a sans-serif font, so
		// the caller's text may carry HTML tags.
		message = "<html><font face=\"sans-serif\">" + message + "</font></html>";
		JOptionPane.showOptionDialog(frm, message, getString("WT_NOTICE"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
	}	
	
	/**
	 * With no parent component, the message and stack trace go to standard error and no dialog
	 * appears. Otherwise an OK/Details dialog is shown, and Details opens an ErrorMessageDlg.
	 */
	public static void error(Component frm, Exception ex, String localizedMessage) {
		if (frm == null) {
			System.err.println(localizedMessage);
			ex.printStackTrace();
			return;
		}
		String message = "<html><font face=\"sans-serif\">" + localizedMessage + "</font></html>";
		Object[] options = { getString("BT_OK"), getString("BT_ERR_DETAILS")};
		// The return value is the index into options, so 1 means Details. Closing the window
		// returns -1, which is treated like OK.
		int retVal = JOptionPane.showOptionDialog(frm, message, getString("WT_NOTICE"), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		// the second option shows the details
		if (retVal == 1) {
			ErrorMessageDlg dlg = null;
			// ErrorMessageDlg has one constructor per owner type, so the parent is cast to the
			// type that matches it.
			if (frm instanceof JFrame)
				dlg = new ErrorMessageDlg((JFrame) frm, localizedMessage, ex);
			else
				dlg = new ErrorMessageDlg((JDialog) frm, localizedMessage, ex);
			dlg.setVisible(true);
		}		
	}
	
	/**
	 * Return codes of showQuestionWithCancel. They match the indexes of the three buttons.
	 */
	public final static int YES = 0;
	public final static int NO = 1;
	public final static int CANCEL = 2;
	/**
	 * Shows a Yes/No/Cancel dialog. Any result other than 0 or 1 becomes CANCEL, including -1 when
	 * the window is closed without a choice.
	 */
	public static int showQuestionWithCancel(Component frm, String questionText) {
		String[] options = {getString("BT_YES"), getString("BT_NO"), getString("BT_CANCEL")};
		int i = JOptionPane.showOptionDialog(frm, questionText, getString("WT_QUESTION"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		if (i == 0) return YES;
		if (i == 1) return NO;
		return CANCEL;
	}
	
	public static void centerOnScreen(Component comp) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension s = comp.getSize();
		// For example, a 1920x1080 screen and an 800x600 component give (560, 240). A component
		// larger than the screen gets negative coordinates, because nothing clamps them here.
		comp.setLocation((d.width - s.width) / 2, (d.height - s.height) / 2);
	}

	public static void centerOnParent(Component parentWindow, Component childWindow) {
		Dimension parentSize = parentWindow.getSize();
		Dimension frameSize = childWindow.getSize();
		Toolkit.getDefaultToolkit().getScreenSize();
		Point loc = parentWindow.getLocation();
		// For example, a parent at (100, 50) sized 800x600 and a 400x300 child give (300, 200). A
		// child larger than the parent near the top-left corner would go negative, which the next
		// two lines clamp to 0.
		int lx = loc.x + (parentSize.width - frameSize.width) / 2;
		int ly = loc.y + (parentSize.height - frameSize.height) / 2;
		if (lx < 0) lx = 0;
		if (ly < 0) ly = 0;
		childWindow.setLocation(lx, ly);
	}		
	
	private static ResourceBundle labelsRes = null;
	/**
	 * The bundle is loaded once, for the default locale, on the first call. A key that is not in
	 * the bundle makes ResourceBundle.getString throw MissingResourceException.
	 */
	public static String getString(String id) {
		if (labelsRes == null) {
			labelsRes = ResourceBundle.getBundle("cz.i.rep.client.gui.Res");
		}
		return labelsRes.getString(id);
	}	

	public final static Color BUTTON_BACKGROUND = new Color(0xc0d2f3);
	
	public static void debug(String message) {
		System.out.println(message);
	}

	/**
	 * Sets our model to the <code>aJTable</code>
	 *
	 * @param   aJTable      a table in the view
	 * @param   aTableModel  model for the <code>aJTable</code>
	 */
	public static void setJTable(JTable aJTable, SortableTableModel aTableModel) {
		// Add the aTableModel to aJTable via a TableSorter
		aJTable.setShowGrid(false);
		// Column reordering is turned off, so the view's column indexes stay the same as the
		// model's.
		aJTable.getTableHeader().setReorderingAllowed(false);
		// The table shows the sorter, which wraps the model. The model gets a back-reference to
		// the sorter, and header clicks are routed to the sorter to choose the sort column.
		TableSorter aTableSorter = new TableSorter(aTableModel);
		aTableModel.setTableSorter(aTableSorter);
		aJTable.setModel(aTableSorter);
		aTableSorter.addMouseListenerToHeaderInTable(aJTable);
	}

	/**
	 * Puts localized FileChooser texts into UIManager defaults. File choosers read these when they
	 * are built, so this must run before any chooser is created.
	 */
	public final static void localizeSwingControls() {
		
		UIManager.put("FileChooser.lookInLabelText", getString("TX_GUI_LOOKIN") );
		UIManager.put("FileChooser.fileNameLabelText",getString("TX_GUI_FILENAME") );
		UIManager.put("FileChooser.filesOfTypeLabelText",getString("TX_GUI_FILESOFTYPE") );
		UIManager.put("FileChooser.upFolderToolTipText",getString("TX_GUI_UPFOLDER") );
		UIManager.put("FileChooser.upFolderAccessibleName",getString("TX_GUI_UPFOLDERACCESSIBLE") );
		UIManager.put("FileChooser.homeFolderToolTipText",getString("TX_GUI_HOMEFOLDER") );
		UIManager.put("FileChooser.homeFolderAccessibleName",getString("TX_GUI_HOMEFOLDERACCESSIBLE") );
		UIManager.put("FileChooser.newFolderToolTipText",getString("TX_GUI_NEWFOLDER") );
		UIManager.put("FileChooser.newFolderAccessibleName",getString("TX_GUI_NEWFOLDERACCESSIBLE") );
		UIManager.put("FileChooser.listViewButtonToolTipText", getString("TX_GUI_LISTVIEW") );
		UIManager.put("FileChooser.listViewButtonAccessibleName", getString("TX_GUI_LISTVIEWACCESSIBLE") );
		UIManager.put("FileChooser.detailsViewButtonToolTipText", getString("TX_GUI_DETAILVIEW") );
		UIManager.put("FileChooser.detailsViewButtonAccessibleName", getString("TX_GUI_DETAILVIEWACCESSIBLE") );
		UIManager.put("FileChooser.fileDescriptionText", getString("TX_GUI_FILEDESCRIPTTEXT") );
		UIManager.put("FileChooser.directoryDescriptionText", getString("TX_GUI_DIRECTORYDESCRIPT") );
		UIManager.put("FileChooser.newFolderErrorText", getString("TX_GUI_CANTCREATENEWFOLDER") );
		// The separator is a fixed literal and is not localized.
		UIManager.put("FileChooser.newFolderErrorSeparator", " : " );
		UIManager.put("FileChooser.acceptAllFileFilterText", getString("TX_GUI_ALLFILESFILTER") );
		UIManager.put("FileChooser.cancelButtonText", getString("TX_GUI_CANCELBUTT") );
		UIManager.put("FileChooser.saveButtonText", getString("TX_GUI_SAVEBUTT") );
		UIManager.put("FileChooser.openButtonText", getString("TX_GUI_OPENBUTT") );
		UIManager.put("FileChooser.saveDialogTitleText", getString("TX_GUI_SAVETITLE") );
		UIManager.put("FileChooser.openDialogTitleText", getString("TX_GUI_OPENTITLE") );
		UIManager.put("FileChooser.updateButtonText", getString("TX_GUI_UPDATEBUTT") );
		UIManager.put("FileChooser.helpButtonText", getString("TX_GUI_HELPBUTT") );
		UIManager.put("FileChooser.win32.newFolder", getString("TX_GUI_NEWFOLDERNAME") );
		UIManager.put("FileChooser.win32.newFolder.subsequent", getString("TX_GUI_NEWFOLDERNAMESUBSEQ") );
		UIManager.put("FileChooser.other.newFolder", getString("TX_GUI_NEWFOLDEROTHER") );
		UIManager.put("FileChooser.other.newFolder.subsequent", getString("TX_GUI_NEWFOLDEROTHERSEQ"));
		UIManager.put("FileChooser.cancelButtonToolTipText", getString("TX_GUI_CLOSEFILEDLG_TIP") );
		UIManager.put("FileChooser.saveButtonToolTipText", getString("TX_GUI_SAVEBUTT_TIP") );
		UIManager.put("FileChooser.openButtonToolTipText", getString("TX_GUI_OPENBUTT_TIP") );
		UIManager.put("FileChooser.updateButtonToolTipText", getString("TX_GUI_UPDAT_TIP") );
		UIManager.put("FileChooser.helpButtonToolTipText", getString("TX_GUI_HELPBUTT_TIP") );
		UIManager.put("FileChooser.pathLabelText", getString("TX_GUI_PATHLABEL") );
		UIManager.put("FileChooser.filterLabelText", getString("TX_GUI_FILTERLABEL") );
		UIManager.put("FileChooser.foldersLabelText", getString("TX_GUI_FOLDERSLABEL") );
		UIManager.put("FileChooser.filesLabelText", getString("TX_GUI_FILESLABEL") );
		UIManager.put("FileChooser.enterFileNameLabelText", getString("TX_GUI_ENTERFILENAME") );
	}
         
	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so callers need no
	 * throws clause. Because that is an Error, the catch (Exception) in registerAllKeysListener
	 * does not swallow it.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}         
}
