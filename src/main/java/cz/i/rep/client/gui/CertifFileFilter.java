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

  /** The dialog's certificate radio button (else PKCS#12) is selected. */
  private boolean certSelected() {
    return (importDialog != null) ? importDialog.importCertRadio.isSelected() : dialog.exportCertRadio.isSelected();
  }

  /**
   * Directories are always accepted so the user can move between folders. Files must have a
   * case-sensitive .der or .crt suffix for a certificate (export or import), and .p12 otherwise.
   */
  public boolean accept(File f)
    {
    if (certSelected() && f.isFile() && (!f.getName().endsWith(".der") && !f.getName().endsWith(".crt")))
      return false;
    if (!certSelected() && f.isFile() && !f.getName().endsWith(".p12"))
      return false;
    return true;
    }

  /**
   * Follows the same radio button as accept.
   */
  public String getDescription()
    {
    if (importDialog != null)
      return certSelected() ? GuiUtils.getString("TX_CERTIMPORT_CERTFILEFILTER") : GuiUtils.getString("TX_CERTIMPORT_PKCS12FILEFILTER");
    if (dialog.exportCertRadio.isSelected())
      return GuiUtils.getString("TX_CERTEXPORTDLG_CERTFILEFILTER");
    return GuiUtils.getString("TX_CERTEXPORTDLG_PKCS12FILEFILTER");
    }
  }
