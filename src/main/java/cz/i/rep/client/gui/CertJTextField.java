/*
 * Text field whose document screens each insertion. An insertion that would exceed maxLength is
 * refused whole with a beep. While onlyDigits is set, non-digits are dropped with a beep, and
 * commas become spaces. The setters re-filter the current text, which passes through the same
 * document.
 */
package cz.i.rep.client.gui;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class CertJTextField extends JTextField
    {
    /**
     * Zero means no limit; the document reads this field and onlyDigits at each insertion, so a
     * change applies to the next keystroke.
     */
    protected int maxLength = 0;
    protected boolean onlyDigits = false;

    /**
     * The initial text passes through the document while the superclass constructor runs, before
     * the field initializers, so it is neither limited nor filtered.
     */
    CertJTextField(String aText)
      {
      super(aText);
      }

    CertJTextField()
      {

      }

    protected Document createDefaultModel()
      {
      return new CertJTextDocument(this);
      }

    public void setMaxLength(int aMaxLength)
      {
      maxLength = aMaxLength;
      if (getText().length() > maxLength)
        setText(getText().substring(0, maxLength));
      }

    public int getMaxLength()
      {
      return maxLength;
      }

    public void setOnlyDigits(boolean aOnlyDigits)
      {
      onlyDigits = aOnlyDigits;
      if (onlyDigits)
        {
        setText(getText().replaceAll("[^0-9]", ""));
        }
      }

    public boolean getOnlyDigits()
      {
      return onlyDigits;
      }

    static class CertJTextDocument extends PlainDocument
      {
      private final CertJTextField textField;

      CertJTextDocument(CertJTextField aTextField)
        {
	textField = aTextField;
        }

      public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
        {
	if (str == null)
          return;
        // Checks the unfiltered length: with maxLength 5 and 3 characters present, pasting "1a2"
        // is refused whole, though only two digits would remain.
        if ((textField.maxLength != 0) && ((getLength() + str.length()) > textField.maxLength))
          {
	  Toolkit.getDefaultToolkit().beep();
	  return;
          }

        boolean beep = false;
	if (textField.onlyDigits)
	  {
	  StringBuffer sb = new StringBuffer(str.length());
	  for (int i = 0; i < str.length(); i++)
	    if (((str.charAt(i) >= '0') && (str.charAt(i) <= '9')))
              sb.append(str.charAt(i));
            else
              beep = true;
	  str = sb.toString();
	  }

        if (beep)
	  Toolkit.getDefaultToolkit().beep();

	super.insertString(offs, str.replaceAll(",", " "), a);
        }
      }
    }
