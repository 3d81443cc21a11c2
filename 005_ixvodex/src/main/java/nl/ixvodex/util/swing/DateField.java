/*
 * A JSpinner that edits one point in time and exposes it as epoch milliseconds through getTime and
 * setTime. Each constructor sets the font first, then the date format and time step, and only then
 * builds the model and editor, because setDateModel reads both fields. customize changes format
 * and step at run time by rebuilding model and editor while keeping the shown time.
 */
package nl.ixvodex.util.swing;

import java.awt.Color;
import java.awt.Font;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.text.DateFormatter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

public class DateField extends JSpinner {
    private FastDateFormat dateFormat;
    private TimeStep timeStep;
    private SpinnerDateModel dateModel;

    public DateField() {
        setDefaultFont();
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.getDefault(), null);
        timeStep = SimpleEquidistantTimeStep.TEN_MINUTES;
        setDateModel();
    }

    public DateField(FastDateFormat dateFormat, TimeStep timeStep) {
        setDefaultFont();
        this.dateFormat = dateFormat;
        this.timeStep = timeStep;
        setDateModel();
    }

    private void setDefaultFont() {
        Font font = UIManager.getFont("Label.font"); // The default is a tiny font.. and Spinner use label as parent
        if (font != null) setFont(font);
    }

    /**
     * Replaces both model and editor on every call; the model is built from this field, so this
     * must run after dateFormat and timeStep are assigned.
     */
    private void setDateModel() {
        dateModel = new CustomSpinnerModel(this);
        setModel(dateModel);

        final JSpinner.DateEditor dateEditor = new JSpinner.DateEditor(this, dateFormat.toPattern());   
        final JFormattedTextField textField = dateEditor.getTextField();
        // The factory gives the text field a DateFormatter around dateFormat itself, so text is
        // shown and parsed by that format object, not only by its pattern string.
        textField.setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
            @Override
            public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
                return new DateFormatter(dateFormat);
            }
        });

        // re-set alignment after re-setting editor, to support right alignment
        int horizontalAlignment = dateEditor.getTextField().getHorizontalAlignment();
        setEditor(dateEditor);
        dateEditor.getTextField().setHorizontalAlignment(horizontalAlignment);
    }

    /**
     * All three checks run before any state changes, so a rejected call leaves the field
     * untouched. The time is read from the old model before setDateModel replaces it, then written
     * into the new model, so the field keeps its moment across the switch.
     */
    public void customize(FastDateFormat dateFormat, TimeStep timeStep) {
        if (dateFormat == null) throw new IllegalArgumentException("dateFormat == null");
        if (timeStep == null) throw new IllegalArgumentException("timeStep == null");
        if (!timeStep.isRegular()) throw new IllegalArgumentException("!timeStep.Regular()");
        long time = getTime();
        this.dateFormat = dateFormat;
        this.timeStep = timeStep;
        setDateModel();
        setTime(time);
    }

    public long getTime() {
        return dateModel.getDate().getTime();
    }

    public void setTime(long time) {
        dateModel.setValue(new Date(time));
    }

    /**
     * Colours only the editor's text field; the lookup throws IllegalStateException when the
     * editor is not a DefaultEditor.
     */
    @Override
    public void setForeground(Color fg) {
        JFormattedTextField tf = getTextField(this);
        if (tf != null) tf.setForeground(fg);
    }

    /**
     * Works for any spinner whose editor derives from JSpinner.DefaultEditor and throws for other
     * editors instead of returning null.
     */
    public static JFormattedTextField getTextField(JSpinner editor) {
        JComponent eTmp = editor.getEditor();
        if (eTmp instanceof JSpinner.DefaultEditor) {
            return ((JSpinner.DefaultEditor) eTmp).getTextField();
        } else {
            throw new IllegalStateException(
                    "Unexpected editor type: " + editor.getEditor().getClass() + " isn't a descendant of DefaultEditor");
        }
    }
}
