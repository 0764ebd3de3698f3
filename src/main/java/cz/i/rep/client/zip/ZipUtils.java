/*
 * Static helpers that create, extend, list and extract ZIP archives of attachment files described
 * by AttachmentInfo records. The four-argument zipFileAttachementInfoObjects puts a message file
 * at the head of the list and hands off to the three-argument form. That form streams each file
 * into its own compressed entry and reports a running percentage. addMailMessageIntoZipFile
 * rewrites an existing archive into a new file with one extra entry. Extraction picks entries by
 * their position in the stream, using a flag array. Most failures are printed and rethrown
 * unchecked, while listing returns null for an archive that cannot be opened.
 */
package cz.i.rep.client.zip;

import cz.i.rep.client.gui.AttachmentInfo;
import cz.i.rep.client.gui.GuiUtils;
import cz.i.rep.client.gui.ProgressDoneIF;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** This class contains methods of ZIP a UNZIP
 **/
public class ZipUtils {
	
    /**
     * Chunk size in bytes, used both for the copy buffers and for the buffered stream wrappers.
     */
    static final int BUFFER = 2048;

    /**
     * Never instantiated; all behaviour is in static methods.
     */
    private ZipUtils()   {
    }
// ____________________________________________________ Utils

    /**
     * Method d package all files in ArrayList in in the zip file
     */
    public static final void zipFileAttachementInfoObjects(File destFile, ArrayList objs, ProgressDoneIF progressDoneIF) {
        // Any failure, including a list element that is not an AttachmentInfo, is printed and
        // rethrown as a RuntimeException.
        try {
            double totalFilesLength = 0;
            double currentFilesLengthTransmitted = 0;
            // An empty list produces a zero-byte file rather than a ZIP archive with no entries.
            if (objs.isEmpty()) {
                new FileOutputStream(destFile).close();
                return;
            }
            AttachmentInfo aAttachmentInfo;
            // Declared lengths are summed first so that progress can be expressed as a share of
            // all bytes to be written.
            for (int i = 0; i < objs.size(); i++) {
                aAttachmentInfo = (AttachmentInfo) objs.get(i);
                totalFilesLength = totalFilesLength + aAttachmentInfo.fileLength;
            }
            // Prevents division by zero when every declared length is zero.
            if (totalFilesLength == 0) {
                totalFilesLength = 1;
            }
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
            // With deflate compression, sizes and CRC are computed while writing; STORED entries
            // would need them set before putNextEntry.
            out.setMethod(ZipOutputStream.DEFLATED);
            ZipEntry entry = null;
            byte data[] = new byte[BUFFER];
            int count = 0;
            int ratio = 0;
            for (int i = 0; i < objs.size(); i++) {
                aAttachmentInfo = (AttachmentInfo) objs.get(i);
                BufferedInputStream origin = null;
                // The file is read from filePath but stored under fileName, so two records with
                // the same fileName make putNextEntry throw a duplicate-entry ZipException.
                origin = new BufferedInputStream(new FileInputStream(aAttachmentInfo.filePath), BUFFER);
                System.out.println(" #" + aAttachmentInfo.filePath + "|" + aAttachmentInfo.fileName);
                entry = new ZipEntry(aAttachmentInfo.fileName);
                out.putNextEntry(entry);
                // read may return fewer than BUFFER bytes, so only count bytes are written and
                // counted.
                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                    currentFilesLengthTransmitted = currentFilesLengthTransmitted + count;
                    // The ratio is cumulative across all files, not per file: with files of 1000
                    // and 3000 bytes, finishing the first gives 1000 / 4000 * 100 = 25.
                    ratio = (int) (currentFilesLengthTransmitted / totalFilesLength * 100);
                    // The callback is optional; null simply skips progress reporting.
                    if (progressDoneIF != null) {
						progressDoneIF.progressDone(GuiUtils.getString("TX_ZIPUTILS_COMPRESSING"), ratio);
                    }
                }
                origin.close();
            }
            // Closing writes the central directory, without which the archive cannot be listed by
            // ZipFile.
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Method d package all files in ArrayList in in the zip file
     */
    public static final void zipFileAttachementInfoObjects(File destFile, ArrayList objs,
    File txtMessageFile, ProgressDoneIF progressDoneIF) {
        // The message file becomes a temporary first element, so it is always the first entry in
        // the archive.
        AttachmentInfo anAttachmentInfo = new AttachmentInfo();
        anAttachmentInfo.filePath = txtMessageFile.getAbsolutePath();
        anAttachmentInfo.fileName = txtMessageFile.getName();
        anAttachmentInfo.computeFileSize();
        objs.add(0, anAttachmentInfo);
        try {
            zipFileAttachementInfoObjects(destFile, objs, progressDoneIF);
        } finally {
            objs.remove(0);
        }
    }

    /**
     * destFile must differ from srcFile: it is truncated on open, before srcFile is read, so the
     * same file would lose its old entries.
     */
    public static final synchronized void addMailMessageIntoZipFile(File srcFile, File destFile, File mailMsgFile, ProgressDoneIF progressDoneIF) {
        try {
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)));
            byte[] buf = new byte[1024];
            int i = 0;
            // Copy old zip content
            ZipEntry ze = null;
            // A missing source becomes an empty file, which yields no entries, so the result holds
            // only the new message; the empty file stays on disk.
            if (!srcFile.exists()) {
                new FileOutputStream(srcFile).close();
            }
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(srcFile)));
            while ((ze = zis.getNextEntry()) != null) {
                // A fresh entry carrying only the name lets sizes and CRC be recomputed for the
                // recompressed data; timestamps and comments are not carried over.
                zos.putNextEntry(new ZipEntry(ze.getName()));
                while ((i = zis.read(buf)) != -1) {
                    zos.write(buf, 0, i);
                }
            }
            zis.close();
            // add new zip content
            ze = new ZipEntry(mailMsgFile.getName());
            FileInputStream fis = new FileInputStream(mailMsgFile);
            zos.putNextEntry(ze);
            while ((i = fis.read(buf)) != -1) {
                zos.write(buf, 0, i);
            }
            zos.close();
            fis.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Method unpackages selected files.
     * @param String srcFile - zip file to unzip
     * @param String destDirectory - directory to write into
     * @param int[] selectedObjsIndex - selected files to unzip
     * @param File destFileForOneSelected - If files selected is exactly 1 file => if file has
     * FileChooser for choosing the destination exact file name (not only directory)
     */
    public static final synchronized void unzipFileAttachementInfoObjects(String srcFile,
    String destDirectory, int[] selectedObjsIndex, File destFileForOneSelected) {
        // selectedObjsIndex is indexed by entry position in the stream, and only the value 1
        // extracts: flags {0, 1, 0} extract just the second entry. The array needs at least one
        // element per entry, or the resulting index exception is wrapped as a RuntimeException.
        try {
            BufferedOutputStream dest = null;
            ZipEntry entry = null;
            int ratio = 0;
            byte data[] = new byte[BUFFER];
            int fileIndex = 0;
            FileInputStream fis = new FileInputStream(srcFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            FileOutputStream fos = null;
            while ((entry = zis.getNextEntry()) != null) {
                if (selectedObjsIndex[fileIndex] == 1) {
                    // When destFileForOneSelected is set, every selected entry is written to that
                    // single file, each overwriting the last.
                    if (destFileForOneSelected == null) { // More than one selected.
                        File file = new File(destDirectory, entry.getName());
                        // skip entries whose names would place them outside the target directory
                        String rootPath = new File(destDirectory != null ? destDirectory : "").getCanonicalPath();
                        // The trailing separator stops a root such as /tmp/out from matching
                        // /tmp/outside/x.
                        if (!rootPath.endsWith(File.separator)) {
                            rootPath = rootPath + File.separator;
                        }
                        // Entries such as "../x" resolve outside the root and are skipped;
                        // fileIndex still advances so flags stay aligned with entries.
                        if (!file.getCanonicalPath().startsWith(rootPath)) {
                            fileIndex++;
                            continue;
                        }
                        File parent = file.getParentFile();
                        if (!parent.isDirectory()) {
                            parent.mkdirs();
                        }
                        fos = new FileOutputStream(file);
                    } else {
                        File parent = destFileForOneSelected.getParentFile();
                        if (!parent.isDirectory()) {
                            parent.mkdirs();
                        }
                        fos = new FileOutputStream(destFileForOneSelected);
                    }
                    dest = new BufferedOutputStream(fos, BUFFER);
                    int count;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((count = zis.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                    dest.close();
                    dest = null;
                }
                // Advanced for every entry, whether or not it was selected.
                fileIndex++;
            }
            zis.close();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * @param String - archive.zip file name, for computing list of contains files
     * @return ArrayList of AttachmentInfo objects
     */
    public static final ArrayList getZippedAttachementFileNames(String srcFile) {
        // Entries are read from the central directory; getSize may be -1 when an entry's size is
        // unknown.
        ArrayList attArr = new ArrayList();
        try {
            ZipEntry entry = null;
            ZipFile aZipFile = null;
            try {
                aZipFile = new ZipFile(srcFile);
            } catch (ZipException ze) {
                // An archive that cannot be parsed yields null rather than an empty list, so
                // callers must check for null.
                return null;
            }
            AttachmentInfo anAttachmentInfo;
            for (Enumeration enumeration = aZipFile.entries(); enumeration.hasMoreElements();) {
                entry = (ZipEntry) enumeration.nextElement();
                anAttachmentInfo = new AttachmentInfo();
                anAttachmentInfo.fileName = entry.getName();
                anAttachmentInfo.fileLength = entry.getSize();
                attArr.add(anAttachmentInfo);

            }
            aZipFile.close();
            return attArr;
        } catch (Exception e) {
            e.printStackTrace();
            return attArr;
        }
    }
// ____________________________________________________ Utils
}
