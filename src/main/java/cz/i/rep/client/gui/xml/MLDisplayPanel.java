/*
 * Base panel that shows XML as HTML in a read-only JEditorPane inside a scroll pane. It also keeps
 * plainTextMsg, the indented text form, and htmlTextMsg, the HTML before display tweaks. The
 * setXML overloads do nothing here; subclasses override them and use the helpers here to build the
 * text form, show errors, shrink the font and remove the title.
 */
package cz.i.rep.client.gui.xml;

import cz.i.rep.client.gui.GuiUtils;

import java.awt.BorderLayout;
import java.io.File;
import java.io.InputStream;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Panel, ktery zobrazuje XML v HTML formatu
 */
public class MLDisplayPanel extends JPanel
{
    JScrollPane jScrollPane1 = new JScrollPane();
    BorderLayout borderLayout1 = new BorderLayout();
	JEditorPane htmlPane = new JEditorPane();

	/**
	 * Both texts are written by subclasses and read through the getters below.
	 */
	String plainTextMsg = null; // strukturovany text XML
    String htmlTextMsg = null;

    public MLDisplayPanel()
    {
        setLayout(borderLayout1);
        add(jScrollPane1, BorderLayout.CENTER);
	    htmlPane.setEditable(false);
	    htmlPane.setContentType("text/html");
        jScrollPane1.getViewport().add(htmlPane, null);
    }

    public void setXML(File xmlFile){
	}

    public void setXML(File xmlFile, boolean toLower){
	}

    public void setXML(InputStream inputStream){
	}

    public void setXML(InputStream inputStream, boolean toLower){
	}

    public void setXML(InputStream inputStream, boolean toLower, boolean hideTitle){
	}

	public void setHTML(String html){
		htmlPane.setText(html);
	}


    /**
     * navraci text paneKode s menim fontem
     */
    public String getLowerText(String htmlText){
		// Only the first and last occurrences change. Offsets 11 to 13 cover the digits after
		// "font-size: ", so "font-size: 12px" becomes "font-size:  8px". The replacement keeps the
		// same length, so the second offset stays valid even when both indexes point to the same
		// occurrence.
		int sizeIndex = htmlText.indexOf("font-size: 12px");
		if(sizeIndex == -1) return htmlText;
		int sizeIndex2 = htmlText.lastIndexOf("font-size: 12px");
		StringBuffer sb = new StringBuffer(htmlText);
        sb = sb.replace(sizeIndex+11,sizeIndex+13," 8");
        sb = sb.replace(sizeIndex2+11,sizeIndex2+13," 8");
        return sb.toString();
    }

    /**
     * vraci text paneKode s odmazanymi titulkem
     */
    public String removeTitle(String htmlText){
		int titleStart = htmlText.indexOf("<h3>");
		int titleEnd = htmlText.indexOf("</h3>");
		// The cut also drops the one character before <h3>, and +5 skips the closing tag; for
		// "ab<h3>T</h3>c", titleStart is 2 and the result is "ac".
		if (titleStart < 1 || titleEnd < titleStart) return htmlText; // titulek neni
		return new StringBuffer().append(htmlText.substring(0,titleStart-1)).
			append(htmlText.substring(titleEnd+5)).toString();
    }

	/**
	 * Vynuluje zobrazeny text, tj. JEditorPane a plainTextMsg
	 */
	public void clearText() {
        htmlPane.setText("<html><head></head><body></body></html>");
		plainTextMsg = "";
	}

	protected void showError() {
		String message = GuiUtils.getString("TX_XMLDISPLAY_CANTREADXML");
		// Overwrites both the pane and plainTextMsg with the same localized message.
		htmlPane.setText("<html><head></head><body color=red><h1>"+ message +"</h1></body></html>");
		plainTextMsg = message;
    }

	protected void setPlainTextMsg(InputStream is) {
		XMLParserUtils parseUtils = new XMLParserUtils(is);
        // If parsing fails, plainTextMsg keeps its previous value; only a missing root shows the
        // error.
        if (parseUtils != null && parseUtils.isParsingOK()) {
            // from the root element get all xml data
            AdapterNode node = parseUtils.getRoot();
            if (node == null) {
                showError();
                return;
			}
            plainTextMsg = node.getTXT();
		}
	}

	/**
	 * Vraci puvodni text ve strukturovane podobe (kazdy element zacina na novem radku)
	 */
	public String getPlainTextMsg() {
        return this.plainTextMsg;
	}

    /**
     * Vraci HTML text, ktery posilam do textove komponenty (cili ji formatuju)
     */
    public String getHTMLText() {
        return this.htmlTextMsg;
    }

    /**
     * Vraci text, ktery se zobrazuje v komponente.
     */
    public String getDisplayedText() {
        return htmlPane.getText();
    }
}
