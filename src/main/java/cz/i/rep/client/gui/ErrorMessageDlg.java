/*
 * Builds and shows a modal error dialog that renders a message, the exception's message and its
 * stack trace as HTML, and keeps a plain-text twin of the same content for the clipboard. Both
 * constructors store the message and exception first, then call jbInit to lay out the buttons and
 * scroll pane and jbInitRest to size the window and fill the pane. initHTMLPane builds the HTML
 * and plain-text versions side by side, and the copy button puts the plain one on the system
 * clipboard.
 */
package cz.i.rep.client.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Zobrazuje dialog s nekolika radky a s odmackavatelnym vypisem exceptionu (kdyz je k dispozici)
 * se stack tracem
 */
public class ErrorMessageDlg extends JDialog {
	
	JPanel panel1 = new JPanel();
	JPanel jPanel2 = new JPanel();
	JButton cancelButt = new JButton();
	BorderLayout borderLayout1 = new BorderLayout();
	JScrollPane jScrollPane1 = new JScrollPane();
	JEditorPane errorPane = new JEditorPane();
	JButton copyButt = new JButton();
	//	Hlavni text chybove hlasky
	String errMessage = null;
	//	Exception, we use its stack-trace
	Throwable exception = null;
	/**
	 * Filled by initHTMLPane; the copy button puts this text, not the HTML, on the clipboard.
	 */
	String errMessageForCopy = null;
	
	/**
	 * Constructs the error dialog
	 */
	public ErrorMessageDlg (JFrame parentFrm, String errMessage, Throwable exception) {
		// The final true makes the dialog modal, so the caller blocks until it is closed.
		super (parentFrm, GuiUtils.getString("WT_ERROR_MESSAGE_DLG"), true);
		this.errMessage = errMessage;
		this.exception = exception;
		try  {
			jbInit();
			jbInitRest();
		} catch(Exception ex) {ex.printStackTrace();}
	}
	public ErrorMessageDlg (JDialog parentDlg, String errMessage, Throwable exception) {
		super (parentDlg, GuiUtils.getString("WT_ERROR_MESSAGE_DLG"), true);
		this.errMessage = errMessage;
		this.exception = exception;
		try  {
			jbInit();
			jbInitRest();
		} catch(Exception ex) {ex.printStackTrace();}
	}
	/**
	 * Runs after jbInit and after the message fields are set, because initHTMLPane reads
	 * errMessage and exception.
	 */
	void jbInitRest() throws Exception {
        setSize (700, 450);
		setResizable (true);
		GuiUtils.centerOnScreen (this);
		GuiUtils.addESCButtonEvent (this);
        initHTMLPane();
	}
	void jbInit() throws Exception {
		panel1.setLayout(borderLayout1);
		jPanel2.setBorder(BorderFactory.createEtchedBorder());
		jPanel2.setPreferredSize(new Dimension(10, 40));
		cancelButt.setText(GuiUtils.getString("BT_CANCEL"));
		cancelButt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelButt_actionPerformed(e);
        }
    });
		copyButt.setText (GuiUtils.getString("BT_ERRMSGDLG_COPY"));
		copyButt.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            copyButt_actionPerformed (e);
        }
    });
		jPanel2.add(cancelButt, null);
		jPanel2.add (copyButt, null);
		panel1.add(jPanel2, BorderLayout.SOUTH);
		panel1.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(errorPane, null);
		getContentPane().add(panel1,  BorderLayout.CENTER);
	}

	void cancelButt_actionPerformed(ActionEvent e) {
        setVisible(false);
        dispose();
	}
	/**
	 * The funtion prints stack strace in to pane
	 *
	 */
    private void initHTMLPane() {
        errorPane.setEditable(false);
        errorPane.setContentType("text/html");
    	//
		StringBuffer buff = new StringBuffer();
		StringBuffer buff2 = new StringBuffer();
        buff.append("<html><head></head><body color=red bgcolor=#BACEEA><h2><font color=red face=\"sans-serif\">");
        // A null message is replaced by the localized unknown-error text in both versions.
        if (errMessage == null) {
        	String UNKNOWN_ERR = GuiUtils.getString("BT_ERRMSGDLG_UNKNOWERR");
	        buff.append(UNKNOWN_ERR);
	        buff2.append (UNKNOWN_ERR);
        }
        else {
	        buff.append(errMessage);
	        buff2.append (errMessage);
        }
		//
		buff.append("</font></h2><hr><font color=black face=\"sans-serif\">");
		buff.append(GuiUtils.getString("TX_ERRMSGDLG_DETAIL"));
		buff2.append(GuiUtils.getString("TX_ERRMSGDLG_DETAIL2"));
		// The exception's message is added only when both the exception and its message are
		// non-null; the plain version ends it with a newline.
		if (exception != null && exception.getMessage() != null)	{
			buff.append(exception.getMessage());
			buff2.append (exception.getMessage()).append("\n");
		}
		buff.append("</font>");
        //	Stack trace
        if (exception != null) {
            buff.append("<p><font color=green face=\"sans-serif\">");
	        try {
	            // The trace is printed into an in-memory writer and re-read line by line, so the
	            // HTML can join the lines with <br> and the plain text with \n.
	            StringWriter sw = new StringWriter();
	            PrintWriter pw = new PrintWriter(sw);
	            exception.printStackTrace(pw);
	            pw.close();
	            BufferedReader br = new BufferedReader(new StringReader(sw.getBuffer().toString()));
	            String line = null;
				while ((line = br.readLine()) != null) {
					buff.append(line).append("<br>");
					buff2.append(line).append("\n");
				}
	            buff.append("</font>");
		        br.close();
		    } catch (IOException e) {}
        }
		buff.append("</body></html>");
        //	Set text to the error pane
        errorPane.setText (buff.toString());
        this.errMessageForCopy = buff2.toString();
    }
    /**
     * Place the plain-text error message on the system clipboard.
     */
    private void copyToClipboard() {
    	// Any failure to reach the system clipboard is reported through GuiUtils.error instead of
    	// being thrown.
    	try {
	        Clipboard clipboard = getToolkit().getSystemClipboard();
	        StringSelection contents = new StringSelection (errMessageForCopy);
	        clipboard.setContents (contents, defaultClipboardOwner);
	    } catch (Exception e) {GuiUtils.error (this, e, GuiUtils.getString("MSG_ERRMSGDLG_CANTCOPY"));}
    }
    
    void copyButt_actionPerformed(ActionEvent e) { copyToClipboard(); }

    /**
     * One shared owner for every dialog; its lostOwnership does nothing, so losing the clipboard
     * to another application needs no handling.
     */
    static final ClipboardOwner defaultClipboardOwner = new ClipboardObserver();
	static class ClipboardObserver implements ClipboardOwner {
		public void lostOwnership (Clipboard clipboard, Transferable contents) {}
	}
}
