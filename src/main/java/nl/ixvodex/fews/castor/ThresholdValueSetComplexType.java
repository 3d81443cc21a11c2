/*
 * Holds a threshold value set as a Castor-bound bean: id, name, description and unit strings,
 * lists of level, rate and max threshold values, time series sets and location attribute ids, a
 * forecast-available value, a grace time, a choice object and two optional boolean flags. Each of
 * the four threshold and time series lists is built empty and offers the same add, insert,
 * replace, remove, bulk set, array and enumeration accessors. Each boolean is paired with a has
 * flag so an explicit false can be told apart from no value. Marshalling, unmarshalling and
 * validation are delegated to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ThresholdValueSetComplexType implements java.io.Serializable {
    /**
     * Only meaningful when _has_considerQualifiers is true; the primitive starts as false whether
     * or not a value was ever set.
     */
    private boolean _considerQualifiers;
    private TimeSpanComplexType _graceTime;
    /**
     * Raised by setConsiderQualifiers and lowered by deleteConsiderQualifiers; it is what
     * separates an explicit false from an absent value.
     */
    private boolean _has_considerQualifiers;
    /**
     * Same role as _has_considerQualifiers, for _standDownIndividualLocations.
     */
    private boolean _has_standDownIndividualLocations;
    /**
     * Created at declaration rather than in the constructor; only addLocationAttributeId adds to
     * it.
     */
    private java.util.ArrayList _locationAttributeIdList = new java.util.ArrayList();
    private boolean _standDownIndividualLocations;


    private String _id;

    private String _name;

    private String _description;

    private String _unit;

    /**
     * Untyped lists filled only through the typed methods below; the getters cast each element
     * back to its element type.
     */
    private java.util.ArrayList _levelThresholdValueList;

    private java.util.ArrayList _rateThresholdValueList;

    private java.util.ArrayList _maxThresholdValueList;

    /**
     * Single optional values: null means not set, and the getters return null without any default.
     */
    private ForecastAvailableValueComplexType _forecastAvailableThresholdValue;

    private java.util.ArrayList _timeSeriesSetList;

    /**
     * Holds the one-of group mapped by ThresholdValueSetComplexTypeChoiceDescriptor, whose
     * compositor is a choice.
     */
    private ThresholdValueSetComplexTypeChoice _thresholdValueSetComplexTypeChoice;

    /**
     * All four lists must exist before any accessor runs, since none of the methods checks them
     * for null.
     */
    public ThresholdValueSetComplexType() {
        super();
        _levelThresholdValueList = new ArrayList();
        _rateThresholdValueList = new ArrayList();
        _maxThresholdValueList = new ArrayList();
        _timeSeriesSetList = new ArrayList();
    }

    public void addLevelThresholdValue(LevelThresholdValueComplexType vLevelThresholdValue)
            throws IndexOutOfBoundsException {
        _levelThresholdValueList.add(vLevelThresholdValue);
    }

    /**
     * Inserts and shifts later entries right; index may range from 0 to count, where count
     * appends, and anything else throws IndexOutOfBoundsException. The other insert methods behave
     * the same for their lists.
     */
    public void addLevelThresholdValue(int index, LevelThresholdValueComplexType vLevelThresholdValue)
            throws IndexOutOfBoundsException {
        _levelThresholdValueList.add(index, vLevelThresholdValue);
    }

    public void addMaxThresholdValue(MaxThresholdValueComplexType vMaxThresholdValue) throws IndexOutOfBoundsException {
        _maxThresholdValueList.add(vMaxThresholdValue);
    }

    public void addMaxThresholdValue(int index, MaxThresholdValueComplexType vMaxThresholdValue)
            throws IndexOutOfBoundsException {
        _maxThresholdValueList.add(index, vMaxThresholdValue);
    }

    public void addRateThresholdValue(RateThresholdValueComplexType vRateThresholdValue) throws IndexOutOfBoundsException {
        _rateThresholdValueList.add(vRateThresholdValue);
    }

    public void addRateThresholdValue(int index, RateThresholdValueComplexType vRateThresholdValue)
            throws IndexOutOfBoundsException {
        _rateThresholdValueList.add(index, vRateThresholdValue);
    }

    public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        _timeSeriesSetList.add(vTimeSeriesSet);
    }

    public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        _timeSeriesSetList.add(index, vTimeSeriesSet);
    }

    public void clearLevelThresholdValue() {
        _levelThresholdValueList.clear();
    }

    public void clearMaxThresholdValue() {
        _maxThresholdValueList.clear();
    }

    public void clearRateThresholdValue() {
        _rateThresholdValueList.clear();
    }

    public void clearTimeSeriesSet() {
        _timeSeriesSetList.clear();
    }

    /**
     * Each enumerate method wraps the live iterator, so changing that list during enumeration
     * throws ConcurrentModificationException on the next read.
     */
    public java.util.Enumeration enumerateLevelThresholdValue() {
        return (new org.exolab.castor.util.IteratorEnumeration(_levelThresholdValueList.iterator()));
    }

    public java.util.Enumeration enumerateMaxThresholdValue() {
        return (new org.exolab.castor.util.IteratorEnumeration(_maxThresholdValueList.iterator()));
    }

    public java.util.Enumeration enumerateRateThresholdValue() {
        return (new org.exolab.castor.util.IteratorEnumeration(_rateThresholdValueList.iterator()));
    }

    public java.util.Enumeration enumerateTimeSeriesSet() {
        return (new org.exolab.castor.util.IteratorEnumeration(_timeSeriesSetList.iterator()));
    }

    public String getDescription() {
        return _description;
    }

    public ForecastAvailableValueComplexType getForecastAvailableThresholdValue() {
        return _forecastAvailableThresholdValue;
    }

    public String getId() {
        return _id;
    }

    /**
     * A negative index fails the explicit check, and an index at or past the count fails inside
     * the list's get, so the caller sees IndexOutOfBoundsException either way. The other indexed
     * getters and setters follow the same pattern.
     */
    public LevelThresholdValueComplexType getLevelThresholdValue(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _levelThresholdValueList.size()) {
            return (LevelThresholdValueComplexType) _levelThresholdValueList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns a new array of the current references: resizing or reordering it leaves the list
     * untouched, but the element objects are shared. The other array getters work the same way.
     */
    public LevelThresholdValueComplexType[] getLevelThresholdValue() {
        int size = _levelThresholdValueList.size();
        LevelThresholdValueComplexType[] mArray = new LevelThresholdValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (LevelThresholdValueComplexType) _levelThresholdValueList.get(index);
        }
        return mArray;
    }

    public int getLevelThresholdValueCount() {
        return _levelThresholdValueList.size();
    }

    public MaxThresholdValueComplexType getMaxThresholdValue(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _maxThresholdValueList.size()) {
            return (MaxThresholdValueComplexType) _maxThresholdValueList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public MaxThresholdValueComplexType[] getMaxThresholdValue() {
        int size = _maxThresholdValueList.size();
        MaxThresholdValueComplexType[] mArray = new MaxThresholdValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (MaxThresholdValueComplexType) _maxThresholdValueList.get(index);
        }
        return mArray;
    }

    public int getMaxThresholdValueCount() {
        return _maxThresholdValueList.size();
    }

    public String getName() {
        return _name;
    }

    public RateThresholdValueComplexType getRateThresholdValue(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _rateThresholdValueList.size()) {
            return (RateThresholdValueComplexType) _rateThresholdValueList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public RateThresholdValueComplexType[] getRateThresholdValue() {
        int size = _rateThresholdValueList.size();
        RateThresholdValueComplexType[] mArray = new RateThresholdValueComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (RateThresholdValueComplexType) _rateThresholdValueList.get(index);
        }
        return mArray;
    }

    public int getRateThresholdValueCount() {
        return _rateThresholdValueList.size();
    }

    /**
     * Returns the choice object last set, or null if none was set.
     */
    public ThresholdValueSetComplexTypeChoice getThresholdValueSetComplexTypeChoice() {
        return _thresholdValueSetComplexTypeChoice;
    }

    public TimeSeriesSetComplexType getTimeSeriesSet(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _timeSeriesSetList.size()) {
            return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public TimeSeriesSetComplexType[] getTimeSeriesSet() {
        int size = _timeSeriesSetList.size();
        TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
        }
        return mArray;
    }

    public int getTimeSeriesSetCount() {
        return _timeSeriesSetList.size();
    }

    public String getUnit() {
        return _unit;
    }

    /**
     * Only ValidationException becomes false; other runtime exceptions raised during validation
     * pass through.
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
     * Writes this object as XML through Castor's static Marshaller; problems surface as
     * MarshalException or ValidationException.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to the argument and returns false when none matched;
     * the other remove methods behave the same.
     */
    public boolean removeLevelThresholdValue(LevelThresholdValueComplexType vLevelThresholdValue) {
        boolean removed = _levelThresholdValueList.remove(vLevelThresholdValue);
        return removed;
    }

    public boolean removeMaxThresholdValue(MaxThresholdValueComplexType vMaxThresholdValue) {
        boolean removed = _maxThresholdValueList.remove(vMaxThresholdValue);
        return removed;
    }

    public boolean removeRateThresholdValue(RateThresholdValueComplexType vRateThresholdValue) {
        boolean removed = _rateThresholdValueList.remove(vRateThresholdValue);
        return removed;
    }

    public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) {
        boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
        return removed;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public void setForecastAvailableThresholdValue(ForecastAvailableValueComplexType forecastAvailableThresholdValue) {
        _forecastAvailableThresholdValue = forecastAvailableThresholdValue;
    }

    public void setId(String id) {
        _id = id;
    }

    public void setLevelThresholdValue(int index, LevelThresholdValueComplexType vLevelThresholdValue)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _levelThresholdValueList.size()) {
            _levelThresholdValueList.set(index, vLevelThresholdValue);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Clears before copying, so a null array throws NullPointerException on its length with the
     * list already empty. The other array setters behave the same.
     */
    public void setLevelThresholdValue(LevelThresholdValueComplexType[] levelThresholdValueArray) {
        _levelThresholdValueList.clear();
        for (int i = 0; i < levelThresholdValueArray.length; i++) {
            _levelThresholdValueList.add(levelThresholdValueArray[i]);
        }
    }

    public void setMaxThresholdValue(int index, MaxThresholdValueComplexType vMaxThresholdValue) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _maxThresholdValueList.size()) {
            _maxThresholdValueList.set(index, vMaxThresholdValue);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setMaxThresholdValue(MaxThresholdValueComplexType[] maxThresholdValueArray) {
        _maxThresholdValueList.clear();
        for (int i = 0; i < maxThresholdValueArray.length; i++) {
            _maxThresholdValueList.add(maxThresholdValueArray[i]);
        }
    }

    public void setName(String name) {
        _name = name;
    }

    public void setRateThresholdValue(int index, RateThresholdValueComplexType vRateThresholdValue)
            throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _rateThresholdValueList.size()) {
            _rateThresholdValueList.set(index, vRateThresholdValue);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setRateThresholdValue(RateThresholdValueComplexType[] rateThresholdValueArray) {
        _rateThresholdValueList.clear();
        for (int i = 0; i < rateThresholdValueArray.length; i++) {
            _rateThresholdValueList.add(rateThresholdValueArray[i]);
        }
    }

    public void setThresholdValueSetComplexTypeChoice(ThresholdValueSetComplexTypeChoice thresholdValueSetComplexTypeChoice) {
        _thresholdValueSetComplexTypeChoice = thresholdValueSetComplexTypeChoice;
    }

    public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet) throws IndexOutOfBoundsException {
        if (index >= 0 && index <= _timeSeriesSetList.size()) {
            _timeSeriesSetList.set(index, vTimeSeriesSet);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setTimeSeriesSet(TimeSeriesSetComplexType[] timeSeriesSetArray) {
        _timeSeriesSetList.clear();
        for (int i = 0; i < timeSeriesSetArray.length; i++) {
            _timeSeriesSetList.add(timeSeriesSetArray[i]);
        }
    }

    public void setUnit(String unit) {
        _unit = unit;
    }

    /**
     * Parses XML from reader into a new instance through Castor and casts the result; parse
     * problems surface as MarshalException.
     */
    public static ThresholdValueSetComplexType unmarshalThresholdValueSetComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ThresholdValueSetComplexType) Unmarshaller.unmarshal(ThresholdValueSetComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }


    /**
     * Only lowers the flag: _considerQualifiers keeps its old value and getConsiderQualifiers
     * still returns it, so callers should check hasConsiderQualifiers first.
     */
    public void deleteConsiderQualifiers() {
        this._has_considerQualifiers= false;
    }


    public void deleteStandDownIndividualLocations() {
        this._has_standDownIndividualLocations= false;
    }


    /**
     * Returns the stored value without looking at the has flag; a value that was never set reads
     * as false.
     */
    public boolean getConsiderQualifiers() {
        return this._considerQualifiers;
    }


    public TimeSpanComplexType getGraceTime() {
        return this._graceTime;
    }


    /**
     * toArray with a zero-length array allocates a new String array sized to the list, so the
     * result is a copy in insertion order, and an empty list gives an empty array rather than
     * null.
     */
    public java.lang.String[] getLocationAttributeId() {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._locationAttributeIdList.toArray(array);
    }


    public boolean getStandDownIndividualLocations() {
        return this._standDownIndividualLocations;
    }


    public boolean hasConsiderQualifiers() {
        return this._has_considerQualifiers;
    }


    public boolean hasStandDownIndividualLocations() {
        return this._has_standDownIndividualLocations;
    }


    /**
     * Raises the has flag along with the value, so even setConsiderQualifiers(false) counts as
     * present.
     */
    public void setConsiderQualifiers(final boolean considerQualifiers) {
        this._considerQualifiers = considerQualifiers;
        this._has_considerQualifiers = true;
    }


    public void setGraceTime(final TimeSpanComplexType graceTime) {
        this._graceTime = graceTime;
    }


    /**
     * Raises the has flag along with the value, so an explicit false is still reported by
     * hasStandDownIndividualLocations.
     */
    public void setStandDownIndividualLocations(final boolean standDownIndividualLocations) {
        this._standDownIndividualLocations = standDownIndividualLocations;
        this._has_standDownIndividualLocations = true;
    }

      //-----------/
     //- Methods -/
    //-----------/

    public void addLocationAttributeId(final java.lang.String vLocationAttributeId) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end with no null or duplicate check.
        this._locationAttributeIdList.add(vLocationAttributeId);
    }

}
