package nl.ixvodex.fews.gui.plugin.taskRunDialog.editors;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.toedter.calendar.JDateChooser;
import com.toedter.calendar.JSpinnerDateEditor;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.PanelChoiceItem;
import nl.ixvodex.fews.castor.TaskRunDialogScenarioSelectorComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType;
import nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType;
import nl.ixvodex.fews.gui.plugin.taskRunDialog.Editor;

public class EditorFactory {
    private JCheckBox timeEditorNameCheckBox;
    private JDateChooser timeEditorTimeChooser;
    private JCheckBox valueEditorNameCheckBox;
    private JTextField valueEditorTextField;
    private JLabel valueEditorUnitsLabel;
    private JComboBox scenarioCombobox;
    private JPanel timeEditor;
    private JPanel valueEditor;
    private JPanel scenarioSelector;
    private JDateChooser longNameTimeChooser;
    private JDateChooser evenLongerNameTimeChooser;
    private EditorFactory instance = this;

    public EditorFactory() {
        $$$setupUI$$$();
    }

    private void createUIComponents() {
        timeEditorTimeChooser = new JDateChooser(null, null, null, new JSpinnerDateEditor());
        longNameTimeChooser = new JDateChooser(null, null, null, new JSpinnerDateEditor());
        evenLongerNameTimeChooser = new JDateChooser(null, null, null, new JSpinnerDateEditor());
    }

    public static Editor createEditor(JPanel parent, PanelChoiceItem panelItem, int row) throws Exception {
        if (panelItem.getScenarioSelect() != null) {
            return createScenarioSelector(parent, panelItem.getScenarioSelect(), row);
        } else if (panelItem.getTimeEdit() != null) {
            return createTimeEditor(parent, panelItem.getTimeEdit(), row);
        } else if (panelItem.getValueEdit() != null) {
            return createValueEditor(parent, panelItem.getValueEdit(), row);
        } else {
            throw new Exception("Not supported editor found in the configuration.");
        }
    }

    private static Editor createTimeEditor(JPanel parent, TaskRunDialogTimeEditorComplexType editorModel, int row) throws Exception {
        TimeEditor timeEditor = new TimeEditor();

        JCheckBox timeEditorNameCheckBox = new JCheckBox();
        timeEditorNameCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        timeEditorNameCheckBox.setText("Name:");
        parent.add(timeEditorNameCheckBox, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));

        JDateChooser timeEditorTimeChooser = new JDateChooser(null, null, null, new JSpinnerDateEditor());
        timeEditorTimeChooser.setDateFormatString("d-MMM-yyyy HH:mm:ss");
        parent.add(timeEditorTimeChooser, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW, 0, new Dimension(180, -1), null, null, 0, false));

        timeEditor.setCheckboxControl(timeEditorNameCheckBox);
        timeEditor.setTimeChooserControl(timeEditorTimeChooser);

        timeEditor.setModel(editorModel);
        return timeEditor;
    }

    private static Editor createValueEditor(JPanel parent, TaskRunDialogValueEditorComplexType editorModel, int row) throws Exception {
        ValueEditor valueEditor = new ValueEditor();

        final JCheckBox valueEditorNameCheckBox = new JCheckBox();
        valueEditorNameCheckBox.setHorizontalTextPosition(SwingConstants.LEFT);
        valueEditorNameCheckBox.setText("Name:");
        parent.add(valueEditorNameCheckBox, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));
        final JPanel valueEditorPanel = new JPanel();
        valueEditorPanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        parent.add(valueEditorPanel, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JTextField valueEditorTextField = new JTextField();
        valueEditorTextField.setText("123.1");
        valueEditorPanel.add(valueEditorTextField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, new Dimension(90, -1), new Dimension(90, -1), null, 0, false));
        final JLabel valueEditorUnitsLabel = new JLabel();
        valueEditorUnitsLabel.setText("<html>m<sup>3</sup>/s</html>");
        valueEditorPanel.add(valueEditorUnitsLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, null, null, 0, false));

        valueEditor.setCheckboxControl(valueEditorNameCheckBox);
        valueEditor.setValueEditorControl(valueEditorTextField);
        valueEditor.setUnitsControl(valueEditorUnitsLabel);

        valueEditor.setModel(editorModel);
        return valueEditor;
    }

    private static Editor createScenarioSelector(JPanel parent, TaskRunDialogScenarioSelectorComplexType scenarioSelectorModel, int row) throws Exception {
        ScenarioSelector scenarioSelector = new ScenarioSelector();

        JComboBox scenarioCombobox = new JComboBox();
        parent.add(scenarioCombobox, new GridConstraints(row, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));

        JCheckBox scenarioCheckbox = new JCheckBox();
        scenarioCheckbox.setText(scenarioSelectorModel.getName());
        parent.add(scenarioCheckbox, new GridConstraints(row, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 1, false));

        scenarioSelector.setCheckboxControl(scenarioCheckbox);
        scenarioSelector.setScenarioComboBoxControl(scenarioCombobox);

        scenarioSelector.setModel(scenarioSelectorModel);
        return scenarioSelector;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1));
        timeEditor = new JPanel();
        timeEditor.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(timeEditor, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        timeEditorNameCheckBox = new JCheckBox();
        timeEditorNameCheckBox.setHorizontalTextPosition(2);
        timeEditorNameCheckBox.setText("Name:");
        timeEditor.add(timeEditorNameCheckBox, new GridConstraints(0, 0, 1, 1, 0, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null, 0, false));
        timeEditorTimeChooser.setDateFormatString("d-MMM-yyyy hh:mm:ss");
        timeEditor.add(timeEditorTimeChooser, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_WANT_GROW, 0, new Dimension(180, -1), null, null, 0, false));
        final JCheckBox checkBox1 = new JCheckBox();
        checkBox1.setHorizontalTextPosition(2);
        checkBox1.setText("Long Name:");
        timeEditor.add(checkBox1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        longNameTimeChooser.setDateFormatString("d-MMM-yyyy hh:mm:ss");
        timeEditor.add(longNameTimeChooser, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, new Dimension(180, -1), null, null, 0, false));
        final JCheckBox checkBox2 = new JCheckBox();
        checkBox2.setHorizontalTextPosition(2);
        checkBox2.setText("Even Longer Name:");
        timeEditor.add(checkBox2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        evenLongerNameTimeChooser.setDateFormatString("d-MMM-yyyy hh:mm:ss");
        timeEditor.add(evenLongerNameTimeChooser, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, new Dimension(180, -1), null, null, 0, false));
        valueEditor = new JPanel();
        valueEditor.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(valueEditor, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        valueEditorNameCheckBox = new JCheckBox();
        valueEditorNameCheckBox.setHorizontalTextPosition(2);
        valueEditorNameCheckBox.setText("Tributary 1:");
        valueEditor.add(valueEditorNameCheckBox, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK, 0, null, null, null, 0, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        valueEditor.add(panel1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        valueEditorTextField = new JTextField();
        valueEditorTextField.setText("123.1");
        panel1.add(valueEditorTextField, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(50, -1), new Dimension(50, -1), null, 0, false));
        valueEditorUnitsLabel = new JLabel();
        valueEditorUnitsLabel.setEnabled(true);
        valueEditorUnitsLabel.setForeground(UIManager.getColor("Label.disabledForeground"));
        valueEditorUnitsLabel.setText("<html>m<sup>3</sup>/s</html>");
        panel1.add(valueEditorUnitsLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(38, 17), null, 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("Time Editor:");
        mainPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));
        final JLabel label2 = new JLabel();
        label2.setText("Value Editor:");
        mainPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));
        scenarioSelector = new JPanel();
        scenarioSelector.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1));
        mainPanel.add(scenarioSelector, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 1, false));
        scenarioCombobox = new JComboBox();
        final DefaultComboBoxModel defaultComboBoxModel1 = new DefaultComboBoxModel();
        defaultComboBoxModel1.addElement("scenario number 21");
        defaultComboBoxModel1.addElement("scenario number 55");
        defaultComboBoxModel1.addElement("scenario number 23");
        scenarioCombobox.setModel(defaultComboBoxModel1);
        scenarioSelector.add(scenarioCombobox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_WANT_GROW, 0, null, null, null, 0, false));
        final JCheckBox checkBox3 = new JCheckBox();
        checkBox3.setHorizontalTextPosition(2);
        checkBox3.setText("Closing Scenario:");
        scenarioSelector.add(checkBox3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
        final JLabel label3 = new JLabel();
        label3.setText("WhatIfScenario Selection:");
        mainPanel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 0, 0, null, null, null, 0, false));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
    }
}
