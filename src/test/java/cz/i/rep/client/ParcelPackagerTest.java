package cz.i.rep.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cz.i.rep.TestPKI;
import cz.i.rep.client.dbs.TestDB;
import cz.i.rep.client.gui.AttachmentInfo;
import cz.i.rep.client.gui.ProgressDoneIF;
import cz.i.rep.client.zip.ZipUtils;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.MailBoxCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.ParcelData;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;
import cz.i.rep.common.UsrCln;
import cz.i.rep.cryptoII.Parcel;
import cz.i.rep.cryptoII.REPKeyStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Parcels between two REP boxes through ParcelPackager as the send, fetch and open tasks call it:
 * box A (its auth and encryption stores in rp_tClientCertif) and the user Jan send, the REP
 * centre adds its signature to the envelope (done here with Parcel.sign and a centre key), box B
 * fetches and opens. The rows of rp_tClientCertif are switched to play box A or box B.
 */
public class ParcelPackagerTest {

    static {
        // the test CA's root is read from TestPKI's rep.root before TestDB sets another one
        TestPKI.REP_ROOT.getName();
        REPKeyStore.certByDN.size();
    }

    private static final String TEXT = "Dobr\u00fd den,\nv p\u0159\u00edloze pos\u00edl\u00e1me smlouvu.\n";
    private static final ProgressDoneIF PROGRESS = TestBox.PROGRESS;
    private static final TestBox.Issuer TEST_CA = TestPKI.ISSUER;

    private static UsrCln user;
    private static ClientCertif[] boxA, boxB;
    private static byte[] centre;
    private static File sent, fetched;
    private static ParcelCln received;

    @BeforeClass
    public static void setUp() throws Exception {
        TestDB.setUp(ParcelPackagerTest.class);
        user = TestBox.user("Jan Novak", "jan", "heslo", TEST_CA);
        boxA = TestBox.box(user, "boxa", TEST_CA);
        boxB = TestBox.box(user, "boxb", TEST_CA);

        KeyPair keys = TestPKI.newKeys();
        X509Certificate cert = TestPKI.issue(new X500Name("C=CZ, O=REP, CN=REP centre"), keys.getPublic(),
                TestPKI.CA_NAME, TestPKI.CA_KEYS.getPrivate(), false, -1, 30);
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("centre", keys.getPrivate(), "centre".toCharArray(), new Certificate[] { cert, TestPKI.CA_CERT });
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        store.store(out, "centre".toCharArray());
        centre = out.toByteArray();

        // box A sends Jan's parcel with two attachments to box B
        play(boxA, "boxa");
        ParcelCln parcel = new ParcelCln();
        parcel.envelope.repID = REPClient.getInstance().createParcelUniqueRepId();
        parcel.envelope.rpFrom = REPClient.getInstance().getREPAddress();
        parcel.envelope.subj = "Smlouva";
        parcel.envelope.params = "accessReceipt=true;deliveryReceipt=true;specialReceipt=false;expirationPeriod=15";
        parcel.envelope.repType = "R";
        parcel.mailMessage = TEXT;
        ArrayList attachments = new ArrayList();
        attachments.add(attachment("smlouva.txt", "text of the contract"));
        attachments.add(attachment("data.bin", "\u0000\u00ff binary \r\n data"));
        File text = parcel.getMailText();
        File zip = FileUtils.createTempFile();
        ZipUtils.zipFileAttachementInfoObjects(zip, attachments, text, PROGRESS);
        File packed = ParcelPackager.getInstance().createParcel(parcel, zip,
                new RepAddressCln[] { RepDir.getRepAddressCln("boxb@rep.delivery.example") }, null, PROGRESS, null);
        sent = stored(MailBoxCln.getDefaultFolderToSend(), parcel, packed);

        // box B fetches it
        fetched = throughCentre(packed);
        play(boxB, "boxb");
        received = fetch(fetched);
    }

    /** This client becomes the REP box: its stores in rp_tClientCertif, its REP address. */
    private static void play(ClientCertif[] box, String name) throws Exception {
        CrtManager.getInstance().addClientCertif(box[0]);
        CrtManager.getInstance().addClientCertif(box[1]);
        REPClient.getInstance().setDBProperty("REP_ADDRESS", name);
    }

    private static AttachmentInfo attachment(String name, String content) throws Exception {
        AttachmentInfo info = new AttachmentInfo();
        info.fileName = name;
        info.filePath = write(FileUtils.createTempFile(), content.getBytes("ISO-8859-1")).getPath();
        info.computeFileSize();
        return info;
    }

    private static File write(File file, byte[] content) throws Exception {
        OutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();
        return file;
    }

    /** The parcel saved into a folder (as the send and fetch tasks do) and read back as the open task reads it. */
    private static File stored(FolderCln folder, ParcelCln parcel, File file) throws Exception {
        File copy = FileUtils.createTempFile();
        FileUtils.copy(file, copy);
        folder.addParcel(parcel, copy);
        return FolderCln.getContentFile(parcel.id);
    }

    /** The REP centre: a third signature on the envelope, the body unchanged. */
    private static File throughCentre(File parcel) throws Exception {
        File envelope = FileUtils.createTempFile(), body = FileUtils.createTempFile();
        File signed = FileUtils.createTempFile(), out = FileUtils.createTempFile();
        Parcel.unwrapParcel(parcel, envelope, body);
        InputStream in = new FileInputStream(envelope);
        OutputStream os = new FileOutputStream(signed);
        Parcel.sign(in, os, centre, "centre", 2, null, -1);
        in.close();
        os.close();
        Parcel.createParcel(signed, body, out);
        return out;
    }

    /** The fetch task: the envelope checked, the parcel saved into the inbox. */
    private static ParcelCln fetch(File parcelFile) throws Exception {
        ParcelCln parcel = new ParcelCln();
        parcel.setSignaturesNumber(true);
        ParcelPackager.getInstance().unpackParcel(parcel, parcelFile, true, true, PROGRESS, null);
        stored(MailBoxCln.getDefaultFolderInbox(), parcel, parcelFile);
        return parcel;
    }

    /** Opens a regular parcel as the open task does; returns the zip of the attachments. */
    private static File open(ParcelCln parcel) throws Exception {
        return ParcelPackager.getInstance().unpackParcel(parcel, FolderCln.getContentFile(parcel.id), false,
                parcel.getHas3Signatures(), PROGRESS, null);
    }

    /** The zip holds the two attachments, byte for byte. */
    private static void assertAttachments(File zip) throws Exception {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        assertEquals("smlouva.txt", in.getNextEntry().getName());
        assertEquals("text of the contract", new String(readEntry(in), "ISO-8859-1"));
        assertEquals("data.bin", in.getNextEntry().getName());
        assertEquals("\u0000\u00ff binary \r\n data", new String(readEntry(in), "ISO-8859-1"));
        assertEquals(null, in.getNextEntry());
        in.close();
    }

    private static byte[] readEntry(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void theRecipientOpensTheParcelWithTextAttachmentsSignerAndDate() throws Exception {
        play(boxB, "boxb");
        assertEquals("R", received.envelope.repType);
        assertEquals("Smlouva", received.envelope.subj);
        File zip = open(received);
        assertEquals(TEXT, received.mailMessage);
        assertAttachments(zip);
        assertTrue(received.contentSigner, received.contentSigner.startsWith("CN=Jan Novak"));
        assertTrue(Math.abs(received.contentSignDate.getTime() - System.currentTimeMillis()) < 600000);
        // the three envelope signers with their dates: centre, box A, Jan
        assertTrue(received.txtMessage, received.txtMessage.indexOf("CN=REP centre") > 0
                && received.txtMessage.indexOf("CN=boxa SSL") > 0 && received.txtMessage.indexOf("dne: ") > 0);
        assertTrue(received.envelope.dispatchDate != null);
    }

    @Test
    public void theSenderOpensItsOwnCopy() throws Exception {
        play(boxA, "boxa");
        ParcelCln copy = new ParcelCln();
        copy.envelope.repType = "R";
        File zip = ParcelPackager.getInstance().unpackParcel(copy, sent, false, false, PROGRESS, null);
        assertEquals(TEXT, copy.mailMessage);
        assertAttachments(zip);
    }

    @Test
    public void aBodyChangedAfterPackingIsRefused() throws Exception {
        File envelope = FileUtils.createTempFile(), body = FileUtils.createTempFile(), changed = FileUtils.createTempFile();
        Parcel.unwrapParcel(fetched, envelope, body);
        RandomAccessFile file = new RandomAccessFile(body, "rw");
        file.seek(file.length() - 20);
        int b = file.read();
        file.seek(file.length() - 20);
        file.write(b ^ 1);
        file.close();
        Parcel.createParcel(envelope, body, changed);
        try {
            fetch(changed);
            fail("changed body accepted");
        } catch (Exception expected) {
            assertEquals("Digests don't match", expected.getMessage());
        }
    }

    @Test
    public void aSubjectWithMarkupCharactersArrivesAsWritten() throws Exception {
        play(boxA, "boxa");
        ParcelCln parcel = new ParcelCln();
        parcel.envelope.repID = REPClient.getInstance().createParcelUniqueRepId();
        parcel.envelope.rpFrom = REPClient.getInstance().getREPAddress();
        parcel.envelope.subj = "Smlouva & <dodatek>";
        parcel.envelope.params = "accessReceipt=true;deliveryReceipt=true;specialReceipt=false;expirationPeriod=15";
        parcel.envelope.repType = "R";
        parcel.mailMessage = TEXT;
        File zip = FileUtils.createTempFile();
        ZipUtils.zipFileAttachementInfoObjects(zip, new ArrayList(), parcel.getMailText(), PROGRESS);
        File packed = ParcelPackager.getInstance().createParcel(parcel, zip,
                new RepAddressCln[] { RepDir.getRepAddressCln("boxb@rep.delivery.example") }, null, PROGRESS, null);
        play(boxB, "boxb");
        assertEquals("Smlouva & <dodatek>", fetch(throughCentre(packed)).envelope.subj);
    }

    @Test
    public void aDeliveryReceiptGoesBackToTheSender() throws Exception {
        play(boxB, "boxb");
        ParcelCln receipt = new ParcelCln();
        receipt.envelope.repID = REPClient.getInstance().createParcelUniqueRepId();
        receipt.envelope.parentRepID = received.envelope.repID;
        receipt.envelope.rpFrom = REPClient.getInstance().getREPAddress();
        receipt.envelope.rpTo = received.envelope.rpFrom;
        receipt.envelope.subj = received.envelope.subj;
        receipt.envelope.params = "";
        receipt.envelope.repType = "D";
        File packed = ParcelPackager.getInstance().createSystemParcel(receipt, received, PROGRESS, null);

        play(boxA, "boxa");
        ParcelCln back = fetch(throughCentre(packed));
        assertEquals("D", back.envelope.repType);
        File xml = ParcelPackager.getInstance().unpackSystemParcel(null, back, back.getHas3Signatures());
        String content = FileUtils.getFileContent(xml);
        assertTrue(content, content.indexOf("<zasilka repId=\"" + received.envelope.repID + "\">") > 0);
        assertTrue(content, content.indexOf("<hash>" + received.envelope.bodyHash + "</hash>") > 0);
        assertTrue(back.contentSigner, back.contentSigner.startsWith("CN=Jan Novak"));
        assertTrue(back.envelope.dispatchDate != null);
    }

    @Test
    public void theDownloadInstructionVerifies() throws Exception {
        play(boxB, "boxb");
        ParcelData data = new ParcelData();
        data.setRepId(received.envelope.repID);
        File instruction = ParcelPackager.getInstance().createDownloadInstructionParcel(data, true, null);
        Parcel parcel = new Parcel();
        ByteArrayOutputStream inner = new ByteArrayOutputStream(), xml = new ByteArrayOutputStream();
        assertFalse(parcel.verify(new FileInputStream(instruction), inner));
        assertTrue(parcel.signCert[0][0].getSubjectDN().toString().startsWith("CN=Jan Novak"));
        assertFalse(parcel.verify(new ByteArrayInputStream(inner.toByteArray()), xml));
        assertTrue(parcel.signCert[0][0].getSubjectDN().toString().startsWith("CN=boxb SSL"));
        assertEquals(TestPKI.CA_CERT, parcel.signCert[0][parcel.signCert[0].length - 1]);
        String content = xml.toString("UTF-8");
        assertTrue(content, content.indexOf("<pokynStazeni") > 0
                && content.indexOf("repId=\"" + received.envelope.repID + "\"") > 0);
    }
}
