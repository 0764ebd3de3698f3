/*
 * Displays XML by parsing it once with XMLParserUtils and letting AdapterNode render the DOM as
 * coloured HTML for the pane and as indented text for plainTextMsg. The File and shorter overloads
 * only open or pass on the stream to the three-argument method, where all the work happens.
 * htmlTextMsg is not set here.
 */
package cz.i.rep.client.gui.xml;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Panel, ktery zobrazuje XML v HTML formatu
 */
public class XMLDisplayPanel extends MLDisplayPanel
{
	Component parentFrm = null;

    public XMLDisplayPanel(Component parentFrm)
    {
        this.parentFrm = parentFrm;
    }

    /**
     * Parsuje xml.
     * Pouzije k tomu XML parsovaci, HTML tvorici metody tridy AdapterNode
     */
    public void setXML(File xmlFile){
        setXML(xmlFile, false);
    }

	/**
     * Parsuje xml.
     * Pouzije k tomu XML parsovaci, HTML tvorici metody tridy AdapterNode
     */
    public void setXML(File xmlFile, boolean toLower){
		try {
			setXML(new FileInputStream(xmlFile),toLower);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void setXML(InputStream inputStream){
        setXML(inputStream, false);
    }

    public void setXML(InputStream inputStream, boolean toLower) {
        setXML(inputStream, toLower, false);
    }

    /**
     * toLower a hideTitle se zde nepouzivaji
     */
    public void setXML(InputStream inputStream, boolean toLower,
            boolean hideTitle) {

	XMLParserUtils parseUtils = new XMLParserUtils(inputStream);
        // When parsing fails nothing changes, so the pane keeps its previous content.
        if (parseUtils != null && parseUtils.isParsingOK()) {
            // from the root element get all xml data
            AdapterNode node = parseUtils.getRoot();
            if (node == null) {
                showError();
                return;
            }
            else {
                htmlPane.setContentType("text/html");
                String html = node.getHtml();
                if (html == null) {
                    showError();
                }
                else {
                    htmlPane.setText(html);
                }
                // Both renderings come from the same parsed root, so the stream is read only once.
                htmlPane.setCaretPosition(0);
                plainTextMsg = node.getTXT();
            }
        }
	}
}
