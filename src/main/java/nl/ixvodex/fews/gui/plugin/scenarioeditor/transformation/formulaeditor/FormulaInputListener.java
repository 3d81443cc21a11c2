/*
 * Key filter for the formula text area that lets only formula characters and editing or navigation
 * keys through, consuming every other key event before the text component handles it. All three
 * listener methods route to one check that branches on the event id.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.formulaeditor;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class FormulaInputListener implements KeyListener {

   @Override
   public void keyTyped(KeyEvent e) {
      checkInput(e);
   }

   @Override
   public void keyPressed(KeyEvent e) {
      checkInput(e);
   }

   @Override
   public void keyReleased(KeyEvent e) {
      checkInput(e);
   }

   /**
    * KEY_TYPED events carry the character. Anything other than a digit, a parenthesis, one of + -
    * * / ^, the dot, space or backspace is consumed, so it never lands in the text.
    */
   private static void checkInput(KeyEvent e) {
      int eventType = e.getID();
      if (eventType == KeyEvent.KEY_TYPED) {
         char keyChar = e.getKeyChar();
         int keyCode = e.getKeyCode();
         if ((keyChar < '0' || keyChar > '9') && keyChar != '(' && keyChar != ')' && keyChar != '*' && keyChar != '/' &&
             keyChar != java.awt.event.KeyEvent.VK_BACK_SPACE && keyChar != java.awt.event.KeyEvent.VK_SPACE && keyChar != '+' &&
             keyChar != '-' && keyChar != '.' && keyChar != '^' &&
             keyCode != java.awt.event.KeyEvent.VK_SHIFT &&
             keyCode != java.awt.event.KeyEvent.VK_CONTROL &&
             keyCode != java.awt.event.KeyEvent.VK_HOME &&
             keyCode != java.awt.event.KeyEvent.VK_END &&
             keyCode != java.awt.event.KeyEvent.VK_DELETE &&
             keyCode != java.awt.event.KeyEvent.VK_LEFT &&
             keyCode != java.awt.event.KeyEvent.VK_RIGHT) {
            e.consume();
         }
      } else if (eventType == KeyEvent.KEY_PRESSED) {
         int keyCode = e.getKeyCode();
         if(keyCode != java.awt.event.KeyEvent.VK_SHIFT &&
            keyCode != java.awt.event.KeyEvent.VK_CONTROL &&
            keyCode != java.awt.event.KeyEvent.VK_HOME &&
            keyCode != java.awt.event.KeyEvent.VK_END &&
            keyCode != java.awt.event.KeyEvent.VK_DELETE &&
            keyCode != KeyEvent.VK_BACK_SPACE  &&
            keyCode != java.awt.event.KeyEvent.VK_LEFT &&
            keyCode != java.awt.event.KeyEvent.VK_RIGHT &&
            keyCode != java.awt.event.KeyEvent.VK_UP &&
            keyCode != java.awt.event.KeyEvent.VK_DOWN &&
            !e.isControlDown())  {
            e.consume();
         }
      } else {
         e.consume();
      }
   }
}
