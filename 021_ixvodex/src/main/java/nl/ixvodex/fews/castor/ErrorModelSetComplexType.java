package nl.ixvodex.fews.castor;

/**
 * Error Model parameters & matching variables setup, 
 *  error data sources are an ensemble of time series, observation
 *  timeseries, or both.
 * 
 */
public class ErrorModelSetComplexType
implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _inputVariableList;

    /**
     * Null until setErrorModelSetComplexTypeChoice is called; this field has no presence flag.
     */
    private ErrorModelSetComplexTypeChoice _errorModelSetComplexTypeChoice;

    /**
     * hole interpolation options
     */
    private ErrorModelInterpolationComplexType _interpolationOptions;

    /**
     * Information about the maximum of the observed data used as
     *  input data. If a data source time series has a value higher
     *  than this value, it will be ignored in the error model computation.
     */
    private float _maxObserved;

    /**
     * keeps track of state for field: _maxObserved
     */
    private boolean _has_maxObserved;

    /**
     * Information about the minimum of the observed data used as
     *  input data. If a data source time series has a value lower
     *  than this value, it will be ignored in the error model computation.
     */
    private float _minObserved;

    /**
     * keeps track of state for field: _minObserved
     */
    private boolean _has_minObserved;

    /**
     * Information about the max of the output time series. If an
     *  output value is output over this, it will be replaced by
     *  this value.
     */
    private float _maxResult;

    /**
     * keeps track of state for field: _maxResult
     */
    private boolean _has_maxResult;

    /**
     * Information about the min of the output time series. If an
     *  output value is output under this, it will be replaced by
     *  this value.
     */
    private float _minResult;

    /**
     * keeps track of state for field: _minResult
     */
    private boolean _has_minResult;

    /**
     * if a value has a reliability flag saying it is doubtful,
     *  don't use it to calculate the error. The doubtful output
     *  flag will be computes based on the doubtfulness of source
     *  timesereis.
     */
    private boolean _ignoreDoubtful;

    /**
     * keeps track of state for field: _ignoreDoubtful
     */
    private boolean _has_ignoreDoubtful;

    /**
     * The computed time series containing a symmetrical permille
     *  error for the forecast value as indicated by this error
     *  model set id.
     */
    private VariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelSetComplexType() 
     {
        super();
        // The list is created here, so input variable accessors never see a null list.
        // clearInputVariable empties this same instance.
        this._inputVariableList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ErrorModelSetComplexType()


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
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends in call order and accepts nulls and duplicates.
        this._inputVariableList.add(vInputVariable);
    } //-- void addInputVariable(VariableComplexType) 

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
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts indexes from 0 to getInputVariableCount() inclusive. With 2 items,
        // index 2 appends and index 3 throws.
        this._inputVariableList.add(index, vInputVariable);
    } //-- void addInputVariable(int, VariableComplexType) 

    /**
     * Method clearInputVariable
     * 
     */
    public void clearInputVariable(
    ) {
        this._inputVariableList.clear();
    } //-- void clearInputVariable() 

    public void deleteIgnoreDoubtful(
    ) {
        // Only the flag is cleared; getIgnoreDoubtful still returns the last stored value.
        this._has_ignoreDoubtful= false;
    } //-- void deleteIgnoreDoubtful() 

    public void deleteMaxObserved(
    ) {
        // Only the flag is cleared; getMaxObserved keeps returning the old bound, so callers must
        // check hasMaxObserved.
        this._has_maxObserved= false;
    } //-- void deleteMaxObserved() 

    public void deleteMaxResult(
    ) {
        // Only the flag is cleared; getMaxResult keeps the old value.
        this._has_maxResult= false;
    } //-- void deleteMaxResult() 

    public void deleteMinObserved(
    ) {
        // Only the flag is cleared; getMinObserved keeps the old value.
        this._has_minObserved= false;
    } //-- void deleteMinObserved() 

    public void deleteMinResult(
    ) {
        // Only the flag is cleared; getMinResult keeps the old value.
        this._has_minResult= false;
    } //-- void deleteMinResult() 

    /**
     * Method enumerateInputVariable
     * 
     * 
     * 
     * @return an Enumeration over all VariableComplexType elements
     */
    public java.util.Enumeration enumerateInputVariable(
    ) {
        // Walks the live list. Changing the input variables while enumerating makes ArrayList's
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputVariableList.iterator());
    } //-- java.util.Enumeration enumerateInputVariable() 

    /**
     * Returns the value of field 'errorModelSetComplexTypeChoice'.
     * 
     * @return the value of field 'ErrorModelSetComplexTypeChoice'
     *  .
     */
    public ErrorModelSetComplexTypeChoice getErrorModelSetComplexTypeChoice(
    ) {
        return this._errorModelSetComplexTypeChoice;
    } //-- ErrorModelSetComplexTypeChoice getErrorModelSetComplexTypeChoice() 

    /**
     * Returns the value of field 'ignoreDoubtful'. The field
     * 'ignoreDoubtful' has the following description: if a value
     * has a reliability flag saying it is doubtful,
     * don't use it to calculate the error. The doubtful output
     *  flag will be computes based on the doubtfulness of source
     *  timesereis.
     * 
     * @return the value of field 'IgnoreDoubtful'.
     */
    public boolean getIgnoreDoubtful(
    ) {
        // Returns false when never set, the same as an explicit false; hasIgnoreDoubtful
        // distinguishes them.
        return this._ignoreDoubtful;
    } //-- boolean getIgnoreDoubtful() 

    /**
     * Method getInputVariable
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the VariableComplexType at the given
     * index
     */
    public VariableComplexType getInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputVariableList.size()) {
            // Any index outside 0 to count-1 ends in IndexOutOfBoundsException, either here or
            // from ArrayList.get.
            throw new IndexOutOfBoundsException();
        }

        return (VariableComplexType) _inputVariableList.get(index);
    } //-- VariableComplexType getInputVariable(int) 

    /**
     * Method getInputVariable
     * 
     * 
     * 
     * @return an array of all VariableComplexType elements
     */
    public VariableComplexType[] getInputVariable(
    ) {
        // The zero-length typed array makes toArray return a fresh array of the list's size, so
        // the cast holds. The array is new, but the VariableComplexType elements are the same
        // objects held in the list.
        VariableComplexType[] array = new VariableComplexType[0];
        return (VariableComplexType[]) this._inputVariableList.toArray(array);
    } //-- VariableComplexType[] getInputVariable() 

    /**
     * Method getInputVariableCount
     * 
     * 
     * 
     * @return the size of this collection
     */
    public int getInputVariableCount(
    ) {
        return this._inputVariableList.size();
    } //-- int getInputVariableCount() 

    /**
     * hole interpolation options
     * 
     * @return the value of field 'InterpolationOptions'.
     */
    public ErrorModelInterpolationComplexType getInterpolationOptions(
    ) {
        // Null until setInterpolationOptions is called; this field has no presence flag.
        return this._interpolationOptions;
    } //-- ErrorModelInterpolationComplexType getInterpolationOptions() 

    /**
     * Returns the value of field 'maxObserved'. The field
     * 'maxObserved' has the following description: Information
     * about the maximum of the observed data used as
     * input data. If a data source time series has a value higher
     * than this value, it will be ignored in the error model
     * computation.
     * 
     * @return the value of field 'MaxObserved'.
     */
    public float getMaxObserved(
    ) {
        // Returns 0.0f when never set. Per the field description, reading an unset value as a real
        // bound would treat every positive source value as too high, so check hasMaxObserved
        // first.
        return this._maxObserved;
    } //-- float getMaxObserved() 

    /**
     * Returns the value of field 'maxResult'. The field
     * 'maxResult' has the following description: Information
     * about the max of the output time series. If an
     * output value is output over this, it will be replaced by
     * this value.
     * 
     * @return the value of field 'MaxResult'.
     */
    public float getMaxResult(
    ) {
        // Returns 0.0f when never set. Per the field description, using it unchecked as a cap
        // would replace every positive output with 0.0f; check hasMaxResult first.
        return this._maxResult;
    } //-- float getMaxResult() 

    /**
     * Returns the value of field 'minObserved'. The field
     * 'minObserved' has the following description: Information
     * about the minimum of the observed data used as
     * input data. If a data source time series has a value lower
     * than this value, it will be ignored in the error model
     * computation.
     * 
     * @return the value of field 'MinObserved'.
     */
    public float getMinObserved(
    ) {
        // Returns 0.0f when unset. Nothing here requires it to be at most maxObserved, and NaN is
        // stored as given.
        return this._minObserved;
    } //-- float getMinObserved() 

    /**
     * Returns the value of field 'minResult'. The field
     * 'minResult' has the following description: Information
     * about the min of the output time series. If an
     * output value is output under this, it will be replaced by
     * this value.
     * 
     * @return the value of field 'MinResult'.
     */
    public float getMinResult(
    ) {
        // Returns 0.0f when unset. No ordering against maxResult is enforced by these setters.
        return this._minResult;
    } //-- float getMinResult() 

    /**
     * The computed time series containing a symmetrical permille
     *  error for the forecast value as indicated by this error
     *  model set id.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public VariableComplexType getOutputVariable(
    ) {
        // Null until setOutputVariable is called; this field has no presence flag.
        return this._outputVariable;
    } //-- VariableComplexType getOutputVariable() 

    /**
     * Method hasIgnoreDoubtful
     * 
     * 
     * 
     * @return true if at least one IgnoreDoubtful has been added
     */
    public boolean hasIgnoreDoubtful(
    ) {
        // True after any setIgnoreDoubtful call, including setIgnoreDoubtful(false).
        return this._has_ignoreDoubtful;
    } //-- boolean hasIgnoreDoubtful() 

    /**
     * Method hasMaxObserved
     * 
     * 
     * 
     * @return true if at least one MaxObserved has been added
     */
    public boolean hasMaxObserved(
    ) {
        return this._has_maxObserved;
    } //-- boolean hasMaxObserved() 

    /**
     * Method hasMaxResult
     * 
     * 
     * 
     * @return true if at least one MaxResult has been added
     */
    public boolean hasMaxResult(
    ) {
        return this._has_maxResult;
    } //-- boolean hasMaxResult() 

    /**
     * Method hasMinObserved
     * 
     * 
     * 
     * @return true if at least one MinObserved has been added
     */
    public boolean hasMinObserved(
    ) {
        return this._has_minObserved;
    } //-- boolean hasMinObserved() 

    /**
     * Method hasMinResult
     * 
     * 
     * 
     * @return true if at least one MinResult has been added
     */
    public boolean hasMinResult(
    ) {
        return this._has_minResult;
    } //-- boolean hasMinResult() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException becomes false; other exceptions from validate propagate.
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object and its nested objects as XML; this may also throw
        // ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeInputVariable
     * 
     * 
     * 
     * @param vInputVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeInputVariable(
            final VariableComplexType vInputVariable) {
        // Removes only the first element that equals the argument and returns false when none
        // matched.
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    } //-- boolean removeInputVariable(VariableComplexType) 

    /**
     * Sets the value of field 'errorModelSetComplexTypeChoice'.
     * 
     * @param errorModelSetComplexTypeChoice the value of field
     * 'errorModelSetComplexTypeChoice'.
     */
    public void setErrorModelSetComplexTypeChoice(
            final ErrorModelSetComplexTypeChoice errorModelSetComplexTypeChoice) {
        // Replaces any earlier choice; null clears it.
        this._errorModelSetComplexTypeChoice = errorModelSetComplexTypeChoice;
    } //-- void setErrorModelSetComplexTypeChoice(ErrorModelSetComplexTypeChoice) 

    /**
     * Sets the value of field 'ignoreDoubtful'. The field
     * 'ignoreDoubtful' has the following description: if a value
     * has a reliability flag saying it is doubtful,
     * don't use it to calculate the error. The doubtful output
     *  flag will be computes based on the doubtfulness of source
     *  timesereis.
     * 
     * @param ignoreDoubtful the value of field 'ignoreDoubtful'.
     */
    public void setIgnoreDoubtful(
            final boolean ignoreDoubtful) {
        this._ignoreDoubtful = ignoreDoubtful;
        // Raising the flag is what separates an explicit false from an unset value.
        this._has_ignoreDoubtful = true;
    } //-- void setIgnoreDoubtful(boolean) 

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
            final VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputVariableList.size()) {
            // Replaces an existing slot and never grows the list; an index outside 0 to count-1
            // throws.
            throw new IndexOutOfBoundsException();
        }
        this._inputVariableList.set(index, vInputVariable);
    } //-- void setInputVariable(int, VariableComplexType) 

    /**
     * 
     * 
     * @param inputVariableArray
     */
    public void setInputVariable(
            final VariableComplexType[] inputVariableArray) {
        //-- copy array
        _inputVariableList.clear();

        // The list is emptied before this loop, so a null array throws NullPointerException after
        // the old variables are gone. Element references are copied, not the objects.
        for (int i = 0; i < inputVariableArray.length; i++) {
            this._inputVariableList.add(inputVariableArray[i]);
        }
    } //-- void setInputVariable(VariableComplexType[]) 

    /**
     * hole interpolation options
     * 
     * @param interpolationOptions the value of field
     * 'interpolationOptions'.
     */
    public void setInterpolationOptions(
            final ErrorModelInterpolationComplexType interpolationOptions) {
        // The object is stored by reference, so later changes to it show through
        // getInterpolationOptions.
        this._interpolationOptions = interpolationOptions;
    } //-- void setInterpolationOptions(ErrorModelInterpolationComplexType) 

    /**
     * Sets the value of field 'maxObserved'. The field
     * 'maxObserved' has the following description: Information
     * about the maximum of the observed data used as
     * input data. If a data source time series has a value higher
     * than this value, it will be ignored in the error model
     * computation.
     * 
     * @param maxObserved the value of field 'maxObserved'.
     */
    public void setMaxObserved(
            final float maxObserved) {
        this._maxObserved = maxObserved;
        // Nothing checks this against minObserved, so an inverted range is stored as given.
        this._has_maxObserved = true;
    } //-- void setMaxObserved(float) 

    /**
     * Sets the value of field 'maxResult'. The field 'maxResult'
     * has the following description: Information about the max of
     * the output time series. If an
     * output value is output over this, it will be replaced by
     * this value.
     * 
     * @param maxResult the value of field 'maxResult'.
     */
    public void setMaxResult(
            final float maxResult) {
        this._maxResult = maxResult;
        // Nothing checks this against minResult; any float, including NaN, is accepted.
        this._has_maxResult = true;
    } //-- void setMaxResult(float) 

    /**
     * Sets the value of field 'minObserved'. The field
     * 'minObserved' has the following description: Information
     * about the minimum of the observed data used as
     * input data. If a data source time series has a value lower
     * than this value, it will be ignored in the error model
     * computation.
     * 
     * @param minObserved the value of field 'minObserved'.
     */
    public void setMinObserved(
            final float minObserved) {
        this._minObserved = minObserved;
        // Raising the flag marks the bound as present even when the value is 0.0f.
        this._has_minObserved = true;
    } //-- void setMinObserved(float) 

    /**
     * Sets the value of field 'minResult'. The field 'minResult'
     * has the following description: Information about the min of
     * the output time series. If an
     * output value is output under this, it will be replaced by
     * this value.
     * 
     * @param minResult the value of field 'minResult'.
     */
    public void setMinResult(
            final float minResult) {
        this._minResult = minResult;
        // Raising the flag marks the bound as present even when the value is 0.0f.
        this._has_minResult = true;
    } //-- void setMinResult(float) 

    /**
     * The computed time series containing a symmetrical permille
     *  error for the forecast value as indicated by this error
     *  model set id.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final VariableComplexType outputVariable) {
        // Stored by reference; null clears the output variable.
        this._outputVariable = outputVariable;
    } //-- void setOutputVariable(VariableComplexType) 

    /**
     * Method unmarshalErrorModelSetComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ErrorModelSetComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelSetComplexType unmarshalErrorModelSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Castor builds exactly this class from the reader.
        return (nl.ixvodex.fews.castor.ErrorModelSetComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelSetComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelSetComplexType unmarshalErrorModelSetComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Throws ValidationException when the schema rules Castor holds for this class are not
        // met.
        validator.validate(this);
    } //-- void validate() 

}
