package nl.ixvodex.fews.castor;

/**
 * Weighted merge function settings: at most two input variables, a choice element, one output
 * variable, and the implementing class name.
 */
public class MergeWeightedComplexType extends FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {

	//--------------------------/
      //- Class/Member Variables -/
     //--------------------------/

    private java.util.ArrayList _inputVariableList;

    private nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoice _mergeWeightedComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /**
     * Defaults to the weighted merge implementation; the constructor assigns the same value again
     * through setClassName.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeWeightedFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeWeightedComplexType() {
        super();
        // Starts empty; the two-entry limit is enforced only by the add methods.
        this._inputVariableList = new java.util.ArrayList<InputVariableComplexType>();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeWeightedFunction");
    } //-- nl.ixvodex.fews.castor.MergeWeightedComplexType()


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
            final nl.ixvodex.fews.castor.InputVariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for upper limit
        if (_inputVariableList.size() >= 2) {
            // Hard limit of two inputs: with two entries already present, a third add throws
            // before the list changes.
            throw new IndexOutOfBoundsException();
        }

        this._inputVariableList.add(vInputVariable);
    } //-- void addInputVariable(nl.ixvodex.fews.castor.InputVariableComplexType) 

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
            final nl.ixvodex.fews.castor.InputVariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for upper limit
        if (_inputVariableList.size() >= 2) {
            // The size limit is checked before the index, so a full list rejects every insert,
            // even at a valid position.
            throw new IndexOutOfBoundsException();
        }

        this._inputVariableList.add(index, vInputVariable);
    } //-- void addInputVariable(int, nl.ixvodex.fews.castor.InputVariableComplexType) 

    /**
     * Method clearInputVariable.
     */
    public void clearInputVariable(
    ) {
        this._inputVariableList.clear();
    } //-- void clearInputVariable() 

    /**
     * Method enumerateInputVariable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.InputVariableComplexType elements
     */
    public java.util.Enumeration enumerateInputVariable(
    ) {
        // The enumeration walks the live list; changing the list meanwhile makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputVariableList.iterator());
    } //-- java.util.Enumeration enumerateInputVariable() 

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'ClassName'.
     */
    @Override
	public java.lang.String getClassName(
    ) {
        // Returns the default class name unless setClassName has replaced it.
        return this._className;
    } //-- java.lang.String getClassName() 

    /**
     * Method getInputVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.InputVariableComplexType at the
     * given index
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.InputVariableComplexType) _inputVariableList.get(index);
    } //-- nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(int) 

    /**
     * Method getInputVariable.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType[] getInputVariable(
    ) {
        nl.ixvodex.fews.castor.InputVariableComplexType[] array = new nl.ixvodex.fews.castor.InputVariableComplexType[0];
        // The zero-length typed array makes toArray allocate exactly size elements; for example,
        // two inputs give length 2, and an empty list gives an empty array.
        return (nl.ixvodex.fews.castor.InputVariableComplexType[]) this._inputVariableList.toArray(array);
    } //-- nl.ixvodex.fews.castor.InputVariableComplexType[] getInputVariable() 

    /**
     * Method getInputVariableCount.
     * 
     * @return the size of this collection
     */
    public int getInputVariableCount(
    ) {
        return this._inputVariableList.size();
    } //-- int getInputVariableCount() 

    /**
     * Returns the value of field
     * 'mergeWeightedComplexTypeChoice'.
     * 
     * @return the value of field 'MergeWeightedComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoice getMergeWeightedComplexTypeChoice(
    ) {
        // Null until setMergeWeightedComplexTypeChoice is called.
        return this._mergeWeightedComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoice getMergeWeightedComplexTypeChoice() 

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    } //-- nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
	public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    @Override
	public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    @Override
	public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeInputVariable.
     * 
     * @param vInputVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeInputVariable(
            final nl.ixvodex.fews.castor.InputVariableComplexType vInputVariable) {
        // Removes the first equal entry, which frees a slot under the two-entry limit; returns
        // false if nothing matched.
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    } //-- boolean removeInputVariable(nl.ixvodex.fews.castor.InputVariableComplexType) 

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
	public void setClassName(
            final java.lang.String className) {
        // Accepts any value, including null or an empty string; no check is made here.
        this._className = className;
    } //-- void setClassName(java.lang.String) 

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
            final nl.ixvodex.fews.castor.InputVariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        //-- check bounds for upper limit
        if ( index >= 2) {
            throw new IndexOutOfBoundsException();
        }

        // Only slots 0 and 1 can be replaced; set never grows the list.
        this._inputVariableList.set(index, vInputVariable);
    } //-- void setInputVariable(int, nl.ixvodex.fews.castor.InputVariableComplexType) 

    /**
     * 
     * 
     * @param vInputVariableArray
     */
    public void setInputVariable(
            final nl.ixvodex.fews.castor.InputVariableComplexType[] vInputVariableArray) {
        //-- copy array
        _inputVariableList.clear();

        for (int i = 0; i < vInputVariableArray.length; i++) {
                // The list is cleared first, so a null array throws NullPointerException after the
                // old inputs are already removed.
                this._inputVariableList.add(vInputVariableArray[i]);
        }
    } //-- void setInputVariable(nl.ixvodex.fews.castor.InputVariableComplexType) 

    /**
     * Sets the value of field 'mergeWeightedComplexTypeChoice'.
     * 
     * @param mergeWeightedComplexTypeChoice the value of field
     * 'mergeWeightedComplexTypeChoice'.
     */
    public void setMergeWeightedComplexTypeChoice(
            final nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoice mergeWeightedComplexTypeChoice) {
        // Passing null empties the choice.
        this._mergeWeightedComplexTypeChoice = mergeWeightedComplexTypeChoice;
    } //-- void setMergeWeightedComplexTypeChoice(nl.ixvodex.fews.castor.MergeWeightedComplexTypeChoice) 

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    } //-- void setOutputVariable(nl.ixvodex.fews.castor.OutputVariableComplexType) 

    /**
     * Method unmarshalMergeWeightedComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.MergeWeightedComplexType
     */
    public static nl.ixvodex.fews.castor.MergeWeightedComplexType unmarshalMergeWeightedComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the target class is passed to the unmarshaller.
        return (nl.ixvodex.fews.castor.MergeWeightedComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MergeWeightedComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.MergeWeightedComplexType unmarshalMergeWeightedComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    @Override
	public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call and checks this object against its descriptor
        // rules.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
