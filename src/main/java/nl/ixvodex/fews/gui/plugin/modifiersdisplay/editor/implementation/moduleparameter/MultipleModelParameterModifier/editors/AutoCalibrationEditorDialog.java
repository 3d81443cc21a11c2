/*
 * A modeless dialog for editing the auto-calibration settings of one cell of a
 * MultipleModelModifierTableModel: an include flag plus a lower and an upper boundary. The
 * constructor takes the parameter id from column 0 of the row and looks up its limits, truncated
 * to five decimals. It fills the boundary fields from those limits, then overrides them with any
 * settings already stored for the cell. OK runs apply, which parses and checks the boundaries in a
 * fixed order. On the first failure it shows a message and leaves the dialog open. On success it
 * stores new settings in the model, calls the save listener and closes.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.editors;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.AutoCalibrationParameterSettings;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.moduleparameter.MultipleModelParameterModifier.MultipleModelModifierTableModel;
import nl.ixvodex.util.swing.JButtonPanel;
import nl.ixvodex.util.swing.JDisposableDialog;
import nl.ixvodex.util.swing.SwingUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AutoCalibrationEditorDialog extends JDisposableDialog {

    private static final Logger log = LogManager.getLogger();
    private final JCheckBox    includeCheckbox;
    private final JTextField   lowerBoundary;
    private final JTextField   upperBoundary;
    private final MultipleModelModifierTableModel      model;
    /**
     * The cell value is not shown or edited here; it is passed unchanged into the new settings.
     */
    private final double                               value;
    private final String                               parameterId;
    private final int                                  row;
    private final int                                  column;
    private final ActionListener                       saveModifierActionListener;
    private final String                               locationId;
    private final double                               parameterMinValue;
    private final double                               parameterMaxValue;

    public AutoCalibrationEditorDialog(Window owner, String title, final MultipleModelModifierTableModel model, double value, int row, int column,
                                       final ActionListener saveModifierActionListener, String locationId) {
        super(owner, title, Dialog.ModalityType.MODELESS);

        this.model = model;
        this.value = value;
        this.row = row;
        this.column = column;

        this.saveModifierActionListener = saveModifierActionListener;
        this.locationId = locationId;

        // Column 0 of the row must hold the parameter id as a String, or the cast fails.
        parameterId      = (String) model.getValueAt(row, 0);
        float minValue       = model.getParameterMinValue(this.parameterId);

        // parameter limits are truncated to 5 decimals
        parameterMinValue = (minValue == Float.NEGATIVE_INFINITY) ? Double.NEGATIVE_INFINITY : ((long)(minValue * 100000)) / 100000d;
        float maxValue       = model.getParameterMaxValue(parameterId);
        // Example: 2.3456789 becomes (long) 234567.89 = 234567, divided by 100000 gives 2.34567.
        // The long cast truncates toward zero, so -2.3456789 becomes -2.34567. Infinite limits skip
        // the cast and stay infinite.
        parameterMaxValue = (maxValue == Float.POSITIVE_INFINITY) ? Double.POSITIVE_INFINITY : ((long)(maxValue * 100000)) / 100000d;

        this.setLayout(new BorderLayout());
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        final AutoCalibrationParameterSettings autoCalibrationParameterSettings = model.getAutoCalibrationParameterSettings(row, column);

        includeCheckbox   = new JCheckBox("Include");

        JLabel upperBoundaryLabel = new JLabel("Upper boundary");
        upperBoundary = new JTextField();
        // An infinite maximum leaves the field empty. Parsing empty text throws
        // NumberFormatException, so OK is refused until a number is typed.
        if (parameterMaxValue != Double.POSITIVE_INFINITY){
            upperBoundary.setText(String.valueOf(parameterMaxValue));
        }
        JPanel upperBoundaryPanel = SwingUtils.alignHorizontal(upperBoundaryLabel, upperBoundary);

        JLabel lowerBoundaryLabel = new JLabel("Lower boundary");
        lowerBoundary = new JTextField();
        // Likewise, an infinite minimum leaves the lower field empty.
        if (parameterMinValue != Double.NEGATIVE_INFINITY){
            lowerBoundary.setText(String.valueOf(parameterMinValue));
        }
        JPanel lowerBoundaryPanel = SwingUtils.alignHorizontal(lowerBoundaryLabel, lowerBoundary);

        JPanel content = SwingUtils.alignVertical(includeCheckbox, upperBoundaryPanel, lowerBoundaryPanel);

        JButtonPanel buttonPanel = new JButtonPanel(getRootPane());
        buttonPanel.addCancelButton(e -> dispose());
        buttonPanel.addOkButton(e -> apply());

        // Stored settings take precedence over the limits filled in above, and also set the
        // checkbox, which otherwise starts unchecked.
        if (autoCalibrationParameterSettings != null){
            upperBoundary.setText(String.valueOf(autoCalibrationParameterSettings.getParseUpperBoundary()));
            lowerBoundary.setText(String.valueOf(autoCalibrationParameterSettings.getParseLowerBoundary()));
            includeCheckbox.setSelected(autoCalibrationParameterSettings.isSelected());
        }

        add(content, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    /**
     * The checks run in order: parse lower, compare it to the minimum, parse upper, compare it to
     * the maximum, then compare the two. Each failure returns early and the dialog stays open.
     */
    private void apply() {
        Double lower = getLowerBoundary();
        if (lower == null) return;
        // With an infinite minimum this check can never fail, so any finite lower boundary passes.
        if (lower < parameterMinValue){
            JOptionPane.showMessageDialog(this, "Lower boundary " + lower + " should not be lower than the minimum value of the parameter: " + parameterMinValue);
            return;
        }
        Double higher = getUpperBoundary();
        if (higher == null) return;
        if (higher > parameterMaxValue){
            JOptionPane.showMessageDialog(this, "Upper boundary " + higher + " should not be higher than the maximum value of the parameter: " + parameterMaxValue);
            return;
        }
        // Equal boundaries are refused as well, so 1.0 and 1.0 shows the message.
        if (lower >= higher){
            JOptionPane.showMessageDialog(this, "Upper boundary should be higher than lower boundary");
            return;
        }

        // The checkbox state is read at OK time, so unchecking Include stores settings that are
        // marked not selected rather than removing them.
        AutoCalibrationParameterSettings settings = new AutoCalibrationParameterSettings(parameterId, locationId, includeCheckbox.isSelected(), lower, higher, value);
        model.setAutoCalibrationParameterSettingsArray(settings, row, column);

        // The save listener gets a null event, so it must not read anything from its ActionEvent.
        saveModifierActionListener.actionPerformed(null);

        dispose();
    }

    /**
     * Returns null after showing a message when the text is not a number, which apply treats as a
     * signal to stop. Double.parseDouble ignores leading and trailing whitespace.
     */
    private Double getUpperBoundary() {
        String textUpperBoundary = upperBoundary.getText();
        double upperBoundaryDouble;
        try{
            upperBoundaryDouble = Double.parseDouble(textUpperBoundary);
        }catch (NumberFormatException e){
            JOptionPane.showMessageDialog(this, textUpperBoundary + " not a valid decimal number");
            return null;
        }
        return upperBoundaryDouble;
    }

    /**
     * Works like getUpperBoundary, but for the lower field.
     */
    private Double getLowerBoundary() {
        String textLowerBoundary = (lowerBoundary.getText());
        double lowerBoundaryDouble;
        try{
            lowerBoundaryDouble = Double.parseDouble(textLowerBoundary);
        }catch (NumberFormatException e){
            JOptionPane.showMessageDialog(this, textLowerBoundary + " not a valid decimal number");
            return null;
        }
        return lowerBoundaryDouble;
    }

}
