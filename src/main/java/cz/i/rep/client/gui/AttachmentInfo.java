package cz.i.rep.client.gui;

import java.io.File;

/**
 * Struktura pro ukladani infa o souborech k vyvolani
 */
public class AttachmentInfo
{
   /** pokud nejde zjistit velikost, pouzit tento */
   private static final String UNKNOWN_SIZE_SIGN = "?";
   
   /** uplna cesta k tomuto souboru */
   public String filePath = null;
   
   /** volne pouzitelny nazev souboru k danemu filePath */
   public String fileName = null;
   
   /** 
    * velikost souboru k danemu filePath - retezec v kB, MB
    * Data se plni po nastaveni filePath volanim computeFileSize().
    * nebo prekopirovanim z jineho AttachmentInfo objektu (getCopy())
    */
   public String fileSize = null;

   /**
    * Velikost souboru v Bytech, dle filePath
    */
   public long fileLength = 0;
   
   
   /**
    * Doplni promenou fileSize a dopocita fileLength
    */
   public void computeFileSize()
   {
      // A null path or a missing file gives "?" and leaves fileLength at its previous value, which
      // is 0 by default.
      if (filePath == null)
      {
         fileSize = UNKNOWN_SIZE_SIGN;
         return;
      }
      
      File aFile = new File(filePath);
      if (! aFile.exists())
      {
         fileSize = UNKNOWN_SIZE_SIGN;
         return;
      }
      
      fileLength = aFile.length();

      fileSize = getFileSizeString(fileLength);
   }

   /**
    * Prepocita delku byte souboru, na velikost vzr. danou jednotkou.
    * Promenne filePath, fileSize se nemeni.
    */
   public static String getFileSizeString(long fileLength)
   {
      // kB and MB values are truncated to one decimal. For example, 1536 gives 1536/102.4 = 15,
      // which becomes 1.5 kB, and 1048576 gives 1.0 MB.
      if (fileLength < 1024)
         return Long.toString(fileLength).concat(" B");
            
      if ((fileLength >= 1024) && (fileLength < 1048576) )
         return Double.toString(Math.floor(fileLength/102.4)/10).concat(" kB");

      return Double.toString(Math.floor(fileLength/104857.6)/10).concat(" MB");
   }


   /**
    * Vrati kopii sebe
    */
   public AttachmentInfo getCopy()
   {
      // This is a field-by-field copy. fileSize is copied as-is and is not recomputed.
      AttachmentInfo fai = new AttachmentInfo();
      
      fai.filePath = this.filePath;
      fai.fileName = this.fileName;
      fai.fileSize = this.fileSize;
      fai.fileLength = this.fileLength;

      return fai;
   }

   
}
