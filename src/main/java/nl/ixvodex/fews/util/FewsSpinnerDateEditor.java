package nl.ixvodex.fews.util;

import com.toedter.calendar.JSpinnerDateEditor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Date editor for date choosers and spinners that steps with the given model (for example a
 * time step model) and shows and parses the date in the pattern and time zone of the given
 * format, instead of the default pattern and the local time zone.
 */
public class FewsSpinnerDateEditor extends JSpinnerDateEditor {

    private final DateFormat format;

    public FewsSpinnerDateEditor(SpinnerDateModel model, DateFormat format) {
        super();
        this.format = format;
        setModel(model);
        String pattern = format instanceof SimpleDateFormat ? ((SimpleDateFormat) format).toPattern() : null;
        if (pattern != null) {
            setEditor(new JSpinner.DateEditor(this, pattern));
            setDateFormatString(pattern);
        }
        applyTimeZone();
    }

    public DateFormat getFormat() {
        return format;
    }

    /**
     * A spinner always holds a date: a null date keeps the model's value, shown and read (a new
     * chooser is read as an anchor and sized by its text before its date is set, see SetTimesPanel).
     */
    @Override
    public void setDate(Date date, boolean updateModel) {
        super.setDate(date == null ? ((SpinnerDateModel) getModel()).getDate() : date, updateModel);
    }

    @Override
    public void setDateFormatString(String dateFormatString) {
        super.setDateFormatString(dateFormatString);
        applyTimeZone();
    }

    private void applyTimeZone() {
        // called from the super constructor before the format is set
        if (format == null) return;
        if (dateFormatter != null) dateFormatter.setTimeZone(format.getTimeZone());
        if (getEditor() instanceof JSpinner.DateEditor) ((JSpinner.DateEditor) getEditor()).getFormat().setTimeZone(format.getTimeZone());
    }
}
