package nl.ixvodex.util.swing;

import java.awt.Font;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;

/** Spinner consisting of one numberfield with +/- buttons on the right side */
public class NumberField extends JSpinner {

    private SpinnerNumberModel spinnerNumberModel;

    //Constructors
    public NumberField() {
        // The default model starts at 0 with no bounds and step 1.
        super();
        setDefaultFont();
        spinnerNumberModel = new SpinnerNumberModel();
        super.setModel(spinnerNumberModel);
    }

    /**
     * Values are Integers in this model; getNumber returns Integer, and getDoubleNumber widens it.
     */
    public NumberField(int value, int minimum, int maximum, int stepSize) {
        super();
        setDefaultFont();
        spinnerNumberModel = new SpinnerNumberModel(value, minimum, maximum, stepSize);
        super.setModel(spinnerNumberModel);
    }

    public NumberField(double value, double minimum, double maximum, double stepSize) {
        super();
        setDefaultFont();
        spinnerNumberModel = new SpinnerNumberModel(value, minimum, maximum, stepSize);
        super.setModel(spinnerNumberModel);
    }

    /** Returns the value of the numberfield as a subclass of Number */
    public Number getNumber() {
        return spinnerNumberModel.getNumber();
    }

    /** Returns the value of the numberfield as an int value */
    public int getIntNumber() {
        return spinnerNumberModel.getNumber().intValue();
    }

    /** Returns the value of the numberfield as a long value */
    public long getLongNumber() {
        return spinnerNumberModel.getNumber().longValue();
    }

    /** Returns the value of the numberfield as a double value */
    public double getDoubleNumber() {
        return spinnerNumberModel.getNumber().doubleValue();
    }

    /** Returns the text field of the numberfield's editor */
    public JFormattedTextField getTextField() {
        return ((JSpinner.DefaultEditor) getEditor()).getTextField();
    }

    /**
     * Uses the look-and-feel label font when one is defined; otherwise the spinner keeps its own
     * font.
     */
    private void setDefaultFont() {
        Font font = UIManager.getFont("Label.font");
        if (font != null) setFont(font);
    }
}
