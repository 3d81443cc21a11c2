/*
 * Holds the settings for a chart time axis: a caption, a title font and one choice object that
 * carries either a list of ticks or a format sequence. Castor reads and writes it as XML through
 * ChartTimeAxisFormatComplexTypeDescriptor. The format, tick unit, minor tick unit and centring
 * accessors all reach through the choice into its sequence. When no choice is set, or the choice
 * holds ticks instead, those accessors return null or false.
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

public class ChartTimeAxisFormatComplexType implements Serializable {

    private String _caption;
    private FontComplexType _titleFont;
    /**
     * Mapped by the descriptor as a required container, so a complete document always fills this.
     * An instance built in code keeps it null until the setter is called.
     */
    private ChartTimeAxisFormatComplexTypeChoice _chartTimeAxisFormatComplexTypeChoice;

    public ChartTimeAxisFormatComplexType() {
        super();
    }

    public String getCaption() {
        return _caption;
    }

    /**
     * The format sequence of the choice (format, tick units, centring of labels); null when the
     * ticks are listed instead or nothing is set.
     */
    private ChartTimeAxisFormatComplexTypeChoiceSequence getFormatSequence() {
        return this._chartTimeAxisFormatComplexTypeChoice == null ? null : this._chartTimeAxisFormatComplexTypeChoice.getChartTimeAxisFormatComplexTypeChoiceSequence();
    }

    /** The date format of the older schema, now in the format sequence; null when absent. */
    public String getFormat() {
        return getFormatSequence() == null ? null : getFormatSequence().getFormat();
    }

    /**
     * True only when a sequence exists and its own flag records that the centring value was set
     * explicitly.
     */
    public boolean hasCenterLabelsBetweenTicks() {
        return getFormatSequence() != null && getFormatSequence().hasCenterLabelsBetweenTicks();
    }

    /**
     * Returns false both when no sequence exists and when the sequence never set the value. Call
     * hasCenterLabelsBetweenTicks to tell these cases apart.
     */
    public boolean getCenterLabelsBetweenTicks() {
        return getFormatSequence() != null && getFormatSequence().getCenterLabelsBetweenTicks();
    }

    public CalendarTimeSpanComplexType getTickUnit() {
        return getFormatSequence() == null ? null : getFormatSequence().getTickUnit();
    }

    public CalendarTimeSpanComplexType getMinorTickUnit() {
        return getFormatSequence() == null ? null : getFormatSequence().getMinorTickUnit();
    }

    public ChartTimeAxisFormatComplexTypeChoice getChartTimeAxisFormatComplexTypeChoice() {
        return _chartTimeAxisFormatComplexTypeChoice;
    }

    public FontComplexType getTitleFont() {
        return _titleFont;
    }

    /**
     * Runs validate and turns any ValidationException into false, so callers get a yes or no
     * answer without handling the exception.
     */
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

    public void setCaption(String caption) {
        _caption = caption;
    }

    public void setChartTimeAxisFormatComplexTypeChoice(ChartTimeAxisFormatComplexTypeChoice chartTimeAxisFormatComplexTypeChoice) {
        _chartTimeAxisFormatComplexTypeChoice = chartTimeAxisFormatComplexTypeChoice;
    }

    public void setTitleFont(FontComplexType titleFont) {
        _titleFont = titleFont;
    }

    /**
     * Castor picks the descriptor for this class and builds the object tree from the reader,
     * including the nested choice and sequence.
     */
    public static ChartTimeAxisFormatComplexType unmarshalChartTimeAxisFormatComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ChartTimeAxisFormatComplexType) Unmarshaller.unmarshal(ChartTimeAxisFormatComplexType.class, reader);
    }

    /**
     * Checks the object against its descriptor's field validators, such as the required choice.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
