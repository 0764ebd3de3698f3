/*
 * Two checks against the class path. One reads every .java file under src/main/java (relative to
 * the basedir property, else the working folder) and collects the literal keys of getString calls
 * into a sorted set. It adds the keys built at run time, then looks each key up through
 * GuiUtils.getString and gathers the ones that throw MissingResourceException. The other reads
 * every public static ImageIcon of Icons by reflection and requires each one, and the splash
 * image, to have finished loading.
 */
package cz.i.rep.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.MediaTracker;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import org.junit.Test;

/**
 * A key missing from the bundle throws in the middle of a job, and one missing image stops class
 * Icons, so every key the code reads and every image it loads must come from the class path.
 */
public class ResourcesTest {

	/** Keys the code builds at run time or picks with a ternary (CertUtils, InstallWizardDlg). */
	private static ArrayList builtKeys() {
		// Returns 3 × 2 + 5 × 9 + 3 = 54 keys that the scan's pattern cannot see, because the code
		// joins them from parts, e.g. "TX_INSTALLWIZDLG_" + "USER_BOX" + "_REQEXPORTED" + "2".
		ArrayList keys = new ArrayList();
		String[] crtTypes = {"SIGN", "ENCRYPT", "AUTH"};
		for (int i = 0; i < crtTypes.length; i++) {
			keys.add("MSG_CRTMANAG_WARN_" + crtTypes[i]);
			keys.add("MSG_CRTMANAG_WARN_" + crtTypes[i] + "2");
		}
		String[] bases = {"USER_-", "USER_BOX", "USER_BOX2", "-_BOX", "-_BOX2"};
		String[] suffixes = {"", "2", "3", "4", "5", "6", "7", "8", "9"};
		for (int i = 0; i < bases.length; i++) {
			for (int j = 0; j < suffixes.length; j++) {
				keys.add("TX_INSTALLWIZDLG_" + bases[i] + "_REQEXPORTED" + suffixes[j]);
			}
		}
		keys.add("WT_INSTALL_WIZARD_DLG");
		keys.add("WT_INSTALL_WIZARD_DLG2");
		keys.add("WT_INSTALL_WIZARD_DLG3");
		return keys;
	}

	/**
	 * Walks the tree depth first, reads each .java file whole as UTF-8 and adds group 1 of every
	 * match; the set drops keys that several files use.
	 */
	private static void scan(File dir, Pattern call, TreeSet keys) throws Exception {
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				scan(files[i], call, keys);
			} else if (files[i].getName().endsWith(".java")) {
				FileInputStream in = new FileInputStream(files[i]);
				byte[] bytes = new byte[(int) files[i].length()];
				int off = 0;
				while (off < bytes.length) off += in.read(bytes, off, bytes.length - off);
				in.close();
				Matcher m = call.matcher(new String(bytes, "UTF-8"));
				while (m.find()) keys.add(m.group(1));
			}
		}
	}

	@Test
	public void everyKeyTheCodeReadsIsInTheBundle() throws Exception {
		TreeSet keys = new TreeSet();
		// getString("KEY") with the literal as the whole argument, also split over lines
		scan(new File(System.getProperty("basedir", "."), "src/main/java"),
				Pattern.compile("getString\\s*\\(\\s*\"([^\"]+)\"\\s*\\)"), keys);
		// The scan must find more than 800 literal keys, so a folder or pattern that matches
		// little fails here instead of passing with few keys checked.
		assertTrue("scanned " + keys.size() + " literal keys", keys.size() > 800);
		keys.addAll(builtKeys());
		ArrayList missing = new ArrayList();
		for (java.util.Iterator it = keys.iterator(); it.hasNext();) {
			String key = (String) it.next();
			try {
				GuiUtils.getString(key);
			} catch (MissingResourceException ex) {
				missing.add(key);
			}
		}
		// Comparing the list's text with "[]" puts the missing keys, in TreeSet order, into the
		// failure message.
		assertEquals("missing keys", "[]", missing.toString());
	}

	@Test
	public void everyImageLoads() throws Exception {
		Field[] fields = Icons.class.getFields();
		int n = 0;
		for (int i = 0; i < fields.length; i++) {
			if (Modifier.isStatic(fields[i].getModifiers()) && fields[i].getType() == ImageIcon.class) {
				ImageIcon icon = (ImageIcon) fields[i].get(null);
				// COMPLETE means the image was found and decoded; the field name labels a failure.
				assertEquals(fields[i].getName(), MediaTracker.COMPLETE, icon.getImageLoadStatus());
				n++;
			}
		}
		// Exactly 84 such fields are expected, so adding or removing an icon in Icons must change
		// this number.
		assertEquals(84, n);
		// The splash image is not a field of Icons, so it is loaded here through the same class
		// loader.
		ImageIcon splash = new ImageIcon(Icons.class.getClassLoader().getResource("cz/i/rep/client/gui/res/splash.jpg"));
		assertEquals(MediaTracker.COMPLETE, splash.getImageLoadStatus());
	}
}
