package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LogLevelEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds a version string, an optional debug level, a log level and an ordered list of indicator
 * sets. The constructor fills in version and log level so a new object already has both.
 */
public class PerformanceIndicatorSetsComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _version;

    /**
     * An int cannot be null, so presence of the debug level is tracked by the separate flag below
     * rather than by the value.
     */
    private int _debugLevel;

    /**
     * keeps track of state for field: _debugLevel
     */
    private boolean _has_debugLevel;

    private LogLevelEnumStringType _logLevel;

    private java.util.ArrayList _performanceIndicatorSetList;


    //----------------/
    //- Constructors -/
    //----------------/

    public PerformanceIndicatorSetsComplexType() {
        super();
        // Defaults are set through the setters at construction: version "1.1" and log level INFO.
        // Unmarshalling overwrites them only when the XML carries these values.
        setVersion("1.1");
        setLogLevel(LogLevelEnumStringType.valueOf("INFO"));
        // Created once here and never reassigned, so the list is never null and an empty object
        // has a count of zero.
        _performanceIndicatorSetList = new java.util.ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     *
     *
     * @param vPerformanceIndicatorSetComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPerformanceIndicatorSet(PerformanceIndicatorSetComplexType vPerformanceIndicatorSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; duplicates and nulls are kept.
        _performanceIndicatorSetList.add(vPerformanceIndicatorSetComplexType);
    } //-- void addPerformanceIndicatorSet(PerformanceIndicatorSetComplexType) 

    /**
     *
     *
     * @param index
     * @param vPerformanceIndicatorSetComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPerformanceIndicatorSet(int index, PerformanceIndicatorSetComplexType vPerformanceIndicatorSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // Valid range is 0 to size inclusive. With 2 sets, index 2 appends and index 3 makes
        // ArrayList throw.
        _performanceIndicatorSetList.add(index, vPerformanceIndicatorSetComplexType);
    } //-- void addPerformanceIndicatorSet(int, PerformanceIndicatorSetComplexType) 

    /**
     * Method clearPerformanceIndicatorSet
     */
    public void clearPerformanceIndicatorSet() {
        _performanceIndicatorSetList.clear();
    } //-- void clearPerformanceIndicatorSet() 

    /**
     * Method deleteDebugLevel
     */
    public void deleteDebugLevel() {
        // Only the flag is cleared. The previous number stays in the field and getDebugLevel still
        // returns it, so callers check hasDebugLevel first.
        _has_debugLevel = false;
    } //-- void deleteDebugLevel() 

    /**
     * Method enumeratePerformanceIndicatorSet
     *
     * @return Enumeration
     */
    public java.util.Enumeration enumeratePerformanceIndicatorSet() {
        // Wraps a live iterator. Changing the list during enumeration makes ArrayList throw
        // ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_performanceIndicatorSetList.iterator());
    } //-- java.util.Enumeration enumeratePerformanceIndicatorSet() 

    /**
     * Returns the value of field 'debugLevel'.
     *
     * @return
     * the value of field 'DebugLevel'.
     */
    public int getDebugLevel() {
        // Returns the stored int whether or not the flag says it is set.
        return this._debugLevel;
    } //-- int getDebugLevel() 

    /**
     * Returns the value of field 'logLevel'.
     *
     * @return
     * the value of field 'LogLevel'.
     */
    public LogLevelEnumStringType getLogLevel() {
        return this._logLevel;
    } //-- LogLevelEnumStringType getLogLevel() 

    /**
     * Method getPerformanceIndicatorSet
     *
     * @param index
     * @return PerformanceIndicatorSetComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public PerformanceIndicatorSetComplexType getPerformanceIndicatorSet(int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _performanceIndicatorSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PerformanceIndicatorSetComplexType) _performanceIndicatorSetList.get(index);
    } //-- PerformanceIndicatorSetComplexType getPerformanceIndicatorSet(int) 

    /**
     * Method getPerformanceIndicatorSet
     *
     * @return PerformanceIndicatorSetComplexType[]
     */
    public PerformanceIndicatorSetComplexType[] getPerformanceIndicatorSet() {
        int size = _performanceIndicatorSetList.size();
        PerformanceIndicatorSetComplexType[] mArray = new PerformanceIndicatorSetComplexType[size];
        for (int index = 0; index < size; index++) {
            // Fresh array on every call holding the same set objects; an empty list gives a
            // zero-length array.
            mArray[index] = (PerformanceIndicatorSetComplexType) _performanceIndicatorSetList.get(index);
        }
        return mArray;
    } //-- PerformanceIndicatorSetComplexType[] getPerformanceIndicatorSet() 

    /**
     * Method getPerformanceIndicatorSetCount
     *
     * @return int
     */
    public int getPerformanceIndicatorSetCount() {
        return _performanceIndicatorSetList.size();
    } //-- int getPerformanceIndicatorSetCount() 

    /**
     * Returns the value of field 'version'.
     *
     * @return
     * the value of field 'Version'.
     */
    public java.lang.String getVersion() {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method hasDebugLevel
     */
    public boolean hasDebugLevel() {
        return this._has_debugLevel;
    } //-- boolean hasDebugLevel() 

    /**
     * Method isValid
     *
     * @return boolean
     */
    public boolean isValid() {
        // Only a ValidationException becomes false; other exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removePerformanceIndicatorSet
     *
     * @param vPerformanceIndicatorSetComplexType
     * @return boolean
     */
    public boolean removePerformanceIndicatorSet(PerformanceIndicatorSetComplexType vPerformanceIndicatorSetComplexType) {
        // Removes only the first entry equal to the argument; returns false if none matched.
        boolean removed = _performanceIndicatorSetList.remove(vPerformanceIndicatorSetComplexType);
        return removed;
    } //-- boolean removePerformanceIndicatorSet(PerformanceIndicatorSetComplexType) 

    /**
     * Sets the value of field 'debugLevel'.
     *
     * @param debugLevel the value of field 'debugLevel'.
     */
    public void setDebugLevel(int debugLevel) {
        this._debugLevel = debugLevel;
        // Any value, including 0, marks the debug level as present.
        this._has_debugLevel = true;
    } //-- void setDebugLevel(int) 

    /**
     * Sets the value of field 'logLevel'.
     *
     * @param logLevel the value of field 'logLevel'.
     */
    public void setLogLevel(LogLevelEnumStringType logLevel) {
        // Stores the reference as given, including null, with no check.
        this._logLevel = logLevel;
    } //-- void setLogLevel(LogLevelEnumStringType) 

    /**
     *
     *
     * @param index
     * @param vPerformanceIndicatorSetComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPerformanceIndicatorSet(int index, PerformanceIndicatorSetComplexType vPerformanceIndicatorSetComplexType)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _performanceIndicatorSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place; the list size does not change.
        _performanceIndicatorSetList.set(index, vPerformanceIndicatorSetComplexType);
    } //-- void setPerformanceIndicatorSet(int, PerformanceIndicatorSetComplexType) 

    /**
     *
     *
     * @param performanceIndicatorSetArray
     */
    public void setPerformanceIndicatorSet(PerformanceIndicatorSetComplexType[] performanceIndicatorSetArray) {
        //-- copy array
        _performanceIndicatorSetList.clear();
        // The list is cleared before the array is read, so a null array throws and leaves the list
        // empty. References are copied one by one.
        for (int i = 0; i < performanceIndicatorSetArray.length; i++) {
            _performanceIndicatorSetList.add(performanceIndicatorSetArray[i]);
        }
    } //-- void setPerformanceIndicatorSet(PerformanceIndicatorSetComplexType[]) 

    /**
     * Sets the value of field 'version'.
     *
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version) {
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalPerformanceIndicatorSetsComplexType
     *
     * @param reader
     * @return PerformanceIndicatorSetsComplexType
     */
    public static PerformanceIndicatorSetsComplexType unmarshalPerformanceIndicatorSetsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new instance of the class passed in, so the cast matches; constructor
        // defaults apply first.
        return (PerformanceIndicatorSetsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PerformanceIndicatorSetsComplexType.class, reader);
    } //-- PerformanceIndicatorSetsComplexType unmarshalPerformanceIndicatorSetsComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
