/*
 * Holds the formatting of one chart axis for Castor XML binding: optional float min and max,
 * optional integer lower and upper margin percentages, and an optional scale unit. It also holds a
 * caption, a format string, two fonts, a rating curve and a tick-settings choice object. Each
 * primitive value has a has-flag that its setter raises and its delete method lowers, so an unset
 * value is told apart from zero. Object fields use null for absent. Marshalling, unmarshalling and
 * validation delegate to Castor's static helpers, which work through the class's descriptor.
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

public class ChartAxisFormatComplexType implements Serializable {
    /**
     * Float rather than double, unlike ChartAxisComplexType, so callers holding a double must
     * narrow it; 0.1 is stored as the nearest float.
     */
    private float _min;
    private boolean _has_min;
    private float _max;
    private boolean _has_max;
    /**
     * Plain ints; nothing in this class limits them, so 150 or -5 are stored as given.
     */
    private int _lowerMarginPercentage;
    private boolean _has_lowerMarginPercentage;
    private int _upperMarginPercentage;
    private boolean _has_upperMarginPercentage;
    /**
     * Groups the tick options (tick unit, tick list, number of ticks); null until set.
     */
    private ChartAxisFormatComplexTypeChoice _chartAxisFormatComplexTypeChoice;
    private double _scaleUnit;
    private boolean _has_scaleUnit;
    /**
     * Caption and format are free strings with no checks here; null means absent.
     */
    private String _caption;
    private String _format;
    private FontComplexType _font;
    /**
     * A separate font object from _font, so the axis title can be styled apart from the other axis
     * text.
     */
    private FontComplexType _titleFont;
    private ChartAxisRatingCurveComplexType _ratingCurve;

    public ChartAxisFormatComplexType() {
        super();
    }

    public void deleteLowerMarginPercentage() {
        // Lowers only the flag; the old number stays in the field and getLowerMarginPercentage
        // still returns it.
        this._has_lowerMarginPercentage = false;
    }

    public void deleteMax() {
        this._has_max = false;
    }

    public void deleteMin() {
        this._has_min = false;
    }

    public void deleteScaleUnit() {
        this._has_scaleUnit = false;
    }

    public void deleteUpperMarginPercentage() {
        this._has_upperMarginPercentage = false;
    }

    public String getCaption() {
        return this._caption;
    }

    public ChartAxisFormatComplexTypeChoice getChartAxisFormatComplexTypeChoice() {
        return this._chartAxisFormatComplexTypeChoice;
    }

    public FontComplexType getFont() {
        return this._font;
    }

    public String getFormat() {
        return this._format;
    }

    public int getLowerMarginPercentage() {
        // Returns 0 if never set, so hasLowerMarginPercentage must be checked to tell unset from
        // an explicit 0.
        return this._lowerMarginPercentage;
    }

    /**
     * When hasMax is false this is 0.0f or whatever value was last set before deleteMax.
     */
    public float getMax() {
        return this._max;
    }

    public float getMin() {
        return this._min;
    }

    public ChartAxisRatingCurveComplexType getRatingCurve() {
        return this._ratingCurve;
    }

    public double getScaleUnit() {
        // Returns 0.0 when never set; check hasScaleUnit first.
        return this._scaleUnit;
    }

    public FontComplexType getTitleFont() {
        return this._titleFont;
    }

    public int getUpperMarginPercentage() {
        return this._upperMarginPercentage;
    }

    public boolean hasLowerMarginPercentage() {
        return this._has_lowerMarginPercentage;
    }

    public boolean hasMax() {
        return this._has_max;
    }

    public boolean hasMin() {
        return this._has_min;
    }

    public boolean hasScaleUnit() {
        return this._has_scaleUnit;
    }

    public boolean hasUpperMarginPercentage() {
        return this._has_upperMarginPercentage;
    }

    public boolean isValid() {
        // A ValidationException becomes false with its details discarded; call validate to see the
        // reason.
        try {
            this.validate();
        } catch (ValidationException e) {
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
        this._caption = caption;
    }

    public void setChartAxisFormatComplexTypeChoice(
            ChartAxisFormatComplexTypeChoice chartAxisFormatComplexTypeChoice) {
        // Stores the caller's object itself, so later changes to it show up here.
        this._chartAxisFormatComplexTypeChoice = chartAxisFormatComplexTypeChoice;
    }

    public void setFont(FontComplexType font) {
        this._font = font;
    }

    public void setFormat(String format) {
        this._format = format;
    }

    public void setLowerMarginPercentage(int lowerMarginPercentage) {
        this._lowerMarginPercentage = lowerMarginPercentage;
        this._has_lowerMarginPercentage = true;
    }

    /**
     * Raising the flag here is what makes max present for marshalling; assigning _max alone would
     * leave it unset.
     */
    public void setMax(float max) {
        this._max = max;
        this._has_max = true;
    }

    public void setMin(float min) {
        this._min = min;
        this._has_min = true;
    }

    public void setRatingCurve(ChartAxisRatingCurveComplexType ratingCurve) {
        this._ratingCurve = ratingCurve;
    }

    /**
     * Like the other primitive setters, it stores the value and marks it present in one step.
     */
    public void setScaleUnit(double scaleUnit) {
        this._scaleUnit = scaleUnit;
        this._has_scaleUnit = true;
    }

    public void setTitleFont(FontComplexType titleFont) {
        this._titleFont = titleFont;
    }

    public void setUpperMarginPercentage(int upperMarginPercentage) {
        this._upperMarginPercentage = upperMarginPercentage;
        this._has_upperMarginPercentage = true;
    }

    public static ChartAxisFormatComplexType unmarshalChartAxisFormatComplexType(Reader reader)
            throws MarshalException, ValidationException {
        // The cast holds because Castor was asked to build exactly this class from the reader.
        return (ChartAxisFormatComplexType) Unmarshaller.unmarshal(ChartAxisFormatComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
