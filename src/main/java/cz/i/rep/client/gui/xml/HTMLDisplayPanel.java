/*
 * Displays XML by running it through an XSL stylesheet loaded from the classpath and putting the
 * resulting HTML into the inherited editor pane. The File overload first builds the plain-text
 * form through setPlainTextMsg, so getPlainTextMsg matches the pane; the InputStream overloads
 * only transform. Optional steps shrink the font size and strip the h3 title, after the raw HTML
 * has been saved.
 */
package cz.i.rep.client.gui.xml;

import cz.i.rep.client.gui.GuiUtils;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class HTMLDisplayPanel extends MLDisplayPanel
{
    private static final String xslFile =
        "cz/i/rep/client/gui/res/xml/XMLParcelToHTML.xsl";

    Component parentFrm = null;

    public HTMLDisplayPanel(Component parentFrm)
    {
        this.parentFrm = parentFrm;
    }

    /**
     * Parsuje xml.
     * HTML vytvori XSL transformaci
     */
    public void setXML(File xmlFile)    {
        setXML(xmlFile, false);
    }

	/**
     * Parsuje xml.
     * Textovou podobu vytvori pomoci AdapterNode, HTML XSL transformaci
     */
    public void setXML(File xmlFile, boolean toLower){
		try {
			// The file is opened twice because each parse reads its stream to the end.
			setPlainTextMsg(new FileInputStream(xmlFile));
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
     * stejna metoda supry ridi i osekavani titulku vyhledavac
     */
    public void setXML(InputStream inputStream, boolean toLower,
            boolean hideTitle) {
		try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            tFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");

            // The stylesheet is compiled from the xslFile resource on every call; a missing
            // resource ends in the catch below.
            Transformer transformer = tFactory
                .newTransformer
                (
                     new StreamSource
                     (
                         getClass().getClassLoader().
                             getResource(xslFile).openStream()
                     )
                );

            StringWriter htmlText = new StringWriter();

            transformer.transform
                (
                     new StreamSource(inputStream)
                    ,new StreamResult(htmlText)
                 );

            htmlPane.setContentType("text/html");
            String html = htmlText.toString();
            // Saved before toLower and hideTitle are applied, so getHTMLText returns the unaltered
            // transform output.
            htmlTextMsg = html;
            if (toLower) {
                html = getLowerText(html);
            }
            if (hideTitle) {
                html = removeTitle(html);
            }
            htmlPane.setText(html);
            // Moving the caret to 0 scrolls the pane to the top of the document.
            htmlPane.setCaretPosition(0);

		}
		catch (Exception e) {
			e.printStackTrace();
            // Any failure, whether reading, transforming or loading the stylesheet, leaves the
            // previous pane content and shows a message over parentFrm.
            GuiUtils.message(parentFrm,GuiUtils.getString("TX_XMLDISPLAY_CANTSHOWXML"));
		}
	}
}
