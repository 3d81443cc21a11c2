/*
 * Modal child dialog of a FormulaEditor that asks for one numeric value and, on Confirm, appends a
 * bracketed time-shift term to that editor's formula. The term is built from a localized parameter
 * label and the entered value. It goes through FormulaEditor.insertValue, so it lands at the end
 * of the text rather than at the caret. Cancel leaves the formula untouched.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.formulaeditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.custominput.DoubleDocument;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public class TimeShiftDialog extends JDisposableDialog {

   private static final long serialVersionUID = 1L;

   public TimeShiftDialog(final FormulaEditor formulaEditor) {
      // The dialog is modal with the formula editor as its owner, so the editor cannot be used
      // until this dialog closes.
      super(formulaEditor, true);
      setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.formulaEditor.timeshift.title"));

      GridBagConstraints c;
      final JPanel savePanel = new JPanel(new GridBagLayout());
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.weightx = 0.0;
      // ipadx widens the label by 20 pixels and, further down, the input field by 60 pixels.
      c.ipadx = 20;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.insets = new Insets(20, 1, 30, 5);
      final JLabel nameTitle = new JLabel(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.formulaEditor.timeshift.inputValueTitle"), SwingConstants.CENTER);
      nameTitle.setBackground(ScenarioEditorDialog.TITLECOLOR);
      nameTitle.setOpaque(true);
      nameTitle.setFont(ScenarioEditorDialog.TITLEFONT);
      savePanel.add(nameTitle, c);
      c.gridx = 1;
      c.ipadx = 60;
      c.insets = new Insets(20, 5, 30, 1);
      // The DoubleDocument is installed before the text is set, so the default "0.00" also passes
      // through it.
      DoubleDocument doubleValueDocument = new DoubleDocument();
      final JTextField inputValue = new JTextField();
      inputValue.setDocument(doubleValueDocument);
      inputValue.setText("0.00");
      savePanel.add(inputValue, c);

      savePanel.setBorder(null);
      getContentPane().add(savePanel, "Center");

      final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
      buttonPanel.addButton(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            String unitInput = inputValue.getText();
            // An empty field is treated as the value 0.
            if (unitInput == null || unitInput.isEmpty()) unitInput = "0";
            // Example: an entered value of 1.5 appends "(" + label + " 1.5)", where label is the
            // localized timeshift parameter text. The appended term is not checked by the editor's
            // key filter, and it is validated only when the user presses Confirm in the editor.
            formulaEditor.insertValue("(" + ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.formulaEditor.timeshift.parameter") + " " + unitInput + ")");
            TimeShiftDialog.this.dispose();
         }
      }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Confirm"));
      buttonPanel.addButton(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            // Cancel closes without touching the formula.
            TimeShiftDialog.this.dispose();
         }
      }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Cancel"));
      buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
      buttonPanel.setBorder(null);
      final JPanel bottomPanel = new JPanel();
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(buttonPanel, BorderLayout.CENTER);
      bottomPanel.setBorder(null);
      getContentPane().add(bottomPanel, "South");

   }
}
