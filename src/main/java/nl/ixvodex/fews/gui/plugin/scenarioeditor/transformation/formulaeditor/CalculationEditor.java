/*
 * Dialog for writing a formula for one parameter's transformation, using a calculator keypad, a
 * one-entry parameter list and a free text area. Keypad and list clicks both go through
 * updateCalculationText, which inserts at the caret. Confirming validates the text against the
 * parameter id and only then stores it as the result and closes. Discarding closes with the
 * previous calculation left in place. getResponse and getCalculation report the outcome, and the
 * response stays -1 if the window is closed without either button.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.transformation.formulaeditor;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.EditorVariableComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioUtil;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.swing.JDisposableDialog;

import org.jdesktop.layout.GroupLayout;

public class CalculationEditor extends JDisposableDialog
{
    /**
     * Owner of the invalid-formula message shown on a failed confirm.
     */
    private final ScenarioEditorDialog scenarioEditorDialog;
    /**
     * The one text area that all input goes into; the keypad, the parameter list and the popup
     * menu all write here.
     */
    private final JTextArea formulaTextArea = new javax.swing.JTextArea();
    /**
     * The only name offered in the parameter list, and the only variable name the validator
     * accepts on confirm.
     */
    private final String parameterId;

    // dialog result: -1 until the user confirms or discards
    private int response = -1;

    /**
     * Starts as the calculation passed in and changes only on a valid confirm, so after a discard
     * or window close getCalculation still returns the earlier text, or null if there was none.
     */
    private String calc;

    /**
     * Each keypad button inserts its own character: the action command is the mnemonic as a
     * one-character string, and operatorButtonActionPerformed puts that command into the formula.
     * Changing a button's label afterwards does not change what gets inserted.
     */
    private JButton createButton(final char mnemonic)
    {
        final JButton jButton = new javax.swing.JButton();
        jButton.setMnemonic(mnemonic);
        jButton.setText("<html>" + mnemonic + "</html>");
        jButton.setActionCommand(mnemonic + "");
        jButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                operatorButtonActionPerformed(evt);
            }
        });
        return jButton;
    }

    /**
     * Creates new form CalculationEditor
     */
    public CalculationEditor(ScenarioEditorDialog scenarioEditorDialog, EditorVariableComplexType variableComplex, String calculationEditData)
    {
        super(scenarioEditorDialog.getView(), true);

        VariableComplexType variableComplexType = variableComplex.getVariable();

        // Read first because the popup menu, the list entry, the unit lookup and the validator all
        // depend on it.
        parameterId = variableComplexType.getTimeSeriesSet().getParameterId();

        this.setDefaultCloseOperation(JDisposableDialog.DISPOSE_ON_CLOSE);

        final JButton discardButton = new javax.swing.JButton();
        discardButton.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Discard"));
        discardButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                discardButtonActionPerformed();
            }
        });

        final JButton confirmButton = new javax.swing.JButton();
        confirmButton.setText(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Confirm"));
        confirmButton.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                confirmButtonActionPerformed();
            }
        });

        final JPanel operatorsPanel = new javax.swing.JPanel();
        operatorsPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.formulaEditor.titles.Operators")));

        JButton jButton7 = createButton('7');
        JButton jButton8 = createButton('8');
        JButton jButton9 = createButton('9');
        JButton jButton10 = createButton('(');
        JButton jButton11 = createButton(')');
        JButton jButton4 = createButton('4');
        JButton jButton5 = createButton('5');
        JButton jButton6 = createButton('6');
        JButton jButton12 = createButton('+');
        JButton jButton13 = createButton('-');
        JButton jButton1 = createButton('1');
        JButton jButton2 = createButton('2');
        JButton jButton3 = createButton('3');
        JButton jButton15 = createButton('*');
        // Only the label changes to the multiplication sign; the text inserted is still the ASCII
        // operator.
        jButton15.setText("<html>&times;</html>"); // 'times'
        JButton jButton16 = createButton('/');
        // The divide label works the same way and still inserts a plain slash.
        jButton16.setText("<html>&divide</html>"); // 'divide'
        JButton jButton17 = createButton('0');
        jButton17.setText("<html>0</html>");
        JButton jButton18 = createButton('.');
        JButton jButton19 = createButton('^');


        // Five keypad columns from left to right: 7 4 1 0; 8 5 2; 9 6 3 and the point; open
        // bracket, plus and times; close bracket, minus, divide and power. Each button has to
        // appear in both the horizontal and the vertical groups, since GroupLayout rejects a
        // component placed in only one dimension.
        GroupLayout jPanel6Layout = new GroupLayout(operatorsPanel);
        operatorsPanel.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jButton7, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton4, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton1, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton17, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jButton8, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton5, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton2, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jButton9, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton6, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton3, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton18, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jButton10, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton12, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton15, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jButton11, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton13, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton16, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
            .add(jButton19, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE))
            .addContainerGap())
        );
        // Rows from top to bottom: 7 8 9 and both brackets; 4 5 6 with plus and minus; 1 2 3 with
        // times and divide; then 0, the point and power. The rows don't line up with the columns
        // above, so moving a button means editing both groups.
        jPanel6Layout.setVerticalGroup(
            jPanel6Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel6Layout.createSequentialGroup()
            .add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jButton7, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton8, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton9, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton10, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton11, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jButton4, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
            .add(jButton5, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
            .add(jButton12, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
            .add(jButton13, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
            .add(jButton6, GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jButton1, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton2, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton3, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton15, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton16, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE)
            .add(jButton17, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton18, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE)
            .add(jButton19, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE))
            .addContainerGap())
        );

        final JLabel calculatorTipLabel = new javax.swing.JLabel();

        final JLabel formulaLabel = new javax.swing.JLabel();
        formulaLabel.setText("new QRSRC_GW.hist=");

        formulaTextArea.setColumns(20);
        formulaTextArea.setLineWrap(true);
        formulaTextArea.setRows(5);
        formulaTextArea.setText("test");
        final JScrollPane jScrollPane2 = new javax.swing.JScrollPane();
        jScrollPane2.setViewportView(formulaTextArea);

        final JPanel parameterPanel = new javax.swing.JPanel();
        parameterPanel.setBorder(BorderFactory.createTitledBorder(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.formulaEditor.titles.Parameter")));

        // Single selection, so a click yields at most one name to insert.
        final JList parameterList = new javax.swing.JList();
        parameterList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        parameterList.setVisibleRowCount(2);
        parameterList.addMouseListener(new java.awt.event.MouseAdapter()
        {
            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                parameterListMouseClicked(evt);
            }
        });
        final JScrollPane parameterListScrollPane = new javax.swing.JScrollPane();
        parameterListScrollPane.setViewportView(parameterList);

        GroupLayout jPanel7Layout = new GroupLayout(parameterPanel);
        parameterPanel.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
            .addContainerGap()
            .add(parameterListScrollPane, GroupLayout.DEFAULT_SIZE, 192, Short.MAX_VALUE)
            .addContainerGap())
        );
        jPanel7Layout.setVerticalGroup(
            jPanel7Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel7Layout.createSequentialGroup()
            .add(parameterListScrollPane, GroupLayout.DEFAULT_SIZE, 124, Short.MAX_VALUE)
            .addContainerGap())
        );

        // Shows the standard information icon with text aligned to the top; the text is set later
        // from the variable's calculator tip.
        calculatorTipLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
        calculatorTipLabel.setLabelFor(formulaTextArea);
        calculatorTipLabel.setText("jLabel2");
        calculatorTipLabel.setVerticalAlignment(1);
        calculatorTipLabel.setVerticalTextPosition(1);

        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The left column holds the tip, the parameter list and the formula label; the right
        // column holds the formula area, the keypad and the confirm and discard buttons.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.TRAILING)
            .add(calculatorTipLabel, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE)
            .add(parameterPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(formulaLabel))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
            .add(jScrollPane2)
            .add(operatorsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(layout.createSequentialGroup()
            .add(confirmButton)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(discardButton)))
            .addContainerGap())
        );
        // Gives both buttons the same width; the vertical link further down does the same for
        // height.
        layout.linkSize(new java.awt.Component[] {confirmButton, discardButton}, GroupLayout.HORIZONTAL);

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .add(formulaLabel, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(calculatorTipLabel, GroupLayout.DEFAULT_SIZE, 112, Short.MAX_VALUE))
            .add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.LEADING)
            .add(parameterPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .add(operatorsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
            .add(discardButton)
            .add(confirmButton))
            .addContainerGap())
        );
        layout.linkSize(new java.awt.Component[] {confirmButton, discardButton}, GroupLayout.VERTICAL);

        pack();

        this.scenarioEditorDialog = scenarioEditorDialog;

        this.setDefaultCloseOperation(JDisposableDialog.DISPOSE_ON_CLOSE);
        this.setTitle(ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.formulaEditor.title"));

        // The popup menu is built for this text area and parameter, and the mouse listener is what
        // shows it.
        JPopupMenu menu = FormulaMenu.createEditorPopupMenu(formulaTextArea, parameterId);
        formulaTextArea.addMouseListener(new FormulaMouseListener(menu));
        // unit of the parameter, shown in the formula label
        final String unit = scenarioEditorDialog.getEnvironment().getRegionConfig().getParameters().get(parameterId).getGroup().getUnit();

        // save the previous calculation
        this.calc = calculationEditData;
        // Editing an existing transformation shows its formula again; a new one starts with an
        // empty text area.
        if(calculationEditData != null)
        {
            formulaTextArea.setText(calc);
        }
        else
        {
            formulaTextArea.setText("");
        }
        // set the calculator tip if any is known
        String calculatorTip = variableComplex.getCalculatorTip();
        // The tip is wrapped in html so a long tip can span several lines in the label; with no
        // tip the label text is blank but its icon remains.
        if(calculatorTip != null)
        {
            calculatorTipLabel.setText("<html>" + calculatorTip + "</html>");
        }
        else
        {
            calculatorTipLabel.setText("");
        }

        formulaTextArea.requestFocusInWindow();

        // The list only ever holds this one parameter id.
        final DefaultListModel parameterListModel = new DefaultListModel();
        parameterListModel.addElement(parameterId);
        parameterList.setModel(parameterListModel);

        // Example: for parameter H with unit m the label reads new H (m) =.
        formulaLabel.setText("new " + parameterId + " (" + unit + ") =");
    }

    /**
     * Inserts text at the caret and moves the caret just past it; any selected text is kept, not
     * replaced. setText swaps out the whole document, so the caret has to be set again afterwards,
     * and focus goes back to the text area so typing can continue after a button click. Example:
     * with text 2* and the caret at 2, inserting Q gives 2*Q with the caret at 3.
     */
    private void updateCalculationText(String textToAdd)
    {
        final int caretPosition = formulaTextArea.getCaretPosition();
        String currentText = formulaTextArea.getText();
        final String newText = currentText.substring(0, caretPosition) + textToAdd + currentText.substring(caretPosition);
        formulaTextArea.setText(newText);

        formulaTextArea.requestFocusInWindow();

        formulaTextArea.setCaretPosition(caretPosition + textToAdd.length());
    }

    /**
     * The confirmed formula, or the text passed in when nothing was confirmed.
     */
    public String getCalculation()
    {
        return calc;
    }

    /**
     * OK_OPTION after a valid confirm, NO_OPTION after a discard, and -1 when the window was
     * closed any other way.
     */
    public int getResponse()
    {
        return response;
    }

    /**
     * Only text that isValidComplexArithmetic accepts, with the parameter id as the sole allowed
     * variable, is stored. Otherwise a message is shown and the dialog stays open with the text
     * intact so it can be corrected.
     */
    private void confirmButtonActionPerformed()
    {
        final String text = formulaTextArea.getText();
        if(WhatIfScenarioUtil.isValidComplexArithmetic(text, new String[] { parameterId }))
        {
            this.calc = text;
            this.response = JOptionPane.OK_OPTION;
            this.dispose();
        }
        else
        {
            JOptionPane.showMessageDialog(this.scenarioEditorDialog.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.transformationDialog.error.invalidFormula"));
        }
    }

    /**
     * Inserts the selected entry and then clears the selection, so the list doesn't stay
     * highlighted and focus returns to the formula. Nothing is inserted when no entry is selected.
     */
    private void parameterListMouseClicked(java.awt.event.MouseEvent evt)
    {
        final JList list = (JList) evt.getSource();
        if(list.getSelectedValue() != null)
        {
            updateCalculationText((String) list.getSelectedValue());
        }
        list.setSelectedIndices(Clasz.ints.emptyArray());
        formulaTextArea.requestFocusInWindow();
    }

    /**
     * The action command is the button's character; a null command inserts nothing.
     */
    private void operatorButtonActionPerformed(java.awt.event.ActionEvent evt)
    {
        final String s = evt.getActionCommand();

        if(s != null)
        {
            updateCalculationText(s);
        }
    }

    /**
     * Leaves calc unchanged, so getCalculation still returns the calculation the dialog was opened
     * with.
     */
    private void discardButtonActionPerformed()
    {
        this.response = JOptionPane.NO_OPTION;
        this.dispose();
    }
}
