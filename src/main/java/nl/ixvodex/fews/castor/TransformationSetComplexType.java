package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class TransformationSetComplexType.
**/
public class TransformationSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _transformationId;

    /**
     * Both lists are created once in the constructor and afterwards only cleared or refilled,
     * never reassigned, so they stay non-null and a caller always deals with the same list
     * objects.
     */
    private java.util.ArrayList _inputVariableList;

    private java.util.ArrayList _outputVariableList;

    /**
     * Single-valued member, null until a setter or the unmarshaller assigns it.
     */
    private TransformationSetComplexTypeChoice _transformationSetComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationSetComplexType() {
        super();
        _inputVariableList = new ArrayList();
        _outputVariableList = new ArrayList();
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
    **/
    public void addInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList takes null and duplicate elements, so neither is rejected here; the element is
        // appended at the end.
        _inputVariableList.add(vInputVariable);
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addInputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current size inclusive. Equal to size appends, and a
        // lower value shifts later elements up by one. Anything else makes ArrayList throw
        // IndexOutOfBoundsException. With 3 elements, index 3 appends and index 4 throws.
        _inputVariableList.add(index, vInputVariable);
    }

    /**
     * 
     * 
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addOutputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vOutputVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        // Same rules as for input variables: null and duplicates are kept, appended at the end.
        _outputVariableList.add(vOutputVariable);
    }

    /**
     * 
     * 
     * @param index
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void addOutputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vOutputVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        _outputVariableList.add(index, vOutputVariable);
    }

    /**
     * Method clearInputVariable.
    **/
    public void clearInputVariable(
    ) {
        _inputVariableList.clear();
    }

    /**
     * Method clearOutputVariable.
    **/
    public void clearOutputVariable(
    ) {
        _outputVariableList.clear();
    }

    /**
     * Method enumerateInputVariable.
     * 
     * @return an Enumeration over all nl.ixvodex.fews.castor.VariableComplexType
     * elements
    **/
    public java.util.Enumeration enumerateInputVariable(
    ) {
        // The enumeration walks the live list, not a copy. Adding or removing elements while it is
        // in use makes the underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    }

    /**
     * Method enumerateOutputVariable.
     * 
     * @return an Enumeration over all nl.ixvodex.fews.castor.VariableComplexType
     * elements
    **/
    public java.util.Enumeration enumerateOutputVariable(
    ) {
        return new org.exolab.castor.util.IteratorEnumeration(_outputVariableList.iterator());
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.VariableComplexType
     * at the given index
    **/
    public nl.ixvodex.fews.castor.VariableComplexType getInputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because only the typed add and set methods put elements into this private
        // list.
        return (nl.ixvodex.fews.castor.VariableComplexType) _inputVariableList.get(index);
    }

    /**
     * Method getInputVariable.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
    **/
    public nl.ixvodex.fews.castor.VariableComplexType[] getInputVariable(
    ) {
        nl.ixvodex.fews.castor.VariableComplexType[] array = new nl.ixvodex.fews.castor.VariableComplexType[0];
        // An empty list yields a zero-length array, not null. The array is new, but its elements
        // are the same objects the list holds.
        return (nl.ixvodex.fews.castor.VariableComplexType[]) this._inputVariableList.toArray(array);
    }

    /**
     * Method getInputVariableCount.
     * 
     * @return the size of this collection
    **/
    public int getInputVariableCount(
    ) {
        return _inputVariableList.size();
    }

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.VariableComplexType
     * at the given index
    **/
    public nl.ixvodex.fews.castor.VariableComplexType getOutputVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _outputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.VariableComplexType) _outputVariableList.get(index);
    }

    /**
     * Method getOutputVariable.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
    **/
    public nl.ixvodex.fews.castor.VariableComplexType[] getOutputVariable(
    ) {
        nl.ixvodex.fews.castor.VariableComplexType[] array = new nl.ixvodex.fews.castor.VariableComplexType[0];
        return (nl.ixvodex.fews.castor.VariableComplexType[]) this._outputVariableList.toArray(array);
    }

    /**
     * Method getOutputVariableCount.
     * 
     * @return the size of this collection
    **/
    public int getOutputVariableCount(
    ) {
        return _outputVariableList.size();
    }

    /**
     * Returns the value of field 'transformationId'.
     * 
     * @return the value of field 'TransformationId'.
    **/
    public java.lang.String getTransformationId(
    ) {
        return this._transformationId;
    }

    /**
     * Returns the value of field
     * 'transformationSetComplexTypeChoice'.
     * 
     * @return the value of field
     * 'TransformationSetComplexTypeChoice'.
    **/
    public TransformationSetComplexTypeChoice getTransformationSetComplexTypeChoice(
    ) {
        return this._transformationSetComplexTypeChoice;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
    **/
    public boolean isValid(
    ) {
        try {
            // The exception and its message are dropped here; call validate directly to learn why
            // an instance fails.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
    **/
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable) {
        // Only the first element equal to the argument is removed, and any further duplicates
        // stay. Returns false and leaves the list unchanged when nothing matches.
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }

    public boolean removeOutputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType vOutputVariable) {
        boolean removed = _outputVariableList.remove(vOutputVariable);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vInputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setInputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vInputVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place: the size stays the same and the previous element is discarded.
        _inputVariableList.set(index, vInputVariable);
    }

    public void setInputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType[] vInputVariableArray) {
        //-- copy array
        _inputVariableList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException with the list already empty. The array itself is not kept, so later
        // changes to it do not reach the list.
        for (int i = 0; i < vInputVariableArray.length; i++) {
                _inputVariableList.add(vInputVariableArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vOutputVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
    **/
    public void setOutputVariable(
            final int index,
            final nl.ixvodex.fews.castor.VariableComplexType vOutputVariable)
    throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if (index < 0 || index > _outputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _outputVariableList.set(index, vOutputVariable);
    }

    public void setOutputVariable(
            final nl.ixvodex.fews.castor.VariableComplexType[] vOutputVariableArray) {
        //-- copy array
        _outputVariableList.clear();

        for (int i = 0; i < vOutputVariableArray.length; i++) {
                _outputVariableList.add(vOutputVariableArray[i]);
        }
    }

    /**
     * Sets the value of field 'transformationId'.
     * 
     * @param transformationId the value of field
     * 'transformationId'.
    **/
    public void setTransformationId(
            final java.lang.String transformationId) {
        this._transformationId = transformationId;
    }

    /**
     * Sets the value of field
     * 'transformationSetComplexTypeChoice'.
     * 
     * @param transformationSetComplexTypeChoice the value of field
     * 'transformationSetComplexTypeChoice'.
    **/
    public void setTransformationSetComplexTypeChoice(
            final TransformationSetComplexTypeChoice transformationSetComplexTypeChoice) {
        this._transformationSetComplexTypeChoice = transformationSetComplexTypeChoice;
    }

    /**
     * Method unmarshalTransformationSetComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationSetComplexType
    **/
    public static nl.ixvodex.fews.castor.TransformationSetComplexType unmarshalTransformationSetComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the type named by the class argument, which is why the cast matches the
        // returned object.
        return (nl.ixvodex.fews.castor.TransformationSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationSetComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
    **/
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on every call, so nothing is carried over between validations.
        validator.validate(this);
    }

}
