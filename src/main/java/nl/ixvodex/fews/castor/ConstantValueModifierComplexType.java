/*
 * Holds a time-series modifier that applies a constant value, together with the time series it
 * filters, soft and hard limits, optional slider and spinner step sizes, a period-dates group and
 * a default value. Time series are kept in an ordered list, with index-based, array-based and
 * enumeration access. Each primitive field is paired with a _has_ flag, because a primitive can't
 * be null and so can't show whether it was set. Instances are written and read through Castor's
 * static Marshaller and Unmarshaller, and checked by Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ConstantValueModifierComplexType extends TimeSeriesModifierBaseComplexType implements Serializable {

    /**
     * The list is declared raw, so the typed getters below cast each element back to
     * TimeSeriesFilterComplexType.
     */
    private ArrayList _timeSeriesList = new ArrayList<TimeSeriesFilterComplexType>();
    private SoftLimitsComplexType _softLimits;
    private HardLimitsComplexType _hardLimits;
    private int _sliderTicksStepSize;
    /**
     * Each _has_ flag becomes true only through its setter. The delete methods clear the flag but
     * keep the old number, which the getter still returns.
     */
    private boolean _has_sliderTicksStepSize;
    private double _spinnerStepSize;
    private boolean _has_spinnerStepSize;
    private PeriodModifierDatesGroup _periodModifierDatesGroup;
    private float _defaultValue;
    private boolean _has_defaultValue;

    public ConstantValueModifierComplexType() {
    }

    public void addTimeSeries(TimeSeriesFilterComplexType vTimeSeries) throws IndexOutOfBoundsException {
        _timeSeriesList.add(vTimeSeries);
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException when index is below 0 or above the current
     * size. Inserting at index == size appends; for example, on a list of 2 an insert at index 2
     * makes it the third element.
     */
    public void addTimeSeries(int index, TimeSeriesFilterComplexType vTimeSeries) throws IndexOutOfBoundsException {
        _timeSeriesList.add(index, vTimeSeries);
    }

    public void clearTimeSeries() {
        _timeSeriesList.clear();
    }

    /**
     * Only the flag is cleared, so getSliderTicksStepSize still returns the last value that was
     * set.
     */
    public void deleteSliderTicksStepSize() {
        _has_sliderTicksStepSize = false;
    }

    public void deleteSpinnerStepSize() {
        _has_spinnerStepSize = false;
    }

    /**
     * Wraps the live iterator, so changing the list while the enumeration is in use can make it
     * fail.
     */
    public Enumeration enumerateTimeSeries() {
        return new IteratorEnumeration(_timeSeriesList.iterator());
    }

    public float getDefaultValue() {
        return _defaultValue;
    }

    public HardLimitsComplexType getHardLimits() {
        return _hardLimits;
    }

    public PeriodModifierDatesGroup getPeriodModifierDatesGroup() {
        return _periodModifierDatesGroup;
    }

    public int getSliderTicksStepSize() {
        return _sliderTicksStepSize;
    }

    public SoftLimitsComplexType getSoftLimits() {
        return _softLimits;
    }

    public double getSpinnerStepSize() {
        return _spinnerStepSize;
    }

    public TimeSeriesFilterComplexType getTimeSeries(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _timeSeriesList.size()) {
            return (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
        }
        throw new IndexOutOfBoundsException();
    }

    /**
     * Copies the elements into a new array, so resizing or replacing array slots doesn't touch the
     * list; the elements themselves are the same objects.
     */
    public TimeSeriesFilterComplexType[] getTimeSeries() {
        int size = _timeSeriesList.size();
        TimeSeriesFilterComplexType[] mArray = new TimeSeriesFilterComplexType[size];
        for (int i = 0; i < size; i++) {
            mArray[i] = (TimeSeriesFilterComplexType) _timeSeriesList.get(i);
        }
        return mArray;
    }

    public int getTimeSeriesCount() {
        return _timeSeriesList.size();
    }

    public boolean hasDefaultValue() {
        return _has_defaultValue;
    }

    public boolean hasSliderTicksStepSize() {
        return _has_sliderTicksStepSize;
    }

    public boolean hasSpinnerStepSize() {
        return _has_spinnerStepSize;
    }

    /**
     * Turns validate() into a boolean: any ValidationException becomes false and its message is
     * dropped.
     */
    public boolean isValid() {
        try {
            this.validate();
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
     * Uses equals() and removes only the first match; it returns false when no element matches.
     */
    public boolean removeTimeSeries(TimeSeriesFilterComplexType vTimeSeries) {
        return _timeSeriesList.remove(vTimeSeries);
    }

    /**
     * Sets the presence flag as well, which the descriptor's required handler reads through
     * hasDefaultValue.
     */
    public void setDefaultValue(float defaultValue) {
        _defaultValue = defaultValue;
        _has_defaultValue = true;
    }

    public void setHardLimits(HardLimitsComplexType hardLimits) {
        _hardLimits = hardLimits;
    }


    public void setPeriodModifierDatesGroup(PeriodModifierDatesGroup periodModifierDatesGroup) {
        _periodModifierDatesGroup = periodModifierDatesGroup;
    }

    public void setSliderTicksStepSize(int sliderTicksStepSize) {
        _sliderTicksStepSize = sliderTicksStepSize;
        _has_sliderTicksStepSize = true;
    }

    public void setSoftLimits(SoftLimitsComplexType softLimits) {
        _softLimits = softLimits;
    }

    public void setSpinnerStepSize(double spinnerStepSize) {
        _spinnerStepSize = spinnerStepSize;
        _has_spinnerStepSize = true;
    }

    /**
     * ArrayList.set replaces an existing element only; it never grows the list.
     */
    public void setTimeSeries(int index, TimeSeriesFilterComplexType vTimeSeries) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _timeSeriesList.size()) {
            _timeSeriesList.set(index, vTimeSeries);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Clears the list before reading the array, so a null array throws NullPointerException with
     * the list already emptied.
     */
    public void setTimeSeries(TimeSeriesFilterComplexType[] mArray) {
        _timeSeriesList.clear();
        for (int i = 0; i < mArray.length; i++) {
            _timeSeriesList.add(mArray[i]);
        }
    }

    /**
     * The cast holds because the class passed to Unmarshaller fixes the type of the object it
     * builds.
     */
    public static ConstantValueModifierComplexType unmarshalConstantValueModifierComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ConstantValueModifierComplexType) Unmarshaller.unmarshal(ConstantValueModifierComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
