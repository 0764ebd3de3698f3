package cz.i.rep.client.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filters certificate or PKCS12 files in the chooser,
 * depending on the import type selected in the dialog.
 */
class CertifFileFilter extends FileFilter {
  private final CertifImportDlg dialog;

  CertifFileFilter(CertifImportDlg dialog) {
    this.dialog = dialog;
  }

  /**
   * Accepts directories and files matching the selected import type.
   * @param f file to check
   * @return true if the file is shown in the chooser
   */
  public boolean accept(File f) {
    // Directories always pass both checks, so the user can still move between folders.
    if(dialog.importCertRadio.isSelected()  &&  f.isFile()) {
      // try to accept *.der or *.crt.
      if(!(f.getName().endsWith(".der") || f.getName().endsWith(".crt"))) {
        return false;
      }
    }
    if(!dialog.importCertRadio.isSelected()  &&  f.isFile()) {
      // accept *.p12
      if(!(f.getName().endsWith(".p12"))) {
        return false;
      }
    }
    return true;
  }
  public String getDescription() {
    // The text follows the current radio selection, just like accept().
    if(dialog.importCertRadio.isSelected()) {
      return GuiUtils.getString("TX_CERTIMPORT_CERTFILEFILTER");
    }
    return GuiUtils.getString("TX_CERTIMPORT_PKCS12FILEFILTER");
  }
}
