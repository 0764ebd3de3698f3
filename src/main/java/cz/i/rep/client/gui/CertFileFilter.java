/*
 * Accepts only directories and files ending in ".der" or ".crt", so a file chooser shows
 * certificate files and can still browse folders.
 */
package cz.i.rep.client.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class CertFileFilter
  extends FileFilter
{
  private final ContactDlg owner;

  CertFileFilter(ContactDlg owner)
  {
    this.owner = owner;
  }

  public boolean accept(File f)
  {
    if(!f.isFile()) return true;
    if(f.getName().endsWith(".der") || f.getName().endsWith(".crt")) return true;
    return false;
  }

  public String getDescription()
  {
    return GuiUtils.getString("MSG_CONTACTDLG_CERTFILEFILTER");
  }

}
