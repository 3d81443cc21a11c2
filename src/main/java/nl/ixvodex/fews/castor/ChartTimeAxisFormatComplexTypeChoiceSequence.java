/*
 * Holds the format branch of the time axis choice: a date format string, a label font, a major and
 * a minor tick unit, and an optional flag for centring labels between ticks. Castor fills and
 * reads it through ChartTimeAxisFormatComplexTypeChoiceSequenceDescriptor, using the getters and
 * setters. The primitive flag carries a companion has-flag, so "absent" and "false" can be told
 * apart.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ChartTimeAxisFormatComplexTypeChoiceSequence implements Serializable {

    private String _format;
    private FontComplexType _font;
    private CalendarTimeSpanComplexType _tickUnit;
    private CalendarTimeSpanComplexType _minorTickUnit;
    /**
     * Defaults to false. Read it together with the has-flag below, since false alone does not show
     * whether the value was ever set.
     */
    private boolean _centerLabelsBetweenTicks;
    /**
     * Set by setCenterLabelsBetweenTicks and cleared by deleteCenterLabelsBetweenTicks. Castor's
     * optional primitive handler checks it to decide whether to write the element.
     */
    private boolean _has_centerLabelsBetweenTicks;

    public ChartTimeAxisFormatComplexTypeChoiceSequence() {
        super();
    }

    /**
     * Clears only the presence flag. The stored boolean stays as it was, so
     * getCenterLabelsBetweenTicks may still return true after a delete.
     */
    public void deleteCenterLabelsBetweenTicks() {
        _has_centerLabelsBetweenTicks = false;
    }

    public boolean getCenterLabelsBetweenTicks() {
        return _centerLabelsBetweenTicks;
    }

    public FontComplexType getFont() {
        return _font;
    }

    public String getFormat() {
        return _format;
    }

    public CalendarTimeSpanComplexType getMinorTickUnit() {
        return _minorTickUnit;
    }

    public CalendarTimeSpanComplexType getTickUnit() {
        return _tickUnit;
    }

    public boolean hasCenterLabelsBetweenTicks() {
        return _has_centerLabelsBetweenTicks;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Setting either value marks it present, so a call with false still writes an explicit false
     * element.
     */
    public void setCenterLabelsBetweenTicks(boolean centerLabelsBetweenTicks) {
        _centerLabelsBetweenTicks = centerLabelsBetweenTicks;
        _has_centerLabelsBetweenTicks = true;
    }

    public void setFont(FontComplexType font) {
        _font = font;
    }

    public void setFormat(String format) {
        _format = format;
    }

    public void setMinorTickUnit(CalendarTimeSpanComplexType minorTickUnit) {
        _minorTickUnit = minorTickUnit;
    }

    public void setTickUnit(CalendarTimeSpanComplexType tickUnit) {
        _tickUnit = tickUnit;
    }

    public static ChartTimeAxisFormatComplexTypeChoiceSequence unmarshalChartTimeAxisFormatComplexTypeChoiceSequence(Reader reader) throws MarshalException, ValidationException {
        return (ChartTimeAxisFormatComplexTypeChoiceSequence) Unmarshaller.unmarshal(ChartTimeAxisFormatComplexTypeChoiceSequence.class, reader);
    }

    /**
     * Applies the descriptor's field validators; here these are the string and boolean type
     * checks.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
