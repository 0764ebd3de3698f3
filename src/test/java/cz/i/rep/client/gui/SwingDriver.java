/*
 * Lets a test thread work the Swing windows without racing the event thread. Every check and
 * change runs on the event thread through invokeAndWait (onEdt), while the test thread polls every
 * 100 ms, for up to a minute, until a window, dialog or state appears (waitUntil, on which waitFor
 * builds). A command that opens a modal dialog is queued with later(), so the test thread stays
 * free to find and answer the dialog. sync() then waits for the event thread to finish the rest of
 * that command. refuseExit turns System.exit into an exception through a security manager.
 */
package cz.i.rep.client.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.security.Permission;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Drives the windows of the GUI tests from the test thread. A modal dialog blocks the event thread
 * that opens it, so a command that opens one is started with later(); the dialog is then found
 * with waitFor() and worked on the event thread with onEdt().
 */
public class SwingDriver {

    /**
     * May throw; waitUntil rethrows the exception on the test thread.
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * The first component of the class in a showing window (the window itself included), waiting
     * for it up to a minute.
     */
    public static Component waitFor(final Class cls) throws Exception {
        // A one-element array, because the anonymous Condition can only write through a final
        // local; the loop stops at the first window that yields a match.
        final Component[] found = new Component[1];
        waitUntil(new Condition() {
            public boolean holds() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length && found[0] == null; i++) {
                    // Windows that are not showing are skipped, so disposed windows never match.
                    if (windows[i].isShowing())
                        found[0] = find(windows[i], cls);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Preorder depth-first search: the component itself, then each child's subtree in
     * getComponents order; null when nothing matches.
     */
    static Component find(Component comp, Class cls) {
        if (cls.isInstance(comp))
            return comp;
        if (comp instanceof Container) {
            Component[] children = ((Container) comp).getComponents();
            for (int i = 0; i < children.length; i++) {
                Component c = find(children[i], cls);
                if (c != null)
                    return c;
            }
        }
        return null;
    }

    /** Waits up to a minute until the condition, checked on the event thread, holds. */
    public static void waitUntil(final Condition condition) throws Exception {
        final Object[] result = new Object[1];
        // With a 60000 ms deadline and a 100 ms sleep after each check, the condition is checked
        // about 600 times before the timeout.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            onEdt(new Runnable() {
                public void run() {
                    try {
                        // Any Exception, unchecked ones included, is stored and rethrown off the
                        // event thread; an Error comes out of invokeAndWait instead.
                        result[0] = Boolean.valueOf(condition.holds());
                    } catch (Exception ex) {
                        result[0] = ex;
                    }
                }
            });
            if (result[0] instanceof Exception)
                throw (Exception) result[0];
            if (Boolean.TRUE.equals(result[0]))
                return;
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * invokeAndWait throws an Error when called on the event thread, so onEdt is for the test
     * thread only.
     */
    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Returns at once, so a modal dialog that r opens does not hold up the test thread.
     */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /**
     * Waits until the event thread has finished what a closed modal dialog held up (the rest of
     * the command that opened it).
     */
    public static void sync() throws Exception {
        // The empty runnable runs only after every event queued before it, including the rest of a
        // command that a modal dialog held up.
        onEdt(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Chooses an option of the shown option pane (0: OK or Yes) after checking that it shows the
     * text of the key.
     */
    public static void answer(final int option, String textKey) throws Exception {
        final JOptionPane pane = (JOptionPane) waitFor(JOptionPane.class);
        // The message is taken before the pane is answered and closed.
        String message = String.valueOf(pane.getMessage());
        onEdt(new Runnable() {
            public void run() {
                // Setting the value to one of the pane's options closes its dialog as if that
                // button were pressed; index 0 is the first option.
                pane.setValue(pane.getOptions()[option]);
            }
        });
        sync();
        // The text is checked only after answering, so a wrong message still leaves no dialog open
        // to block later steps.
        if (message.indexOf(GuiUtils.getString(textKey)) == -1)
            throw new AssertionError("message: " + message);
    }

    /**
     * Makes System.exit throw a SecurityException (until System.setSecurityManager(null)) and
     * returns where its status is recorded (-1: no exit).
     */
    public static int[] refuseExit() {
        // Stays -1 until System.exit is called, then holds the requested status.
        final int[] status = { -1 };
        System.setSecurityManager(new SecurityManager() {
            // Left empty, so every other permission is granted and only exit is refused.
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int exitStatus) {
                status[0] = exitStatus;
                // The exception comes out of System.exit in the caller, so the JVM does not end.
                throw new SecurityException("exit refused in the test");
            }
        });
        return status;
    }
}
