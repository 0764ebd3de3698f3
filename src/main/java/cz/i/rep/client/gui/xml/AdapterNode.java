/*
 * Wraps a DOM Node to walk its children and to render the subtree below it either as coloured HTML
 * for an editor pane (getHtml, printNode) or as plain text (getTXT, printNodeTXT). Both renderers
 * recurse through child AdapterNodes. Each element's name and attributes go on their own line, and
 * non-blank text goes in brackets after them. Indentation is three spaces per level, and each
 * nesting adds two levels. The compress flag, false unless changed, makes child and childCount see
 * only element children. Only some getters check for null; the traversal methods expect domNode to
 * be set.
 */
package cz.i.rep.client.gui.xml;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AdapterNode {
    /**
     * These mirror the DOM node type codes, so callers can compare getNodeType results without
     * importing Node.
     */
    public static final int ELEMENT_TYPE = Node.ELEMENT_NODE;
    public static final int ATTR_TYPE = Node.ATTRIBUTE_NODE;
    public static final int TEXT_TYPE = Node.TEXT_NODE;
    public static final int CDATA_TYPE = Node.CDATA_SECTION_NODE;
    public static final int ENTITYREF_TYPE = Node.ENTITY_REFERENCE_NODE;
    public static final int ENTITY_TYPE = Node.ENTITY_NODE;
    public static final int PROCINSTR_TYPE = Node.PROCESSING_INSTRUCTION_NODE;
    public static final int COMMENT_TYPE = Node.COMMENT_NODE;
    public static final int DOCUMENT_TYPE = Node.DOCUMENT_NODE;
    public static final int DOCTYPE_TYPE = Node.DOCUMENT_TYPE_NODE;
    public static final int DOCFRAG_TYPE = Node.DOCUMENT_FRAGMENT_NODE;
    public static final int NOTATION_TYPE = Node.NOTATION_NODE;

    boolean compress = false; // provedeni komprese

    public Node domNode = null; // obsah

    public AdapterNode(Node node) {
        domNode = node;
    }

    // globalni funkcionalita
    // ------------------------------
    public int getChildCount() {
        if (domNode == null) return 0;

        return domNode.getChildNodes().getLength();
    }

    /**
     * Always indexes all child nodes and ignores compress.
     */
    public AdapterNode getChildNodesItem(int index) {
        return new AdapterNode(domNode.getChildNodes().item(index));
    }

    public String getNodeName() {
        if (domNode == null) return null;
        else return domNode.getNodeName();
    }

    public short getNodeType() {
        return domNode.getNodeType();
    }

    public String getNodeValue() {
        if (domNode == null) return null;
        else return domNode.getNodeValue();
    }

    public NamedNodeMap getAttributes() {
        if (domNode == null) return null;
        else return domNode.getAttributes();
    }

    public AdapterNode child(int searchIndex) {

        // simple element retrieval, if not compressed
        Node node = domNode.getChildNodes().item(searchIndex);
        // if we have to compress
        if (compress) {
            int elementNodeIndex = 0;
            for (int i=0; i < domNode.getChildNodes().getLength(); i++) {
                node = (Node)domNode.getChildNodes().item(i);
                // Because of the &&, the increment runs only for element nodes, and it compares
                // the old value, so the first element matches searchIndex 0; with children text,
                // a, text, b and searchIndex 1, the loop stops on b.
                if (node.getNodeType() == Node.ELEMENT_NODE &&
                        (elementNodeIndex++ == searchIndex)) {
                    break;
                }
            }
        }
        return new AdapterNode(node);
    } // end of child()

    public AdapterNode getFirstNodeNamed(String pNodeName) {
        // Scans by name up to getChildCount, which counts all child nodes, and returns null when
        // no child has that name.
        int nodeCount = getChildCount();
        for (int i=0; i<nodeCount; i++) {
            if (child(i).getNodeName().equals(pNodeName)) {
                return child(i);
            }
        }
        return null;
    }


    /** Returns number of children according to COMPRESSED setting. */
    public int childCount() {
        // non-elements counting
        if (!compress) {
            // Without compress, every child node counts, including text and comments.
            return domNode.getChildNodes().getLength();
        }

        // element counting
        int count = 0;
        for (int i=0; i < domNode.getChildNodes().getLength(); i++) {
            Node node = (Node)domNode.getChildNodes().item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                count++;
            }
        }
        return count;
    } // end of childCount()

    public final String getHtml() {
        try {
            StringWriter aStringWriter = new StringWriter();
            aStringWriter.write("<html>");
            aStringWriter.write("<head>");
            aStringWriter.write("</head>");
            aStringWriter.write("<body>");
            // Top-level elements are written at indent 0 without a leading <br>, so the body
            // starts directly with the first element.
            printNode(0,aStringWriter);
            aStringWriter.write("</body>");
            aStringWriter.write("</html>");
            aStringWriter.close();
            return aStringWriter.toString();
        }
        catch (IOException iex) {
            // A null result is what XMLDisplayPanel checks for before it shows its error.
            return null;
        }
    }

    public final String getTXT() {
        try {
            StringWriter aStringWriter = new StringWriter();
            printNodeTXT(0,aStringWriter);
            aStringWriter.close();
            return aStringWriter.toString();
        }
        catch (IOException iex) {
            return null;
        }
    }

    private static final void printSpaces(int x,Writer writer) throws IOException {
        // Writes x*3 non-breaking spaces, because plain spaces would collapse in HTML; x = 2 gives
        // six.
        for (int i = x*3; --i >= 0; ) {writer.write("&nbsp;");}
    }

    private static final void printSpacesTXT(int x,Writer writer) throws IOException {
        for (int i = x*3; --i >= 0; ) {writer.write(" ");}
    }

    public final void printNode(int x,Writer writer) throws IOException {
        NodeList nodeList = domNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            int type = node.getNodeType();
            AdapterNode adpNode = new AdapterNode(node);

            if (type == Node.ELEMENT_NODE) {
                // Every element below depth 0 starts on a new line; children are printed with x +
                // 2, so the root's grandchildren get 4*3 = 12 spaces.
                if (x != 0) writer.write("<br>");
                printSpaces(x,writer); // odsazeni podle urovne
                writer.write("<b><font color=red>".concat(node.getNodeName()).concat("</b></font>")); // red + bold font
                printSpaces(1,writer); // one
                for (int j=0;j<node.getAttributes().getLength();j++) {
                    writer.write("&nbsp;<b><font color=blue>".concat(node.getAttributes().item(j).getNodeName()).concat("</b></font>"));
                    writer.write("=&quot;<i><font color=blue>".concat(node.getAttributes().item(j).getNodeValue()).concat("</i></font>&quot;"));
                }
                adpNode.printNode(x + 2,writer);
            }

            else if (type == Node.TEXT_NODE) {
                // Whitespace-only text, such as line breaks between elements, is skipped so that
                // it adds no empty brackets.
                if ((node.getNodeValue() != null) && (node.getNodeValue().trim().length() > 0)) { // textmessage
                    printSpaces(1,writer);
                    writer.write("<font color=green>[".concat(node.getNodeValue()).concat("]</font>")); 
                }
            }
        }
    }

    public final void printNodeTXT(int x,Writer writer) throws IOException {
        NodeList nodeList = domNode.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            int type = node.getNodeType();
            AdapterNode adpNode = new AdapterNode(node);

            if (type == Node.ELEMENT_NODE) {
                // Same layout as printNode, but with newlines and plain spaces in place of <br>
                // and &nbsp;, and no colour markup.
                if (x != 0) writer.write("\n");
                printSpacesTXT(x,writer); // odsazeni podle urovne
                writer.write(node.getNodeName());
                printSpacesTXT(1,writer);// one
                for (int j=0;j<node.getAttributes().getLength();j++) {
                    writer.write(" ".concat(node.getAttributes().item(j).getNodeName()));
                    writer.write("=\"".concat(node.getAttributes().item(j).getNodeValue()).concat("\""));
                }
                adpNode.printNodeTXT(x + 2,writer);
            }
            else if (type == Node.TEXT_NODE) {
                if ((node.getNodeValue() != null) && (node.getNodeValue().trim().length() > 0)) { // textmessage
                    printSpacesTXT(1,writer);
                    writer.write("[".concat(node.getNodeValue()).concat("]"));
                }
            }
        }
    }
} // end AdapterNode
