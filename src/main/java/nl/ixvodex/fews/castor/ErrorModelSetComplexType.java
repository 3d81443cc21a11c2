package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor-bound settings of an error model set: input and output
 * variables, value limits, log level and interpolation options.
 */
public class ErrorModelSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputVariableList
     */
    private java.util.ArrayList _inputVariableList;

    /**
     * Field _errorModelSetComplexTypeChoice
     */
    private nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice _errorModelSetComplexTypeChoice;

    /**
     * Field _maxObserved
     */
    private float _maxObserved;

    /**
     * keeps track of state for field: _maxObserved
     */
    private boolean _has_maxObserved;

    /**
     * Field _minObserved
     */
    private float _minObserved;

    /**
     * keeps track of state for field: _minObserved
     */
    private boolean _has_minObserved;

    /**
     * Field _maxResult
     */
    private float _maxResult;

    /**
     * keeps track of state for field: _maxResult
     */
    private boolean _has_maxResult;

    /**
     * Field _minResult
     */
    private float _minResult;

    /**
     * keeps track of state for field: _minResult
     */
    private boolean _has_minResult;

    /**
     * Field _ignoreDoubtful
     */
    private boolean _ignoreDoubtful;

    /**
     * keeps track of state for field: _ignoreDoubtful
     */
    private boolean _has_ignoreDoubtful;

    /**
     * Field _ignoreTrailingMissingsInSimulatedTimeSeries
     */
    private boolean _ignoreTrailingMissingsInSimulatedTimeSeries = false;

    /**
     * keeps track of state for field:
     * _ignoreTrailingMissingsInSimulatedTimeSeries
     */
    private boolean _has_ignoreTrailingMissingsInSimulatedTimeSeries;

    /**
     * Field _loopOverMultipleTimeSeries
     */
    private boolean _loopOverMultipleTimeSeries = false;

    /**
     * keeps track of state for field: _loopOverMultipleTimeSeries
     */
    private boolean _has_loopOverMultipleTimeSeries;

    /**
     * Field _logLevelNoObservedValues
     */
    private nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType _logLevelNoObservedValues = nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType.valueOf("warn");

    /**
     * Field _outputVariable
     */
    private nl.ixvodex.fews.castor.VariableComplexType _outputVariable;

    /**
     * Field _interpolationOptions
     */
    private nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType _interpolationOptions;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelSetComplexType() {
        super();
        // The input list is created eagerly, so the list methods never meet null. The output
        // variable, interpolation options and choice start null.
        _inputVariableList = new ArrayList();
        // The log level starts as "warn", both from the field initializer and from this call. It
        // is the only reference field here that is not null by default.
        setLogLevelNoObservedValues(nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType.valueOf("warn"));
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // This appends at the end. Nulls and duplicates are accepted, as ArrayList allows both.
        _inputVariableList.add(vInputVariable);
    } //-- void addInputVariable(nl.ixvodex.fews.castor.VariableComplexType

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // The index must be from 0 to the size. ArrayList throws otherwise and shifts later
        // entries up.
        _inputVariableList.add(index, vInputVariable);
    } //-- void addInputVariable(int, nl.ixvodex.fews.castor.VariableComplexType

    /**
     * Method clearInputVariable.
     */
    public void clearInputVariable(
    ) {
        // The same list object is emptied, so enumerations taken earlier see the change.
        _inputVariableList.clear();
    } //-- void clearInputVariable(

    /**
     * Method deleteIgnoreDoubtful.
     */
    public void deleteIgnoreDoubtful(
    ) {
        // Only the presence flag drops. getIgnoreDoubtful still returns the last value set.
        this._has_ignoreDoubtful = false;
    } //-- void deleteIgnoreDoubtful(

    /**
     * Method deleteIgnoreTrailingMissingsInSimulatedTimeSeries.
     */
    public void deleteIgnoreTrailingMissingsInSimulatedTimeSeries(
    ) {
        // Only the flag is cleared. The getter still returns the last value set, which is false by
        // default.
        this._has_ignoreTrailingMissingsInSimulatedTimeSeries = false;
    } //-- void deleteIgnoreTrailingMissingsInSimulatedTimeSeries(

    /**
     * Method deleteLoopOverMultipleTimeSeries.
     */
    public void deleteLoopOverMultipleTimeSeries(
    ) {
        // Only the flag is cleared. The stored boolean stays as it was.
        this._has_loopOverMultipleTimeSeries = false;
    } //-- void deleteLoopOverMultipleTimeSeries(

    /**
     * Method deleteMaxObserved.
     */
    public void deleteMaxObserved(
    ) {
        // Only the flag drops. getMaxObserved still returns the old float, so check hasMaxObserved
        // first.
        this._has_maxObserved = false;
    } //-- void deleteMaxObserved(

    /**
     * Method deleteMaxResult.
     */
    public void deleteMaxResult(
    ) {
        // Only the flag drops. The previous maxResult is still returned by its getter.
        this._has_maxResult = false;
    } //-- void deleteMaxResult(

    /**
     * Method deleteMinObserved.
     */
    public void deleteMinObserved(
    ) {
        // Only the flag drops. The previous minObserved stays readable.
        this._has_minObserved = false;
    } //-- void deleteMinObserved(

    /**
     * Method deleteMinResult.
     */
    public void deleteMinResult(
    ) {
        // Only the flag drops. The previous minResult stays readable.
        this._has_minResult = false;
    } //-- void deleteMinResult(

    /**
     * Method enumerateInputVariable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.VariableComplexType elements
     */
    public java.util.Enumeration enumerateInputVariable(
    ) {
        // This wraps the live list iterator. Changing the list while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    } //-- java.util.Enumeration enumerateInputVariable(

    /**
     * Returns the value of field
     * 'errorModelSetComplexTypeChoice'.
     * 
     * @return ErrorModelSetComplexTypeChoice
     * @return the value of field 'errorModelSetComplexTypeChoice'
     */
    public nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice getErrorModelSetComplexTypeChoice(
    ) {
        // This is null until set. It has no presence flag.
        return this._errorModelSetComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice getErrorModelSetComplexTypeChoice(

    /**
     * Returns the value of field 'ignoreDoubtful'.
     * 
     * @return boolean
     * @return the value of field 'ignoreDoubtful'.
     */
    public boolean getIgnoreDoubtful(
    ) {
        // This is false when unset and also when set to false. hasIgnoreDoubtful separates the
        // two.
        return this._ignoreDoubtful;
    } //-- boolean getIgnoreDoubtful(

    /**
     * Returns the value of field
     * 'ignoreTrailingMissingsInSimulatedTimeSeries'.
     * 
     * @return boolean
     * @return the value of field
     * 'ignoreTrailingMissingsInSimulatedTimeSeries'.
     */
    public boolean getIgnoreTrailingMissingsInSimulatedTimeSeries(
    ) {
        // The field is set to false explicitly at declaration, but its presence flag still starts
        // false.
        return this._ignoreTrailingMissingsInSimulatedTimeSeries;
    } //-- boolean getIgnoreTrailingMissingsInSimulatedTimeSeries(

    /**
     * Method getInputVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.VariableComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.VariableComplexType getInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only VariableComplexType is ever added or set in this list.
        return (nl.ixvodex.fews.castor.VariableComplexType) _inputVariableList.get(index);
    } //-- nl.ixvodex.fews.castor.VariableComplexType getInputVariable(int

    /**
     * Method getInputVariable.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable(
    ) {
        int size = this._inputVariableList.size();
        // This returns a new array each call. Its elements are the same objects that the list
        // holds.
        nl.ixvodex.fews.castor.VariableComplexType[] array = new nl.ixvodex.fews.castor.VariableComplexType[size];
        for (int i = 0; i < size; i++) {
            array[i] = (nl.ixvodex.fews.castor.VariableComplexType) this._inputVariableList.get(i);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable(

    /**
     * Method getInputVariableCount.
     * 
     * @return the size of this collection
     */
    public int getInputVariableCount(
    ) {
        // This is 0 for a new instance, because the list is never null.
        return this._inputVariableList.size();
    } //-- int getInputVariableCount(

    /**
     * Returns the value of field 'interpolationOptions'.
     * 
     * @return ErrorModelInterpolationComplexType
     * @return the value of field 'interpolationOptions'.
     */
    public nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType getInterpolationOptions(
    ) {
        // This is null until set. It has no presence flag and no default options.
        return this._interpolationOptions;
    } //-- nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType getInterpolationOptions(

    /**
     * Returns the value of field 'logLevelNoObservedValues'.
     * 
     * @return ErrorModelLogLevelEnumStringType
     * @return the value of field 'logLevelNoObservedValues'.
     */
    public nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType getLogLevelNoObservedValues(
    ) {
        // This is "warn" for a new instance, but it becomes null if null is passed to the setter.
        return this._logLevelNoObservedValues;
    } //-- nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType getLogLevelNoObservedValues(

    /**
     * Returns the value of field 'loopOverMultipleTimeSeries'.
     * 
     * @return boolean
     * @return the value of field 'loopOverMultipleTimeSeries'.
     */
    public boolean getLoopOverMultipleTimeSeries(
    ) {
        // This is false when unset. Use hasLoopOverMultipleTimeSeries to tell unset from an
        // explicit false.
        return this._loopOverMultipleTimeSeries;
    } //-- boolean getLoopOverMultipleTimeSeries(

    /**
     * Returns the value of field 'maxObserved'.
     * 
     * @return float
     * @return the value of field 'maxObserved'.
     */
    public float getMaxObserved(
    ) {
        // This is 0.0f until set. The setters never compare it with minObserved.
        return this._maxObserved;
    } //-- float getMaxObserved(

    /**
     * Returns the value of field 'maxResult'.
     * 
     * @return float
     * @return the value of field 'maxResult'.
     */
    public float getMaxResult(
    ) {
        // This is 0.0f until set. Nothing here checks it against minResult.
        return this._maxResult;
    } //-- float getMaxResult(

    /**
     * Returns the value of field 'minObserved'.
     * 
     * @return float
     * @return the value of field 'minObserved'.
     */
    public float getMinObserved(
    ) {
        // This is 0.0f until set, which is the same as an explicit 0. hasMinObserved decides
        // which.
        return this._minObserved;
    } //-- float getMinObserved(

    /**
     * Returns the value of field 'minResult'.
     * 
     * @return float
     * @return the value of field 'minResult'.
     */
    public float getMinResult(
    ) {
        // This is 0.0f until set. hasMinResult tells unset from an explicit 0.
        return this._minResult;
    } //-- float getMinResult(

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return VariableComplexType
     * @return the value of field 'outputVariable'.
     */
    public nl.ixvodex.fews.castor.VariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    } //-- nl.ixvodex.fews.castor.VariableComplexType getOutputVariable(

    /**
     * Method hasIgnoreDoubtful.
     * 
     * @return true if ignoreDoubtful has been set
     */
    public boolean hasIgnoreDoubtful(
    ) {
        return this._has_ignoreDoubtful;
    } //-- boolean hasIgnoreDoubtful(

    /**
     * Method
     * hasIgnoreTrailingMissingsInSimulatedTimeSeries.
     * 
     * @return true if ignoreTrailingMissingsInSimulatedTimeSeries
     * has been set
     */
    public boolean hasIgnoreTrailingMissingsInSimulatedTimeSeries(
    ) {
        return this._has_ignoreTrailingMissingsInSimulatedTimeSeries;
    } //-- boolean hasIgnoreTrailingMissingsInSimulatedTimeSeries(

    /**
     * Method hasLoopOverMultipleTimeSeries.
     * 
     * @return true if loopOverMultipleTimeSeries has been set
     */
    public boolean hasLoopOverMultipleTimeSeries(
    ) {
        return this._has_loopOverMultipleTimeSeries;
    } //-- boolean hasLoopOverMultipleTimeSeries(

    /**
     * Method hasMaxObserved.
     * 
     * @return true if maxObserved has been set
     */
    public boolean hasMaxObserved(
    ) {
        return this._has_maxObserved;
    } //-- boolean hasMaxObserved(

    /**
     * Method hasMaxResult.
     * 
     * @return true if maxResult has been set
     */
    public boolean hasMaxResult(
    ) {
        return this._has_maxResult;
    } //-- boolean hasMaxResult(

    /**
     * Method hasMinObserved.
     * 
     * @return true if minObserved has been set
     */
    public boolean hasMinObserved(
    ) {
        return this._has_minObserved;
    } //-- boolean hasMinObserved(

    /**
     * Method hasMinResult.
     * 
     * @return true if minResult has been set
     */
    public boolean hasMinResult(
    ) {
        return this._has_minResult;
    } //-- boolean hasMinResult(

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false, and its message is dropped.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid(

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     * @throws org.exolab.castor.xml.ValidationException
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler

    /**
     * Method removeInputVariable.
     * 
     * @param vInputVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable) {
        // This removes only the first entry that VariableComplexType.equals matches. It returns
        // false when nothing matched.
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    } //-- boolean removeInputVariable(nl.ixvodex.fews.castor.VariableComplexType

    /**
     * Sets the value of field 'errorModelSetComplexTypeChoice'.
     * 
     * @param errorModelSetComplexTypeChoice the value of field
     * 'errorModelSetComplexTypeChoice'.
     */
    public void setErrorModelSetComplexTypeChoice(
            final nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice errorModelSetComplexTypeChoice) {
        // No null check. Null clears the choice.
        this._errorModelSetComplexTypeChoice = errorModelSetComplexTypeChoice;
    } //-- void setErrorModelSetComplexTypeChoice(nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice

    /**
     * Sets the value of field 'ignoreDoubtful'.
     * 
     * @param ignoreDoubtful the value of field 'ignoreDoubtful'.
     */
    public void setIgnoreDoubtful(
            final boolean ignoreDoubtful) {
        this._ignoreDoubtful = ignoreDoubtful;
        // Setting false still marks the field present.
        this._has_ignoreDoubtful = true;
    } //-- void setIgnoreDoubtful(boolean

    /**
     * Sets the value of field
     * 'ignoreTrailingMissingsInSimulatedTimeSeries'.
     * 
     * @param ignoreTrailingMissingsInSimulatedTimeSeries the value
     * of field 'ignoreTrailingMissingsInSimulatedTimeSeries'.
     */
    public void setIgnoreTrailingMissingsInSimulatedTimeSeries(
            final boolean ignoreTrailingMissingsInSimulatedTimeSeries) {
        this._ignoreTrailingMissingsInSimulatedTimeSeries = ignoreTrailingMissingsInSimulatedTimeSeries;
        // The flag is raised even when the value equals the false default.
        this._has_ignoreTrailingMissingsInSimulatedTimeSeries = true;
    } //-- void setIgnoreTrailingMissingsInSimulatedTimeSeries(boolean

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setInputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // This replaces the entry in place and never grows the list.
        _inputVariableList.set(index, vInputVariable);
    } //-- void setInputVariable(int, nl.ixvodex.fews.castor.VariableComplexType

    /**
     * 
     * 
     * @param inputVariableArray
     */
    public void setInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType[] inputVariableArray) {
        //-- copy array
        _inputVariableList.clear();

        // The list is cleared before the array is read. A null array throws after the clear and
        // leaves the list empty.
        for (int i = 0; i < inputVariableArray.length; i++) {
            _inputVariableList.add(inputVariableArray[i]);
        }
    } //-- void setInputVariable(nl.ixvodex.fews.castor.VariableComplexType

    /**
     * Sets the value of field 'interpolationOptions'.
     * 
     * @param interpolationOptions the value of field
     * 'interpolationOptions'.
     */
    public void setInterpolationOptions(
            final nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType interpolationOptions) {
        // No null check. Null removes the options, because this field has no presence flag.
        this._interpolationOptions = interpolationOptions;
    } //-- void setInterpolationOptions(nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType

    /**
     * Sets the value of field 'logLevelNoObservedValues'.
     * 
     * @param logLevelNoObservedValues the value of field
     * 'logLevelNoObservedValues'.
     */
    public void setLogLevelNoObservedValues(
            final nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType logLevelNoObservedValues) {
        // No null check. Null replaces the "warn" default.
        this._logLevelNoObservedValues = logLevelNoObservedValues;
    } //-- void setLogLevelNoObservedValues(nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType

    /**
     * Sets the value of field 'loopOverMultipleTimeSeries'.
     * 
     * @param loopOverMultipleTimeSeries the value of field
     * 'loopOverMultipleTimeSeries'.
     */
    public void setLoopOverMultipleTimeSeries(
            final boolean loopOverMultipleTimeSeries) {
        this._loopOverMultipleTimeSeries = loopOverMultipleTimeSeries;
        // The flag is raised even for false, the default.
        this._has_loopOverMultipleTimeSeries = true;
    } //-- void setLoopOverMultipleTimeSeries(boolean

    /**
     * Sets the value of field 'maxObserved'.
     * 
     * @param maxObserved the value of field 'maxObserved'.
     */
    public void setMaxObserved(
            final float maxObserved) {
        this._maxObserved = maxObserved;
        // No range check. Any float, including NaN, is stored and marked present.
        this._has_maxObserved = true;
    } //-- void setMaxObserved(float

    /**
     * Sets the value of field 'maxResult'.
     * 
     * @param maxResult the value of field 'maxResult'.
     */
    public void setMaxResult(
            final float maxResult) {
        this._maxResult = maxResult;
        // The value is stored without comparing it to minResult.
        this._has_maxResult = true;
    } //-- void setMaxResult(float

    /**
     * Sets the value of field 'minObserved'.
     * 
     * @param minObserved the value of field 'minObserved'.
     */
    public void setMinObserved(
            final float minObserved) {
        this._minObserved = minObserved;
        // The value is stored without comparing it to maxObserved.
        this._has_minObserved = true;
    } //-- void setMinObserved(float

    /**
     * Sets the value of field 'minResult'.
     * 
     * @param minResult the value of field 'minResult'.
     */
    public void setMinResult(
            final float minResult) {
        this._minResult = minResult;
        // The value is stored without comparing it to maxResult.
        this._has_minResult = true;
    } //-- void setMinResult(float

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType outputVariable) {
        // No null check. Null makes the output variable absent.
        this._outputVariable = outputVariable;
    } //-- void setOutputVariable(nl.ixvodex.fews.castor.VariableComplexType

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ErrorModelSetComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelSetComplexType unmarshalErrorModelSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object. The result is a new
        // instance.
        return (nl.ixvodex.fews.castor.ErrorModelSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelSetComplexType unmarshalErrorModelSetComplexType(java.io.Reader)

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator runs on each call and throws on the first rule broken.
        validator.validate(this);
    } //-- void validate(

}
