package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Complex type for all relevant properties of the transformation module.
 */
@SuppressWarnings("serial")
public class TransformationModuleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The version of the transformationmodule.xsd schema that this complies
     * to.
     */
    private java.lang.String _version = "1.0";

    /**
     * Optional parameter to indicate the timezone the user uses. Time zone
     * should be parameter in the XML format.
     * Summer time or time shifts are not relevant. Time zone is just for a
     * safe input of times that are used in selections (e.g. in the
     * extendStart tag of the period for the transformation).
     */
    private java.lang.String _timeZone;

    /**
     * Indicates whether to write missing values outside the maximum and
     * minimum limits of a value range. Default value is TRUE.
     */
    private boolean _writeMissingsOutsideRangeLimits = true;

    /**
     * keeps track of state for field: _writeMissingsOutsideRangeLimits
     */
    private boolean _has_writeMissingsOutsideRangeLimits;

    /**
     * Determines if manual time series values are preserved or replaced by
     * values determined by the transformation.
     */
    private boolean _preserveManualEdits = false;

    /**
     * keeps track of state for field: _preserveManualEdits
     */
    private boolean _has_preserveManualEdits;

    /**
     * The list of predefined variables. This list contains the predefined
     * variables that can be used in the transformation module.
     */
    private java.util.ArrayList _variableList;

    /**
     * The list of declarations of the parameter expressions.
     */
    private java.util.ArrayList _transformationList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationModuleComplexType() 
     {
        super();
        // Repeats the field initializer, so a new instance reports schema version "1.0" until
        // setVersion is called.
        setVersion("1.0");
        // Both lists start empty rather than null. The count, enumerate and array getters
        // therefore work on a fresh instance and after a clear.
        _variableList = new ArrayList<VariableDefinitionComplexType>();
        _transformationList = new ArrayList<TransformationFunctionComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTransformation(
            final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. This overload cannot raise the declared IndexOutOfBoundsException.
        _transformationList.add(vTransformation);
    } //-- void addTransformation(nl.ixvodex.fews.castor.TransformationFunctionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTransformation(
            final int index,
            final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList accepts an index from 0 to size inclusive and shifts later elements right.
        // Outside that range it throws IndexOutOfBoundsException and the list is unchanged.
        _transformationList.add(index, vTransformation);
    } //-- void addTransformation(int, nl.ixvodex.fews.castor.TransformationFunctionComplexType) 

    /**
     * 
     * 
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(
            final nl.ixvodex.fews.castor.VariableDefinitionComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; list order is the order in which variables were added or
        // unmarshalled.
        _variableList.add(vVariable);
    } //-- void addVariable(nl.ixvodex.fews.castor.VariableDefinitionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableDefinitionComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Accepts an index from 0 to size inclusive. Inserting shifts the later variables one
        // position right.
        _variableList.add(index, vVariable);
    } //-- void addVariable(int, nl.ixvodex.fews.castor.VariableDefinitionComplexType) 

    /**
     * Method clearTransformation.
     */
    public void clearTransformation(
    ) {
        // Leaves an empty list, not null, so later adds and counts keep working.
        _transformationList.clear();
    } //-- void clearTransformation() 

    /**
     * Method clearVariable.
     */
    public void clearVariable(
    ) {
        _variableList.clear();
    } //-- void clearVariable() 

    /**
     * Method deletePreserveManualEdits.
     */
    public void deletePreserveManualEdits(
    ) {
        // Only clears the presence flag. The stored value stays, so getPreserveManualEdits still
        // returns the last value set while hasPreserveManualEdits reports false.
        this._has_preserveManualEdits= false;
    } //-- void deletePreserveManualEdits() 

    /**
     * Method deleteWriteMissingsOutsideRangeLimits.
     */
    public void deleteWriteMissingsOutsideRangeLimits(
    ) {
        // Only clears the presence flag. The getter keeps returning the last value set, or true if
        // it was never changed.
        this._has_writeMissingsOutsideRangeLimits= false;
    } //-- void deleteWriteMissingsOutsideRangeLimits() 

    /**
     * Method enumerateTransformation.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    @SuppressWarnings("unchecked")
    public java.util.Enumeration enumerateTransformation(
    ) {
        // Built over the list's own iterator, not a copy. Structurally changing the list while
        // enumerating makes ArrayList's iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_transformationList.iterator());
    } //-- java.util.Enumeration enumerateTransformation() 

    /**
     * Method enumerateVariable.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    @SuppressWarnings("unchecked")
    public java.util.Enumeration enumerateVariable(
    ) {
        // Wraps the live variable list's iterator, so the same rule applies: do not add or remove
        // variables while enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());
    } //-- java.util.Enumeration enumerateVariable() 

    /**
     * Returns the value of field 'preserveManualEdits'. The field
     * 'preserveManualEdits' has the following description:
     * Determines if manual time series values are preserved or
     * replaced by values determined by the transformation.
     * 
     * @return the value of field 'PreserveManualEdits'.
     */
    public boolean getPreserveManualEdits(
    ) {
        // Returns false when never set, matching the field default. Use hasPreserveManualEdits to
        // tell an explicit false from an absent value.
        return this._preserveManualEdits;
    } //-- boolean getPreserveManualEdits() 

    /**
     * Returns the value of field 'timeZone'. The field 'timeZone'
     * has the following description: Optional parameter to
     * indicate the timezone the user uses. Time zone should be
     * parameter in the XML format.
     * Summer time or time shifts are not relevant. Time zone is
     * just for a safe input of times that are used in selections
     * (e.g. in the extendStart tag of the period for the
     * transformation).
     * 
     * @return the value of field 'TimeZone'.
     */
    public java.lang.String getTimeZone(
    ) {
        // Null when the optional time zone was never given.
        return this._timeZone;
    } //-- java.lang.String getTimeZone() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the TransformationFunctionComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.TransformationFunctionComplexType getTransformation(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The cast is needed because the list field is declared as a raw ArrayList.
        return (nl.ixvodex.fews.castor.TransformationFunctionComplexType) _transformationList.get(index);
    } //-- nl.ixvodex.fews.castor.TransformationFunctionComplexType getTransformation(int) 

    /**
     * Method getTransformation.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TransformationFunctionComplexType[] getTransformation(
    ) {
        // A zero-length array lets toArray allocate one of the exact element type and size. For
        // example, three transformations yield a new array of length 3. Writing into that array
        // does not change the module's list.
        final nl.ixvodex.fews.castor.TransformationFunctionComplexType[] array = new nl.ixvodex.fews.castor.TransformationFunctionComplexType[0];
        return (nl.ixvodex.fews.castor.TransformationFunctionComplexType[]) _transformationList.toArray(array);
    } //-- nl.ixvodex.fews.castor.TransformationFunctionComplexType[] getTransformation() 

    /**
     * 
     * 
     * @return the size of this collection
     */
    public int getTransformationCount(
    ) {
        return _transformationList.size();
    } //-- int getTransformationCount() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the VariableDefinitionComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.VariableDefinitionComplexType getVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The cast is needed because the list field is a raw ArrayList.
        return (nl.ixvodex.fews.castor.VariableDefinitionComplexType) _variableList.get(index);
    } //-- nl.ixvodex.fews.castor.VariableDefinitionComplexType getVariable(int) 

    /**
     * Method getVariable.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.VariableDefinitionComplexType[] getVariable(
    ) {
        // Same pattern as getTransformation: for example, two variables produce a new array of
        // length 2, detached from the list.
        final nl.ixvodex.fews.castor.VariableDefinitionComplexType[] array = new nl.ixvodex.fews.castor.VariableDefinitionComplexType[0];
        return (nl.ixvodex.fews.castor.VariableDefinitionComplexType[]) _variableList.toArray(array);
    } //-- nl.ixvodex.fews.castor.VariableDefinitionComplexType[] getVariable() 

    /**
     * 
     * 
     * @return the size of this collection
     */
    public int getVariableCount(
    ) {
        return _variableList.size();
    } //-- int getVariableCount() 

    /**
     * Returns the value of field 'version'. The field 'version'
     * has the following description: The version of the
     * transformationmodule.xsd schema that this complies to.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Returns the value of field
     * 'writeMissingsOutsideRangeLimits'. The field
     * 'writeMissingsOutsideRangeLimits' has the following
     * description: Indicates whether to write missing values
     * outside the maximum and minimum limits of a value range.
     * Default value is TRUE.
     * 
     * @return the value of field 'WriteMissingsOutsideRangeLimits'
     */
    public boolean getWriteMissingsOutsideRangeLimits(
    ) {
        // Returns true when never set, because that is the field's initial value;
        // hasWriteMissingsOutsideRangeLimits tells the two cases apart.
        return this._writeMissingsOutsideRangeLimits;
    } //-- boolean getWriteMissingsOutsideRangeLimits() 

    /**
     * Method hasPreserveManualEdits.
     * 
     * @return true if PreserveManualEdits has been set
     */
    public boolean hasPreserveManualEdits(
    ) {
        return this._has_preserveManualEdits;
    } //-- boolean hasPreserveManualEdits() 

    /**
     * Method hasWriteMissingsOutsideRangeLimits.
     * 
     * @return true if WriteMissingsOutsideRangeLimits has been set
     */
    public boolean hasWriteMissingsOutsideRangeLimits(
    ) {
        return this._has_writeMissingsOutsideRangeLimits;
    } //-- boolean hasWriteMissingsOutsideRangeLimits() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false. Any other exception thrown during
        // validation propagates to the caller.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor finds the class descriptor for this class and writes the object as XML to the
        // writer.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeTransformation.
     * 
     * @param vTransformation
     * @return true if the object was removed from the collection.
     */
    public boolean removeTransformation(
            final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation) {
        // ArrayList.remove matches by equals and removes only the first match. It returns false,
        // leaving the list unchanged, when no element matches.
        final boolean removed = _transformationList.remove(vTransformation);
        return removed;
    } //-- boolean removeTransformation(nl.ixvodex.fews.castor.TransformationFunctionComplexType) 

    /**
     * Method removeVariable.
     * 
     * @param vVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeVariable(
            final nl.ixvodex.fews.castor.VariableDefinitionComplexType vVariable) {
        // Removes only the first variable equal to the argument; any duplicates stay.
        final boolean removed = _variableList.remove(vVariable);
        return removed;
    } //-- boolean removeVariable(nl.ixvodex.fews.castor.VariableDefinitionComplexType) 

    /**
     * Sets the value of field 'preserveManualEdits'. The field
     * 'preserveManualEdits' has the following description:
     * Determines if manual time series values are preserved or
     * replaced by values determined by the transformation.
     * 
     * @param preserveManualEdits the value of field
     * 'preserveManualEdits'.
     */
    public void setPreserveManualEdits(
            final boolean preserveManualEdits) {
        this._preserveManualEdits = preserveManualEdits;
        // Setting the flag marks the optional field as present, even when the value equals the
        // default false.
        this._has_preserveManualEdits = true;
    } //-- void setPreserveManualEdits(boolean) 

    /**
     * Sets the value of field 'timeZone'. The field 'timeZone'
     * has the following description: Optional parameter to
     * indicate the timezone the user uses. Time zone should be
     * parameter in the XML format.
     * Summer time or time shifts are not relevant. Time zone is
     * just for a safe input of times that are used in selections
     * (e.g. in the extendStart tag of the period for the
     * transformation).
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final java.lang.String timeZone) {
        // Stored as given. Null makes the optional time zone absent again, and no format check
        // happens here.
        this._timeZone = timeZone;
    } //-- void setTimeZone(java.lang.String) 

    /**
     * 
     * 
     * @param index
     * @param vTransformation
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTransformation(
            final int index,
            final nl.ixvodex.fews.castor.TransformationFunctionComplexType vTransformation)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _transformationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place without changing the list size or the order of the others.
        _transformationList.set(index, vTransformation);
    } //-- void setTransformation(int, nl.ixvodex.fews.castor.TransformationFunctionComplexType) 

    /**
     * 
     * 
     * @param transformationArray
     */
    public void setTransformation(
            final nl.ixvodex.fews.castor.TransformationFunctionComplexType[] transformationArray) {
        //-- copy array
        _transformationList.clear();

        // The list was cleared first, so it ends up holding exactly the array's elements in array
        // order. An empty array leaves it empty. A null array throws NullPointerException after
        // the list has already been cleared.
        for (int i = 0; i < transformationArray.length; i++) {
            _transformationList.add(transformationArray[i]);
        }
    } //-- void setTransformation(nl.ixvodex.fews.castor.TransformationFunctionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableDefinitionComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _variableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place. The other variables keep their positions.
        _variableList.set(index, vVariable);
    } //-- void setVariable(int, nl.ixvodex.fews.castor.VariableDefinitionComplexType) 

    /**
     * 
     * 
     * @param variableArray
     */
    public void setVariable(
            final nl.ixvodex.fews.castor.VariableDefinitionComplexType[] variableArray) {
        //-- copy array
        _variableList.clear();

        // Same replace-all rule: the list holds exactly the array's elements afterwards, and a
        // null array fails only after the clear.
        for (int i = 0; i < variableArray.length; i++) {
            _variableList.add(variableArray[i]);
        }
    } //-- void setVariable(nl.ixvodex.fews.castor.VariableDefinitionComplexType) 

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: The version of the
     * transformationmodule.xsd schema that this complies to.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        // No check is made on the value. Null or any other version string is stored as given.
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Sets the value of field 'writeMissingsOutsideRangeLimits'.
     * The field 'writeMissingsOutsideRangeLimits' has the
     * following description: Indicates whether to write missing
     * values outside the maximum and minimum limits of a value
     * range. Default value is TRUE.
     * 
     * @param writeMissingsOutsideRangeLimits the value of field
     * 'writeMissingsOutsideRangeLimits'.
     */
    public void setWriteMissingsOutsideRangeLimits(
            final boolean writeMissingsOutsideRangeLimits) {
        this._writeMissingsOutsideRangeLimits = writeMissingsOutsideRangeLimits;
        // Marks the field as present, so an explicit true is distinguishable from the unset
        // default true.
        this._has_writeMissingsOutsideRangeLimits = true;
    } //-- void setWriteMissingsOutsideRangeLimits(boolean) 

    /**
     * Method unmarshalTransformationModuleComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationModuleComplexType
     */
    public static nl.ixvodex.fews.castor.TransformationModuleComplexType unmarshalTransformationModuleComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor maps the XML using the descriptor for this class. The cast matches the class
        // passed in.
        return (nl.ixvodex.fews.castor.TransformationModuleComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationModuleComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TransformationModuleComplexType unmarshalTransformationModuleComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call checks this object against its class descriptor,
        // including the field validators of nested elements.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
