package cz.i.rep.client.gui;

import static cz.i.rep.client.gui.SwingDriver.onEdt;
import static cz.i.rep.client.gui.SwingDriver.waitFor;
import static cz.i.rep.client.gui.SwingDriver.waitUntil;

import cz.i.rep.client.AccessManager;
import cz.i.rep.client.ClientCertif;
import cz.i.rep.client.CrtManager;
import cz.i.rep.client.REPClient;
import cz.i.rep.client.TestBox;
import cz.i.rep.client.dbs.TestDB;
import cz.i.rep.client.soap.SOAPDataProvider;
import cz.i.rep.common.FolderCln;
import cz.i.rep.common.ParcelCln;
import cz.i.rep.common.RepAddressCln;
import cz.i.rep.common.RepDir;
import cz.i.rep.common.UsrCln;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.tree.TreePath;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;

import stub.centre.CertAuthority;

/**
 * REP boxes of the parcel job tests, each a MainFrm logged in against the centre stand-in, with
 * certificates from the CA stand-in (its folder: system property ca.dir; the centre's folder:
 * centre.dir). The client keeps its settings, database connection and user in statics, so a
 * second box runs in a JVM of its own: start() starts it (main()), run() has it run a test method
 * of SecondBoxJobs and fails with that test's failure.
 */
public class SecondBox {

    static final String CENTRE_PORT = "18070";
    static final int SMTP_PORT = 18071, POP3_PORT = 18072;

    private Process process;
    private BufferedReader answers;
    private Writer requests;

    /**
     * A fresh database and rep.root for the test class, the CA's root trusted (before the client
     * reads its trusted roots).
     */
    static void prepare(Class testClass) throws Exception {
        TestDB.setUp(testClass);
        new CertAuthority(new File(System.getProperty("ca.dir"))).trust(new File(System.getProperty("rep.root")));
    }

    /**
     * The box (REP address name@rep.delivery.example, user name with password "heslo"): user and
     * stores with certificates, the box in the centre's directory, the settings pointing at the
     * stand-ins; then the main window as main() builds it, logged in.
     */
    static MainFrm openBox(String name) throws Exception {
        final CertAuthority ca = new CertAuthority(new File(System.getProperty("ca.dir")));
        TestBox.Issuer issuer = new TestBox.Issuer() {
            public String issue(String requestFile) throws Exception {
                ca.issue(new File(requestFile), new File(System.getProperty("centre.dir")));
                return requestFile.substring(0, requestFile.length() - 4) + ".cer";
            }
        };
        UsrCln user = TestBox.user("Jan Novak " + name, name, "heslo", issuer);
        ClientCertif[] box = TestBox.box(user, name, issuer);
        CrtManager.getInstance().addClientCertif(box[0]);
        CrtManager.getInstance().addClientCertif(box[1]);
        REPClient client = REPClient.getInstance();
        client.loadDBProperties();
        client.setDBProperty("REP_ADDRESS", name);
        client.setREPServerAddress("http://127.0.0.1");
        client.setREPServerPort(CENTRE_PORT);
        client.setSMTPServerAddress("127.0.0.1");
        client.saveDBProperties();
        AccessManager.getInstance().setLoggedUser(null);
        System.setProperty("mail.smtp.port", Integer.toString(SMTP_PORT));

        MainFrm.main(new String[0]);
        MainFrmStartTest.logIn(name, "heslo");
        final MainFrm frm = (MainFrm) waitFor(MainFrm.class);
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return frm.getSelectedFolderInfo() != null;
            }
        });
        return frm;
    }

    /** The other box's entry of the centre's directory, into the address book (as the contact import does). */
    static void importAddress(MainFrm frm, String name) throws Exception {
        RepDir.getInstance().id = null;
        RepDir.getInstance().addAddress(new RepAddressCln(SOAPDataProvider.getRepAddress(name + "@rep.delivery.example")));
        frm.updateContactList();
    }

    static FolderNode node(MainFrm frm, int type) {
        Enumeration e = frm.folderRootNode.depthFirstEnumeration();
        while (e.hasMoreElements()) {
            FolderNode node = (FolderNode) e.nextElement();
            if (((FolderInfo) node.getUserObject()).getType() == type)
                return node;
        }
        return null;
    }

    /** Selects the folder of the type, then the rows whose subject (or, in a centre list, repId) is given. */
    static ArrayList select(final MainFrm frm, int type, final String subject) throws Exception {
        final TreePath path = new TreePath(node(frm, type).getPath());
        final ArrayList selected = new ArrayList();
        onEdt(new Runnable() {
            public void run() {
                frm.mailFoldersTree.setSelectionPath(path);
                JTable table = frm.getSelectedFolderInfo().getMailTable();
                table.clearSelection();
                for (int i = 0; subject != null && i < table.getRowCount(); i++) {
                    MailMessageInfo mmi = (MailMessageInfo) frm.getSelectedFolderInfo().getMailListTableModel().get(i);
                    String s = (mmi.getParcelCln() != null) ? mmi.getParcelCln().envelope.subj : mmi.getParcelData().getSubj();
                    if (subject.equals(s)) {
                        table.addRowSelectionInterval(i, i);
                        selected.add(mmi);
                    }
                }
            }
        });
        return selected;
    }

    /** Runs the command on the event thread, then waits until the tasks it started have ended. */
    static void runTasks(final MainFrm frm, Runnable command) throws Exception {
        onEdt(command);
        waitUntil(new SwingDriver.Condition() {
            public boolean holds() {
                return frm.runningTasks.isEmpty();
            }
        });
    }

    /** The parcels of a local folder, of the subject. */
    static ArrayList parcels(FolderCln folder, String subject) throws Exception {
        ArrayList parcels = folder.listParcels();
        for (int i = parcels.size() - 1; i >= 0; i--) {
            if (!subject.equals(((ParcelCln) parcels.get(i)).envelope.subj))
                parcels.remove(i);
        }
        return parcels;
    }

    static SecondBox start() throws Exception {
        String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        ProcessBuilder pb = new ProcessBuilder(new String[] { java, "-cp", classPath,
            "-Dca.dir=" + System.getProperty("ca.dir"), "-Dcentre.dir=" + System.getProperty("centre.dir"),
            SecondBox.class.getName() });
        SecondBox box = new SecondBox();
        box.process = pb.redirectError(ProcessBuilder.Redirect.INHERIT).start();
        box.answers = new BufferedReader(new InputStreamReader(box.process.getInputStream(), "UTF-8"));
        box.requests = new OutputStreamWriter(box.process.getOutputStream(), "UTF-8");
        return box;
    }

    /** Has the second box run the test method; its failure fails the caller. */
    void run(String method) throws Exception {
        if (method != null) {
            requests.write(method + "\n");
            requests.flush();
        }
        for (String line; (line = answers.readLine()) != null;) {
            if (line.equals("@@ok")) {
                return;
            }
            if (line.startsWith("@@fail ")) {
                throw new AssertionError("second box: " + line.substring(7).replace('\u0001', '\n'));
            }
        }
        throw new AssertionError("the second box has ended, see target/secondbox.log");
    }

    void stop() throws Exception {
        requests.close();
        process.waitFor();
    }

    /** The second box: its output goes to target/secondbox.log, the answers to System.out. */
    public static void main(String[] args) throws Exception {
        PrintStream answers = new PrintStream(System.out, true, "UTF-8");
        PrintStream log = new PrintStream(new FileOutputStream("target/secondbox.log"), true, "UTF-8");
        System.setOut(log);
        System.setErr(log);
        try {
            prepare(SecondBoxJobs.class);
            SecondBoxJobs.frm = openBox("boxb");
            answers.println("@@ok");
        } catch (Throwable t) {
            t.printStackTrace();
            answers.println("@@fail " + t);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            Result result = new JUnitCore().run(Request.method(SecondBoxJobs.class, line));
            answers.println(result.wasSuccessful() ? "@@ok"
                : "@@fail " + result.getFailures().get(0).getTrace().replace('\n', '\u0001'));
        }
        Runtime.getRuntime().halt(0);
    }
}
