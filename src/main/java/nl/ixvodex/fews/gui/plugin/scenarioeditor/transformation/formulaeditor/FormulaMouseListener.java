/*
 * Shows a popup menu at the pointer position on a component and hides it again on a plain left
 * click. The popup trigger is tested on both press and release, because platforms differ in which
 * of the two events reports it. A null menu turns every handler into a no-op.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.formulaeditor;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class FormulaMouseListener extends MouseAdapter {
   private final JPopupMenu popupMenu;

   FormulaMouseListener(JPopupMenu popupMenu) {
      this.popupMenu = popupMenu;
   }

   public void mouseReleased(MouseEvent e) {
      if (e.isPopupTrigger() && popupMenu != null) {
         Component component = (Component) e.getSource();
         popupMenu.show(component, e.getX(), e.getY());
      }
   }

   public void mouseClicked(MouseEvent e) {
      if (popupMenu != null && SwingUtilities.isLeftMouseButton(e) && !e.isControlDown()) {
         popupMenu.setVisible(false);
      }
   }

   public void mousePressed(MouseEvent e) {
      if (e.isPopupTrigger() && popupMenu != null) {
         Component component = (Component) e.getSource();
         popupMenu.show(component, e.getX(), e.getY());
      }
   }
}
