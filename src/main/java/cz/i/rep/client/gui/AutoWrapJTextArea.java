package cz.i.rep.client.gui;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.StringTokenizer;

import javax.swing.JTextArea;

/**
 * Textova oblast, ktera zlamava radky dosahnou-li jejich delka maxLineLength.
 */
public class AutoWrapJTextArea extends JTextArea implements KeyListener { 
    int maxLineLength;
   
    /**
     * The component listens to its own key events.
     */
    AutoWrapJTextArea(int maxLineLength) {
      this.maxLineLength = maxLineLength;
      addKeyListener(this);     
    }//endNew
   
    public void keyTyped( KeyEvent e ) 
    {
      // jestli je neco oznaceno a je to delete, posune vec za delkou vybraneho textu
      if (getSelectedText()!=null && e.getKeyCode()==KeyEvent.VK_DELETE)
      {
         replaceRange("",getSelectionStart(),getSelectionEnd()-1);  
         
      }
      
      if(e.isActionKey()) 
         return;      
    
      // The whole text is re-wrapped on every typed key.
      int position = getCaretPosition();
      int caret = position;
      int offset = 0;
      String text = getText();    
      String newText = "";
      String line = "";
    
      // Delimiters are returned as tokens so spaces and tabs survive the rewrap.
      StringTokenizer st = new StringTokenizer(text," \t\n\r\f",true);
    
      while(st.hasMoreTokens()) 
      {
          String token = st.nextToken();
          int start = offset;
          offset += token.length();
          
          // odradkovani => vynuti novy radek
          if (token.equals("\n") )
          {
             newText += line+token;
             line = "";
             continue;
          }
          // If appending the token would exceed the limit, the current line is flushed first. With
          // a limit of 10, "hello " + "world!" gives "hello \n" and a new line starts with
          // "world!".
          if ( new String(line + token).length() > maxLineLength ) 
          { 
              newText += line;
              // A break is inserted only before tokens shorter than the limit, and a longer token
              // starts its line without one.
              if ( token.length() < maxLineLength ) 
              {
                  newText += "\n";
              }
              else if ( start <= caret )
              {
                  position--;
              }
              line = "";
              // The caret moves one place for each break inserted at or before it.
              if ( start <= caret )
              {
                  position++;
              }
          }
        
          line += token;
          
          
          
      }
      
      setText(newText + line);
      
      
      setCaretPosition(position);
    }//endKeyTyped    
   
    public void keyReleased(KeyEvent e){}
    public void keyPressed(KeyEvent e){}

}
