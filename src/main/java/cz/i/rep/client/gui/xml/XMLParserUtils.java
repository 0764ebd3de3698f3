/*
 * Each of the three constructors turns a file, byte stream or character stream into an InputSource
 * and hands it to the shared parse method, so the object is either parsed or failed as soon as it
 * is built.
 */
package cz.i.rep.client.gui.xml;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Parses an XML document into an AdapterNode tree. getRoot() is the document node, so its first
 * child is the root element. Whitespace text nodes are kept (the print code counts children by
 * position) and element names are read as written (getNodeName), prefix included.
 * No DTD is loaded. On a parse error isParsingOK() is false and getRoot() is null.
 */
public class XMLParserUtils {
    AdapterNode root = null;

    public XMLParserUtils(File xmlFile) {
        // The file is passed as a URI string, so the parser opens it itself and can resolve
        // relative references against it.
        parse(new InputSource(xmlFile.toURI().toString()));
    }

    public XMLParserUtils(InputStream inputStream) {
        parse(new InputSource(inputStream));
    }

    public XMLParserUtils(Reader reader) {
        parse(new InputSource(reader));
    }

    private void parse(InputSource source) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating(false);
            // Coalescing merges CDATA sections into the surrounding text, so each text run arrives
            // as a single node.
            factory.setCoalescing(true);
            // If the factory does not support this feature, setFeature throws
            // ParserConfigurationException, which lands in the catch just like a parse error.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(source);
            root = new AdapterNode(document);
        }
        catch (Exception e) {
            e.printStackTrace();
            root = null;
        }
    }

    public boolean isParsingOK() {
        return root != null;
    }

    public AdapterNode getRoot() {
        return root;
    }
}
