package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Castor-bound list of error model parameters.
 */
public class ErrorModelParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _parameterList
     */
    private java.util.ArrayList _parameterList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelParametersComplexType() {
        super();
        // The list is created eagerly, so the list methods never meet a null list. It is a raw
        // ArrayList, so entries are cast when read.
        _parameterList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameter(
            final nl.ixvodex.fews.castor.ErrorModelParameterComplexType vParameter)
    throws java.lang.IndexOutOfBoundsException {
        // This appends at the end. ArrayList takes nulls and duplicates without complaint.
        _parameterList.add(vParameter);
    } //-- void addParameter(nl.ixvodex.fews.castor.ErrorModelParameterComplexType

    /**
     * 
     * 
     * @param index
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addParameter(
            final int index,
            final nl.ixvodex.fews.castor.ErrorModelParameterComplexType vParameter)
    throws java.lang.IndexOutOfBoundsException {
        // The index must be from 0 to the current size. ArrayList.add throws
        // IndexOutOfBoundsException otherwise, and later entries shift up by one.
        _parameterList.add(index, vParameter);
    } //-- void addParameter(int, nl.ixvodex.fews.castor.ErrorModelParameterComplexType

    /**
     * Method clearParameter.
     */
    public void clearParameter(
    ) {
        // The list object is kept and only emptied, so an Enumeration taken before this call sees
        // the change.
        _parameterList.clear();
    } //-- void clearParameter(

    /**
     * Method enumerateParameter.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ErrorModelParameterComplexType
     * elements
     */
    public java.util.Enumeration enumerateParameter(
    ) {
        // This wraps the live list iterator, not a copy. Adding or removing parameters while
        // enumerating makes the next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_parameterList.iterator());
    } //-- java.util.Enumeration enumerateParameter(

    /**
     * Method getParameter.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ErrorModelParameterComplexType at
     * the given index
     */
    public nl.ixvodex.fews.castor.ErrorModelParameterComplexType getParameter(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because every add and set path here takes only
        // ErrorModelParameterComplexType.
        return (nl.ixvodex.fews.castor.ErrorModelParameterComplexType) _parameterList.get(index);
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexType getParameter(int

    /**
     * Method getParameter.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] getParameter(
    ) {
        int size = this._parameterList.size();
        // This returns a fresh array each call. Changing its slots leaves the list alone, but the
        // elements are the same objects as in the list.
        nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] array = new nl.ixvodex.fews.castor.ErrorModelParameterComplexType[size];
        for (int i = 0; i < size; i++) {
            array[i] = (nl.ixvodex.fews.castor.ErrorModelParameterComplexType) this._parameterList.get(i);
        }
        return array;
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] getParameter(

    /**
     * Method getParameterCount.
     * 
     * @return the size of this collection
     */
    public int getParameterCount(
    ) {
        // This is 0 for a new instance, because the list is never null.
        return this._parameterList.size();
    } //-- int getParameterCount(

    /**
     * 
     * 
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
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
     * Method removeParameter.
     * 
     * @param vParameter
     * @return true if the object was removed from the collection.
     */
    public boolean removeParameter(
            final nl.ixvodex.fews.castor.ErrorModelParameterComplexType vParameter) {
        // Only the first match is removed. Because ErrorModelParameterComplexType does not
        // override equals, a match means the same object, not one with equal fields.
        boolean removed = _parameterList.remove(vParameter);
        return removed;
    } //-- boolean removeParameter(nl.ixvodex.fews.castor.ErrorModelParameterComplexType

    /**
     * 
     * 
     * @param index
     * @param vParameter
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setParameter(
            final int index,
            final nl.ixvodex.fews.castor.ErrorModelParameterComplexType vParameter)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // This replaces the entry in place. The list never grows here.
        _parameterList.set(index, vParameter);
    } //-- void setParameter(int, nl.ixvodex.fews.castor.ErrorModelParameterComplexType

    /**
     * 
     * 
     * @param parameterArray
     */
    public void setParameter(
            final nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] parameterArray) {
        //-- copy array
        _parameterList.clear();

        // The list is cleared before the array is read. If the array is null, the
        // NullPointerException leaves the list empty. An empty array also leaves it empty.
        for (int i = 0; i < parameterArray.length; i++) {
            _parameterList.add(parameterArray[i]);
        }
    } //-- void setParameter(nl.ixvodex.fews.castor.ErrorModelParameterComplexType

    /**
     * 
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ErrorModelParametersComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelParametersComplexType unmarshalErrorModelParametersComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object. The result is a new
        // instance.
        return (nl.ixvodex.fews.castor.ErrorModelParametersComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelParametersComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelParametersComplexType unmarshalErrorModelParametersComplexType(java.io.Reader)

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
        // It throws on the first broken rule. isValid relies on this to return false.
        validator.validate(this);
    } //-- void validate(

}
