/*
 * Two tests. The first parses a small namespaced XML parcel with XMLDisplayPanel.setXML and reads
 * the tree back as text through getPlainTextMsg. The second parses an HTML receipt with
 * XMLParserUtils and reaches its cells through AdapterNode by child position. In the HTML, the
 * whitespace between tags is kept as text nodes, so the elements sit at odd child positions.
 */
package cz.i.rep.client.gui.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.junit.Test;

public class XMLParserUtilsTest {

	/** The XML view of a system parcel: every element and value of the envelope appears. */
	@Test
	public void xmlViewShowsTheParcelTree() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<dorucenka xmlns=\"http://schemas.cpost.cz/rep\">\n"
			+ " <zasilka repId=\"R1\">\n  <predmet>Smlouva &amp; dodatek</predmet>\n </zasilka>\n"
			+ "</dorucenka>\n";
		XMLDisplayPanel panel = new XMLDisplayPanel(null);
		panel.setXML(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		String text = panel.getPlainTextMsg();
		// The text starts with the root's name without its namespace. It shows attributes as
		// name="value" and text nodes in brackets, with the &amp; entity already turned into &.
		assertTrue(text, text.startsWith("dorucenka"));
		assertTrue(text, text.indexOf("zasilka") > 0 && text.indexOf("repId=\"R1\"") > 0);
		assertTrue(text, text.indexOf("[Smlouva & dodatek]") > 0);

		// broken XML: nothing shown, no exception
		panel = new XMLDisplayPanel(null);
		// The end tag </a> does not match the open <b>, so parsing fails; setXML must absorb that
		// and leave getPlainTextMsg null.
		panel.setXML(new ByteArrayInputStream("<a><b></a>".getBytes("UTF-8")));
		assertNull(panel.getPlainTextMsg());
	}

	/**
	 * Printing an HTML receipt walks html/body/table/tr and takes the texts of the row's
	 * children 1 and 3, i.e. the two cells between the kept whitespace nodes.
	 */
	@Test
	public void receiptTableIsWalkedByChildPosition() {
		String html = "<html><body><h3>Doru\u010denka</h3>\n<table>\n"
			+ "<tr>\n<td>Odesilatel</td>\n<td> a@rep </td>\n</tr>\n"
			+ "</table></body></html>";
		XMLParserUtils parser = new XMLParserUtils(new StringReader(html));
		// isParsingOK must be true before getRoot is walked.
		assertTrue(parser.isParsingOK());
		AdapterNode table = parser.getRoot().getFirstNodeNamed("html").getFirstNodeNamed("body").getFirstNodeNamed("table");
		// Child 0 of table is the newline text node after <table>, so the tr is child 1.
		AdapterNode tr = table.child(1);
		assertEquals("tr", tr.getNodeName());
		// In the tr, child 0 is a newline, 1 the first td, 2 a newline and 3 the second td. Child
		// 0 of a td is its text, trimmed because the second cell is padded with spaces.
		assertEquals("Odesilatel", tr.child(1).child(0).getNodeValue().trim());
		assertEquals("a@rep", tr.child(3).child(0).getNodeValue().trim());
	}
}
