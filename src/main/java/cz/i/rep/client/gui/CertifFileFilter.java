package cz.i.rep.client.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class CertifFileFilter extends FileFilter
  {
  private final CertifExportDlg dialog;

  CertifFileFilter(CertifExportDlg aDialog)
    {
    dialog = aDialog;
    }

  /**
   * Directories are always accepted so the user can move between folders. Files must have a
   * case-sensitive .der or .crt suffix for a certificate export, and .p12 otherwise.
   */
  public boolean accept(File f)
    {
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
    if (dialog.exportCertRadio.isSelected())
      return GuiUtils.getString("TX_CERTEXPORTDLG_CERTFILEFILTER");
    return GuiUtils.getString("TX_CERTEXPORTDLG_PKCS12FILEFILTER");
    }
  }
