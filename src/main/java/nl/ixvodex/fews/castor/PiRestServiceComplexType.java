/*
 * Holds the settings of a PI REST service as read from or written to XML through Castor: a time
 * zone, an idmap qualifier mapping, a time step, two optional primitive settings and a list of
 * default request parameters. The primitives pair each value with a "has" flag, so code can tell
 * an explicit value from the built-in default. Marshalling, unmarshalling and validation all go
 * through Castor's static entry points, which work from PiRestServiceComplexTypeDescriptor.
 * Validation is also the check behind isValid.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class PiRestServiceComplexType implements Serializable {

    private TimeZoneComplexType _timeZone;

    private String _idmapQualifierMapping;

    private String _timeStep;

    /**
     * Default used while no value has been set; hasShowSampleTimeseries stays false until the
     * setter runs.
     */
    private boolean _showSampleTimeseries = true;

    /**
     * Set by setShowSampleTimeseries and cleared by deleteShowSampleTimeseries; it does not change
     * the stored value.
     */
    private boolean _has_showSampleTimeseries;

    /**
     * Default of 600 stays in place until setUpdateFrequencyArchiveSynchronizer is called; the
     * "has" flag below records whether that happened.
     */
    private long _updateFrequencyArchiveSynchronizer = 600l;

    private boolean _has_updateFrequencyArchiveSynchronizer;

    /**
     * Raw list holding DefaultRequestParametersComplexType items; the typed accessors cast each
     * element on the way out.
     */
    private java.util.ArrayList _defaultRequestParametersList;

    public PiRestServiceComplexType() {
        _defaultRequestParametersList = new java.util.ArrayList<>();
    }

    /**
     * Appends to the end of the list; Castor's list handler uses this adder for each element it
     * unmarshals.
     */
    public void addDefaultRequestParameters(DefaultRequestParametersComplexType defaultRequestParameters) throws java.lang.IndexOutOfBoundsException {
        _defaultRequestParametersList.add(defaultRequestParameters);
    }

    /**
     * Inserts at index and shifts later items right; ArrayList throws IndexOutOfBoundsException
     * for an index below 0 or above the current size.
     */
    public void addDefaultRequestParameters(int index, DefaultRequestParametersComplexType defaultRequestParameters) throws java.lang.IndexOutOfBoundsException {
        _defaultRequestParametersList.add(index, defaultRequestParameters);
    }

    public void clearDefaultRequestParameters() {
        _defaultRequestParametersList.clear();
    }

    /**
     * Only clears the flag, so getShowSampleTimeseries still returns the last value. For example,
     * after set(false) then delete, the getter gives false and the has method gives false.
     */
    public void deleteShowSampleTimeseries() {
        _has_showSampleTimeseries = false;
    }

    public void deleteUpdateFrequencyArchiveSynchronizer() {
        _has_updateFrequencyArchiveSynchronizer = false;
    }

    /**
     * Wraps a live iterator of the list, so changing the list while enumerating can make the
     * enumeration fail.
     */
    public java.util.Enumeration enumerateDefaultRequestParameters() {
        return new org.exolab.castor.util.IteratorEnumeration(_defaultRequestParametersList.iterator());
    }

    /**
     * An out-of-range index ends in IndexOutOfBoundsException, either from the explicit check or
     * from ArrayList.get.
     */
    public DefaultRequestParametersComplexType getDefaultRequestParameters(int index) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _defaultRequestParametersList.size())
            return (DefaultRequestParametersComplexType) _defaultRequestParametersList.get(index);
        else
            throw new IndexOutOfBoundsException();
    }

    /**
     * Copies the items into a new array of the current size, so resizing or reordering the array
     * does not touch the list; the item objects themselves are shared.
     */
    public DefaultRequestParametersComplexType [] getDefaultRequestParameters() {
        int size = _defaultRequestParametersList.size();
        DefaultRequestParametersComplexType [] mArray = new DefaultRequestParametersComplexType [size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DefaultRequestParametersComplexType) _defaultRequestParametersList.get(index);
        }
        return mArray;
    }

    public int getDefaultRequestParametersCount() {
        return _defaultRequestParametersList.size();
    }

    public String getIdmapQualifierMapping() {
        return _idmapQualifierMapping;
    }

    public boolean getShowSampleTimeseries() {
        return _showSampleTimeseries;
    }

    public String getTimeStep() {
        return _timeStep;
    }

    public TimeZoneComplexType getTimeZone() {
        return _timeZone;
    }

    public long getUpdateFrequencyArchiveSynchronizer() {
        return _updateFrequencyArchiveSynchronizer;
    }

    /**
     * True only after setShowSampleTimeseries and before any deleteShowSampleTimeseries, whatever
     * value the field holds.
     */
    public boolean hasShowSampleTimeseries() {
        return _has_showSampleTimeseries;
    }

    public boolean hasUpdateFrequencyArchiveSynchronizer() {
        return _has_updateFrequencyArchiveSynchronizer;
    }

    /**
     * Turns a ValidationException from validate into false; any other exception still propagates.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor's static marshaller writes this object as XML, driven by the field descriptors
     * registered for this class.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first item equal to the argument and reports whether one was found.
     */
    public boolean removeDefaultRequestParameters(DefaultRequestParametersComplexType defaultRequestParameters) {
        boolean removed = _defaultRequestParametersList.remove(defaultRequestParameters);
        return removed;
    }

    /**
     * ArrayList.set also throws IndexOutOfBoundsException when index equals the size, so this
     * replaces existing items and never appends.
     */
    public void setDefaultRequestParameters(int index, DefaultRequestParametersComplexType defaultRequestParameters) throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _defaultRequestParametersList.size()) {
            _defaultRequestParametersList.set(index, defaultRequestParameters);
        }
        else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Replaces the whole list with the array's items in order; the list is cleared first, so a
     * null array throws only after the old items are gone.
     */
    public void setDefaultRequestParameters(DefaultRequestParametersComplexType [] defaultRequestParametersArray) {
        _defaultRequestParametersList.clear();
        for (int i = 0; i < defaultRequestParametersArray.length; i++) {
            _defaultRequestParametersList.add(defaultRequestParametersArray[i]);
        }
    }

    public void setIdmapQualifierMapping(String idmapQualifierMapping) {
        this._idmapQualifierMapping = idmapQualifierMapping;
    }

    /**
     * Stores the value and marks it as set, so the "has" query turns true even if the value equals
     * the default.
     */
    public void setShowSampleTimeseries(boolean showSampleTimeseries) {
        this._showSampleTimeseries = showSampleTimeseries;
        this._has_showSampleTimeseries = true;
    }

    public void setTimeStep(String timeStep) {
        this._timeStep = timeStep;
    }

    public void setTimeZone(TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }

    /**
     * Example: calling this with 300 makes the getter return 300 instead of 600 and the has method
     * return true.
     */
    public void setUpdateFrequencyArchiveSynchronizer(long updateFrequencyArchiveSynchronizer) {
        this._updateFrequencyArchiveSynchronizer = updateFrequencyArchiveSynchronizer;
        this._has_updateFrequencyArchiveSynchronizer = true;
    }

    /**
     * Parses XML from the reader into a new instance; a mismatched or invalid document raises
     * MarshalException or ValidationException.
     */
    public static PiRestServiceComplexType unmarshalPiRestServiceComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (PiRestServiceComplexType) Unmarshaller.unmarshal(PiRestServiceComplexType.class, reader);
    }

    /**
     * Castor's Validator checks the object against its class descriptor, for example the 1 to 64
     * character limit on the idmap qualifier mapping.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
