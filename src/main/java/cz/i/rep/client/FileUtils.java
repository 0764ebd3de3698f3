/*
 * Static java.io helpers for the client: new temporary files go into the client's temporary
 * folder, whole files are copied through a 64 KiB buffer, and getFileContent reads a file fully
 * through the private readFile and decodes it as UTF-8.
 */
package cz.i.rep.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Prace se soubory: docasne soubory v docasnem adresari klienta, kopie, obsah, mazani.
 */
public class FileUtils {

	/**
	 * Novy prazdny soubor "rep*.tmp" v docasnem adresari klienta (REPClient.emptyTempFolder jej
	 * pri ukonceni smaze).
	 */
	public static File createTempFile() {
		try {
			// The name gets the "rep" prefix and ".tmp" suffix with a unique middle part, and the
			// folder comes from REPClient, so the client instance must be usable first; an
			// IOException comes back unchecked.
			return File.createTempFile("rep", ".tmp", REPClient.getInstance().getTemporaryFolder());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** obsah textoveho souboru v UTF-8; null, kdyz soubor nelze precist */
	public static String getFileContent(File file) {
		try {
			return new String(readFile(file), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void copy(File source, File target) throws Exception {
		InputStream in = new FileInputStream(source);
		try {
			// An existing target is truncated and overwritten, and the output is closed before the
			// input.
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buf = new byte[65536];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** smaze soubor, pokud existuje; null se ignoruje */
	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The array is sized from the length when reading starts, and the loop repeats because
			// one read may return fewer bytes; if the file ends early, the rest of the array stays
			// zero.
			byte[] data = new byte[(int)file.length()];
			int off = 0;
			while (off < data.length) {
				int n = in.read(data, off, data.length - off);
				if (n < 0) break;
				off += n;
			}
			return data;
		} finally {
			in.close();
		}
	}
}
