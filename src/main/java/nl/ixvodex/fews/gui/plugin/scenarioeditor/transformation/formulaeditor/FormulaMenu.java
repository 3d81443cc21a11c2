/*
 * Builds the right-click menu for a formula text area. One item appends the current parameter id,
 * and it is followed by Cut, Copy and Select All acting on that same area.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.formulaeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

final class FormulaMenu {

   public static JPopupMenu createEditorPopupMenu(final JTextArea calculation, final String currentParameter) {

      Action action;
      final JPopupMenu popupMenu = new JPopupMenu();

      action = new AbstractAction("Insert " + currentParameter, null) {
         public void actionPerformed(ActionEvent e) {
            // Appends at the end of the text, not at the caret.
            calculation.setText(calculation.getText() + currentParameter);
         }
      };
      popupMenu.add(action);

      popupMenu.addSeparator();

      action = new AbstractAction("Cut", null) {
         public void actionPerformed(ActionEvent e) {
            calculation.cut();
         }
      };
      // The selection is checked once, while the menu is being built, so Cut and Copy keep the
      // enabled state they had at that moment.
      if (calculation.getSelectedText() == null) {
         action.setEnabled(false);
      }
      popupMenu.add(action);
      action = new AbstractAction("Copy", null) {
         public void actionPerformed(ActionEvent e) {
            calculation.copy();
         }
      };
      if (calculation.getSelectedText() == null) {
         action.setEnabled(false);
      }
      popupMenu.add(action);

      popupMenu.addSeparator();
      action = new AbstractAction("Select All", null) {
         public void actionPerformed(ActionEvent e) {
            calculation.selectAll();
         }
      };
      popupMenu.add(action);

      return popupMenu;
   }
}
