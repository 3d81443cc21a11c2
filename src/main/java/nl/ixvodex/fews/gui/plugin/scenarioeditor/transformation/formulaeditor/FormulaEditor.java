/*
 * Modal dialog in which the user builds an arithmetic formula for one time-series parameter,
 * either by typing into a text area or by clicking keypad buttons and the parameter list. Each
 * button and list entry inserts its token at the caret through updateCalculationText. Typed keys
 * are filtered by FormulaInputListener, and popup-trigger clicks on the text area open the menu
 * built by FormulaMenu. Confirm checks the text with WhatIfScenarioUtil against the single allowed
 * parameter id, and only a valid formula is stored before the dialog closes; Discard closes
 * without storing. After the dialog closes, the outcome is read through getResponse and
 * getCalculation, while TimeShiftDialog appends to the text through insertValue.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.formulaeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import nl.ixvodex.fews.castor.EditorVariableComplexType;
import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;

public final class FormulaEditor extends JDisposableDialog {

   private static final long serialVersionUID = 1L;

   /**
    * Shared editing surface: the keypad, parameter list, popup menu and insertValue all write into
    * it, and its text is what Confirm validates. It is created with 2 rows and later set to 3.
    */
   private final JTextArea calculation = new JTextArea(2,3);
   /**
    * Result formula. It starts as the text passed in, which may be null, and is replaced by the
    * edited text only when Confirm passes validation, so after Discard or a window close it still
    * holds the original.
    */
   private String calc;
   /**
    * Stays -1 when the dialog is closed from its title bar, because DISPOSE_ON_CLOSE sets neither
    * 0 nor 1.
    */
   private int response = -1;

   /**
    * Builds the whole layout eagerly; the variable's parameter id becomes the heading, the single
    * list entry and the popup's insert item.
    */
   public FormulaEditor(final ScenarioEditorDialog scenarioEditorDialog, final EditorVariableComplexType editorVariableComplexType, final String calculationIn) {
      super(scenarioEditorDialog.getView(), true);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      this.setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.formulaEditor.title"));

      // Stays null when the editor variable carries no variable.
      String inputParameterId = null;
      if (editorVariableComplexType.getVariable() != null) {
         inputParameterId = editorVariableComplexType.getVariable().getTimeSeriesSet().getParameterId();
      }
      // The menu is built once here, before the initial text is set, and is reused for every popup
      // trigger on the text area.
      final JPopupMenu popupMenu = FormulaMenu.createEditorPopupMenu(calculation, inputParameterId);

      // Calculation Column
      GridBagConstraints c;
      // Grid of savePanel: row 0 holds the heading across two columns, rows 1 to 3 the formula
      // area across two columns, row 4 the two section titles, and row 5 the parameter list on the
      // left and the keypad on the right. The same constraints object c is mutated between adds,
      // so every field set earlier carries over until it is reset.
      final JPanel savePanel = new JPanel(new GridBagLayout());
      c = new GridBagConstraints();
      c.gridx = 0;
      c.gridy = 0;
      c.gridwidth = 2;
      c.weightx = .5;
      c.fill = GridBagConstraints.BOTH;
      c.insets = new Insets(20, 50, 2, 50);
      final JLabel calculationTitle = new JLabel("new " + inputParameterId + " =", SwingConstants.CENTER);
      calculationTitle.setBackground(ScenarioEditorDialog.TITLECOLOR);
      calculationTitle.setOpaque(true);
      calculationTitle.setFont(ScenarioEditorDialog.TITLEFONT);
      savePanel.add(calculationTitle, c);
      c.gridy = 1;
      c.gridx = 0;
      // gridwidth 2 carries over from the heading, so the text area spans both columns and three
      // rows.
      c.gridheight = 3;
      c.insets = new Insets(10, 50, 20, 50);
      calculation.addMouseListener(new FormulaMouseListener(popupMenu));
      calculation.setRows(3);
      calculation.setLineWrap(true);
      calculation.setEditable(true);
      calculation.addKeyListener(new FormulaInputListener());
      final JScrollPane scrollPane =
            new JScrollPane(calculation, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      savePanel.add(scrollPane, c);
      c.gridy = 4;
      c.gridx = 0;
      // Back to single cells for the two titles of row 4.
      c.gridwidth = 1;
      c.gridheight = 1;
      c.insets = new Insets(10, 50, 2, 25);
      final JLabel parametersTitle = new JLabel("Choose Parameter", SwingConstants.CENTER);
      parametersTitle.setBackground(ScenarioEditorDialog.TITLECOLOR);
      parametersTitle.setOpaque(true);
      parametersTitle.setFont(ScenarioEditorDialog.TITLEFONT);
      savePanel.add(parametersTitle, c);
      c.gridx = 1;
      c.insets = new Insets(10, 25, 2, 50);
      final JLabel operatorsTitle = new JLabel(" Operators", SwingConstants.CENTER);
      operatorsTitle.setBackground(ScenarioEditorDialog.TITLECOLOR);
      operatorsTitle.setOpaque(true);
      operatorsTitle.setFont(ScenarioEditorDialog.TITLEFONT);
      savePanel.add(operatorsTitle, c);
      c.gridy = 5;
      c.gridx = 0;
      // Adds 40 pixels of internal height to the parameter list; like the rest of c, this also
      // applies to the keypad cell added next.
      c.ipady = 40;
      c.insets = new Insets(30, 50, 20, 25);
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTH;

      // The list holds only the current parameter, the one variable name Confirm accepts.
      String[] listData = {inputParameterId};
      final JList<String> parametersList = new JList<String>(listData);
      parametersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      parametersList.addMouseListener(new MouseAdapter() {
         public void mouseClicked(MouseEvent e)
         {
            // The clicked entry is read from the selection the click has just made; with nothing
            // selected, nothing is inserted.
            final JList list = (JList)e.getSource();
            String item = list.getSelectedValue()!=null ? (String) list.getSelectedValue():null;
            if(item != null )
               updateCalculationText(item);
            //revert selection if applicable
            list.setSelectedIndices(Clasz.ints.emptyArray());
            // Returns focus to the formula so typing continues at the caret that
            // updateCalculationText has just moved.
            calculation.requestFocusInWindow();
         }
      });

      parametersList.setVisibleRowCount(2);
      final JScrollPane parametersScrollPane = new JScrollPane(parametersList);
      parametersScrollPane.setAlignmentX(Component.LEFT_ALIGNMENT);

      savePanel.add(parametersScrollPane, c);
      c.gridx = 1;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.NORTH;
      c.insets = new Insets(10, 25, 20, 50);

      // Keypad layout: digits sit in columns 0 to 2 as on a numeric pad, column 3 is left empty as
      // a gap, and operators and parentheses fill columns 4 and 5. Row 3 holds 0, the dot and ^,
      // with cells 1 and 4 left empty.
      JPanel mathPanel = new JPanel(new GridBagLayout());
      mathPanel.setBorder(null);

      GridBagConstraints innerConstraints = new GridBagConstraints();
      innerConstraints.gridx = 0;
      innerConstraints.gridy = 0;
      innerConstraints.ipady = 0;
      innerConstraints.weightx = 0.0;
      innerConstraints.fill = GridBagConstraints.HORIZONTAL;
      innerConstraints.anchor = GridBagConstraints.NORTH;
      innerConstraints.insets = new Insets(1, 2, 4, 2);
      final JButton seven = new JButton("7");
      seven.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("7");
         }
      });
      mathPanel.add(seven, innerConstraints);
      innerConstraints.gridx = 1;
      final JButton eight = new JButton("8");
      eight.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("8");
         }
      });
      mathPanel.add(eight, innerConstraints);
      innerConstraints.gridx = 2;
      final JButton nine = new JButton("9");
      nine.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("9");
         }
      });
      mathPanel.add(nine, innerConstraints);
      innerConstraints.gridx = 4;
      final JButton openParen = new JButton("(");
      openParen.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("(");
         }
      });
      mathPanel.add(openParen, innerConstraints);
      innerConstraints.gridx = 5;
      final JButton closeParen = new JButton(")");
      closeParen.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText(")");
         }
      });
      mathPanel.add(closeParen, innerConstraints);
      innerConstraints.gridx = 0;
      innerConstraints.gridy = 1;
      final JButton four = new JButton("4");
      four.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("4");
         }
      });
      mathPanel.add(four, innerConstraints);
      innerConstraints.gridx = 1;
      final JButton five = new JButton("5");
      five.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("5");
         }
      });
      mathPanel.add(five, innerConstraints);
      innerConstraints.gridx = 2;
      final JButton six = new JButton("6");
      six.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("6");
         }
      });
      mathPanel.add(six, innerConstraints);
      innerConstraints.gridx = 4;
      final JButton plus = new JButton("+");
      plus.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(
               ActionEvent e) {
            updateCalculationText("+");
         }
      });
      mathPanel.add(plus, innerConstraints);
      innerConstraints.gridx = 5;
      final JButton minus = new JButton("-");
      minus.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("-");
         }
      });
      mathPanel.add(minus, innerConstraints);
      innerConstraints.gridx = 0;
      innerConstraints.gridy = 2;
      final JButton one = new JButton("1");
      one.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("1");
         }
      });
      mathPanel.add(one, innerConstraints);
      innerConstraints.gridx = 1;
      final JButton two = new JButton("2");
      two.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("2");
         }
      });
      mathPanel.add(two, innerConstraints);
      innerConstraints.gridx = 2;
      final JButton three = new JButton("3");
      three.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("3");
         }
      });
      mathPanel.add(three, innerConstraints);
      innerConstraints.gridx = 4;
      // Shown as the multiplication sign but inserts '*', the same character the key filter lets
      // through; the divide button likewise inserts '/'.
      final JButton times = new JButton("<html>&times;</html>");
      times.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("*");
         }
      });
      mathPanel.add(times, innerConstraints);
      innerConstraints.gridx = 5;
      final JButton divide = new JButton("<html>&divide;</html>");
      divide.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("/");
         }
      });
      mathPanel.add(divide, innerConstraints);
      innerConstraints.gridx = 0;
      innerConstraints.gridy = 3;
      final JButton zero = new JButton("0");
      zero.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("0");
         }
      });
      mathPanel.add(zero, innerConstraints);
      innerConstraints.gridx = 2;
      final JButton dot = new JButton(".");
      dot.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText(".");
         }
      });
      mathPanel.add(dot, innerConstraints);
      innerConstraints.gridx = 5;
      final JButton power = new JButton("^");
      power.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            updateCalculationText("^");
         }
      });

      mathPanel.add(power, innerConstraints);

      savePanel.add(mathPanel, c);

      calculation.requestFocusInWindow();

      final JPanel topPanel = new JPanel(new BorderLayout());
      topPanel.add(savePanel, BorderLayout.NORTH);
      final Container content = this.getContentPane();
      content.setLayout(new BorderLayout());
      content.add(topPanel, BorderLayout.CENTER);

      final JPanel bottomPanel = new JPanel();
      final JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
      // Confirm validates the text against an array holding only the variable's parameter id. On
      // success it stores the text, sets response to 0 and closes; otherwise it shows the
      // invalid-formula message and leaves the dialog open for correction.
      buttonPanel.addButton(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            final String formula=calculation.getText();
            String[] availableVariable = new String[] {editorVariableComplexType.getVariable().getTimeSeriesSet().getParameterId()};
            if(WhatIfScenarioUtil.isValidComplexArithmetic(formula, availableVariable)){
               calc = calculation.getText();
               response = 0;
               FormulaEditor.this.dispose();
            }
            else{
               JOptionPane.showMessageDialog(scenarioEditorDialog.getView(),ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.invalidFormula"));
            }
         }
      }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Confirm"));
      // Discard sets response to 1 and closes, leaving calc at its initial value.
      buttonPanel.addButton(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            response = 1;
            FormulaEditor.this.dispose();
         }
      }, ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Discard"));
      buttonPanel.addHelpButton(FewsGuiUtil.createHelpTopicListener(this, 29, "Scenario Editor"));
      buttonPanel.setBorder(null);
      bottomPanel.setLayout(new BorderLayout());
      bottomPanel.add(buttonPanel, BorderLayout.CENTER);
      bottomPanel.setBorder(null);
      getContentPane().add(bottomPanel, "South");

      // The initial text is placed with setText, so it bypasses the key filter, which only sees
      // key events.
      calc = calculationIn;
      if (calculationIn != null) {
         calculation.setText(calculationIn);
      }
      calculation.requestFocusInWindow();
   }

   /**
    * Inserts the item at the caret rather than at the end, then moves the caret past it so that
    * consecutive clicks build the formula left to right. Example: text "a+b" with caret 2 and item
    * "7" gives "a+7b" with caret 3. Any selected text is not replaced; the token goes in at the
    * caret position.
    */
   private void updateCalculationText(
         String item) {
      int cursorPosition = calculation.getCaretPosition();
      String text = calculation.getText();
      String newText = text.substring(0, cursorPosition) + item + text.substring(cursorPosition);

      calculation.setText(newText);
      calculation.requestFocusInWindow();
      calculation.setCaretPosition(cursorPosition + item.length());
   }

   /**
    * Appends at the end of the text regardless of the caret, unlike updateCalculationText;
    * TimeShiftDialog in this package uses it.
    */
   void insertValue(String value) {
      calculation.setText(calculation.getText() + value);
   }

   /**
    * Returns the confirmed formula, or the text passed to the constructor if Confirm never
    * succeeded.
    */
   public String getCalculation() {
      return calc;
   }

   public int getResponse() {    // 0=Confirm 1=Discard
      return response;
   }
}
