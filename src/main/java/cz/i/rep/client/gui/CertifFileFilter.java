package cz.i.rep.client.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class CertifFileFilter extends FileFilter
  {
  private final CertifExportDlg dialog;
  private final CertifImportDlg importDialog;

  CertifFileFilter(CertifExportDlg aDialog)
    {
    dialog = aDialog;
    importDialog = null;
    }

  CertifFileFilter(CertifImportDlg dialog) {
    this.dialog = null;
    this.importDialog = dialog;
  }

  /**
   * Directories are always accepted so the user can move between folders. Files must have a
   * case-sensitive .der or .crt suffix for a certificate export, and .p12 otherwise.
   */
  public boolean accept(File f)
    {
    if (importDialog != null)
      return acceptImport(f);
    if (dialog.exportCertRadio.isSelected() && f.isFile() && (!f.getName().endsWith(".der") && !f.getName().endsWith(".crt")))
      return false;
    if (!dialog.exportCertRadio.isSelected() && f.isFile() && !f.getName().endsWith(".p12"))
      return false;
    return true;
    }

  /**
   * Follows the same radio button as accept.
   */
  public String getDescription()
    {
    if (importDialog != null)
      return getImportDescription();
    if (dialog.exportCertRadio.isSelected())
      return GuiUtils.getString("TX_CERTEXPORTDLG_CERTFILEFILTER");
    return GuiUtils.getString("TX_CERTEXPORTDLG_PKCS12FILEFILTER");
    }

  /**
   * Import rule: accepts directories and files matching the selected import type.
   * @param f file to check
   * @return true if the file is shown in the chooser
   */
  private boolean acceptImport(File f) {
    CertifImportDlg dialog = importDialog;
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
  private String getImportDescription() {
    CertifImportDlg dialog = importDialog;
    // The text follows the current radio selection, just like accept().
    if(dialog.importCertRadio.isSelected()) {
      return GuiUtils.getString("TX_CERTIMPORT_CERTFILEFILTER");
    }
    return GuiUtils.getString("TX_CERTIMPORT_PKCS12FILEFILTER");
  }
  }
