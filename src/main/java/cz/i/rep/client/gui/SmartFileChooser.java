/*
 * Save-mode file chooser that keeps a default file name while the user moves between directories.
 * A property listener does three things: it rebuilds the selected file in each new directory, puts
 * the remembered name back into the name field when the selection is cleared, and adopts the name
 * of any existing file the user picks. The name field is written through BasicFileChooserUI when
 * the installed UI is of that type, and otherwise through a reflective setFileName call.
 */
package cz.i.rep.client.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;
import javax.swing.plaf.basic.BasicFileChooserUI;

// Keeps the file name when the directory changes; on Mac the UI is not a
// BasicFileChooserUI, so setFileName is called on it by reflection.
public class SmartFileChooser extends JFileChooser {

    /**
     * The bare name, without a directory, carried from one directory to the next.
     */
    String fileName = null;
    BasicFileChooserUI basicUI = null;
    Class macChooserUIClass = null;
    /**
     * Cleared while the listener itself calls setSelectedFile, so the property event raised by
     * that call is ignored rather than handled again.
     */
    boolean listen;

    SmartFileChooser(String defFileName) {
        this(new File(defFileName));
    }

    SmartFileChooser(File defFile) {

        fileName = defFile == null ? null : defFile.getName();
        listen = true;
        setFileSelectionMode(FILES_ONLY);
        setDialogType(SAVE_DIALOG);

        try {
            // A UI of another type throws here, which leaves basicUI null and sends every later
            // name update down the reflective path.
            basicUI = (BasicFileChooserUI)getUI();
        } catch(ClassCastException e) {
            try {
                basicUI = null;
                macChooserUIClass = Class.forName("com.apple.mrj.swing.MacFileChooserUI");
            } catch(Exception ex) {
            }
        }

        if(defFile != null) {
            setSelectedFile(defFile);
            if(basicUI != null) {
                basicUI.setFileName(fileName);
            } else {
                try {
                    // If the class lookup above failed, this reflective call throws and the catch
                    // leaves the name field unchanged.
                    Method sfnMethod = macChooserUIClass.getDeclaredMethod("setFileName",
                        stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                    sfnMethod.invoke(getUI(), fileName);
                } catch(Exception e) {
                }
            }
        }

        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if(!listen) return;
                if(e.getPropertyName().equals("directoryChanged")) {
                    if(fileName != null) {
                        // For example, with fileName "out.txt" and a switch to /tmp, the new
                        // selection becomes /tmp/out.txt.
                        File newFile = new File(e.getNewValue() + File.separator + fileName);
                        setSelectedFile(newFile);
                    }
                } else if(e.getNewValue() == null && fileName != null) {
                    if(basicUI != null) {
                        basicUI.setFileName(fileName);
                    } else {
                        try {
                            Method sfnMethod = macChooserUIClass.getDeclaredMethod("setFileName",
                                stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);
                            sfnMethod.invoke(getUI(), fileName);
                        } catch(Exception ex) {}
                    }
                } else {
                    // Any other property with a non-null new value is read as a path; only an
                    // existing regular file updates the remembered name.
                    try {
                        File newFile = new File(e.getNewValue().toString());
                        if(newFile.isFile()) {
                            fileName = newFile.getName();
                            listen = false;
                            setSelectedFile(newFile);
                            listen = true;
                        }
                    } catch(Exception ex) {}
                }
            }
        });
    }

    // reflexe
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException ex) {
            // Turns the checked lookup failure into an unchecked error so the lookup can be used
            // inside the field-caching expression.
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class stringClass;

}
