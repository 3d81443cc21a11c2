/*
 * Asks for a trend coefficient and a target value in two number fields and exposes them through
 * getters once the dialog closes. OK reads the fields, and Cancel stores NaN and 0. A caller can
 * therefore treat a NaN coefficient as "no trend", which results from Cancel or from an empty
 * coefficient field.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.FewsGuiUtil;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.MnemonicUtils;

public class TrendEditorDialog extends JDisposableDialog
{

    private JFormattedTextField coefficientField;
    private JFormattedTextField targetValueField;

    /**
     * Both are 0 until OK or Cancel is pressed; after that they hold the values set by that
     * button.
     */
    private float coefficient;
    private float targetValue;

    public TrendEditorDialog(Frame parent)
    {
        super(parent);
        init();
    }

    private void init()
    {
        setTitle(Messages.get("function.editor.trend"));

        // Both fields share a locale-dependent number format, so the decimal separator follows the
        // default locale.
        final NumberFormat numberFormat = NumberFormat.getNumberInstance();

        coefficientField = new JFormattedTextField(numberFormat);
        targetValueField = new JFormattedTextField(numberFormat);

        setResizable(false);
        setContentPane(getJContentPane());
        pack();
    }

    private JPanel getJContentPane()
    {
        JPanel contentPane = new JPanel();
        // Three equal rows: coefficient, target value and buttons.
        contentPane.setLayout(new GridLayout(3, 1));

        contentPane.add(getValuePanel(coefficientField, Messages.get("trend.label.coefficient")));
        contentPane.add(getValuePanel(targetValueField, Messages.get("trend.label.target")));

        contentPane.add(getButtonPanel());

        return contentPane;
    }

    private JPanel getButtonPanel()
    {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttonPanel.add(getOkButton());
        buttonPanel.add(getCancelButton());
        buttonPanel.add(getHelpButton());
        return buttonPanel;
    }

    private JButton getOkButton()
    {
        JButton okButton = new JButton();
        MnemonicUtils.setTextAndMnemonic(okButton, Messages.get("Global.OK"));
        okButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // getValue returns a Number of the parsed type, Long or Double. Converting it to
                // text and parsing it as a float handles both. An empty field gives NaN.
                coefficient = coefficientField.getValue() != null ? Float.parseFloat(coefficientField.getValue() + "") : Float.NaN;
                // An empty target field gives 0 instead of NaN.
                targetValue = targetValueField.getValue() != null ? Float.parseFloat(targetValueField.getValue() + "") : 0;
                dispose();
            }
        });
        return okButton;
    }

    private JButton getHelpButton()
    {
        JButton helpButton = new JButton();
        MnemonicUtils.setTextAndMnemonic(helpButton, Messages.get("Global.Help"));
        helpButton.addActionListener(FewsGuiUtil.createHelpTopicListener(WindowUtils.getParentFrame(getRootPane()), 4, "Trend to value"));
        return helpButton;
    }

    private JButton getCancelButton()
    {
        JButton cancelButton = new JButton();
        MnemonicUtils.setTextAndMnemonic(cancelButton, Messages.get("Global.Cancel"));
        cancelButton.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent evt){
                // Same values as empty fields after OK, so the caller cannot tell Cancel from an
                // empty OK.
                coefficient = Float.NaN;
                targetValue = 0;
                dispose();
            }
        });
        return cancelButton;
    }

    /**
     * Builds a row with a label on the left and a fixed 75×20 field centred on the right, with a
     * leading space to indent the label.
     */
    private JPanel getValuePanel(JTextField valueField, String label) {
        JPanel panel = new JPanel(new GridLayout(1, 2, 5, 5));
        panel.add(new JLabel(" " + label + ":"));
        JPanel subPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        valueField.setPreferredSize(new Dimension(75, 20));
        subPanel.add(valueField);
        panel.add(subPanel);
        return panel;
    }

    public float getTrendCoefficient()
    {
        return coefficient;
    }

    public float getTargetValue()
    {
        return targetValue;
    }
}
