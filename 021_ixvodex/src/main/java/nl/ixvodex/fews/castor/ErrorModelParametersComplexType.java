package nl.ixvodex.fews.castor;

/**
 * Class ErrorModelParametersComplexType.
 * 
 */
public class ErrorModelParametersComplexType
implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _parameterList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelParametersComplexType() 
     {
        super();
        // The list is created here, so the collection accessors never see a null list.
        // clearParameter empties this same instance.
        this._parameterList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ErrorModelParametersComplexType()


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
        // Appends in call order. Null elements and the same object added twice are both accepted.
        this._parameterList.add(vParameter);
    } //-- void addParameter(nl.ixvodex.fews.castor.ErrorModelParameterComplexType) 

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
        // ArrayList accepts indexes from 0 to getParameterCount() inclusive. With 3 items, index 3
        // appends and index 4 throws.
        this._parameterList.add(index, vParameter);
    } //-- void addParameter(int, nl.ixvodex.fews.castor.ErrorModelParameterComplexType) 

    /**
     * Method clearParameter
     * 
     */
    public void clearParameter(
    ) {
        this._parameterList.clear();
    } //-- void clearParameter() 

    /**
     * Method enumerateParameter
     * 
     * 
     * 
     * @return an Enumeration over all nl.ixvodex.fews.castor.ErrorModelParameterComplexType
     * elements
     */
    public java.util.Enumeration enumerateParameter(
    ) {
        // Walks the live list. Adding or removing parameters during the walk makes ArrayList's
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._parameterList.iterator());
    } //-- java.util.Enumeration enumerateParameter() 

    /**
     * Method getParameter
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.ErrorModelParameterComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.ErrorModelParameterComplexType getParameter(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._parameterList.size()) {
            // Any index outside 0 to count-1 ends in IndexOutOfBoundsException, either from this
            // check or from ArrayList.get.
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ErrorModelParameterComplexType) _parameterList.get(index);
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexType getParameter(int) 

    /**
     * Method getParameter
     * 
     * 
     * 
     * @return an array of all nl.ixvodex.fews.castor.ErrorModelParameterComplexType
     * elements
     */
    public nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] getParameter(
    ) {
        // A zero-length typed array makes toArray allocate a new array of the list's size and
        // element type, which allows the cast. With 2 parameters the result has length 2. Changing
        // the array leaves the list alone, but the elements are shared objects.
        nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] array = new nl.ixvodex.fews.castor.ErrorModelParameterComplexType[0];
        return (nl.ixvodex.fews.castor.ErrorModelParameterComplexType[]) this._parameterList.toArray(array);
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] getParameter() 

    /**
     * Method getParameterCount
     * 
     * 
     * 
     * @return the size of this collection
     */
    public int getParameterCount(
    ) {
        return this._parameterList.size();
    } //-- int getParameterCount() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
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
     * Method removeParameter
     * 
     * 
     * 
     * @param vParameter
     * @return true if the object was removed from the collection.
     */
    public boolean removeParameter(
            final nl.ixvodex.fews.castor.ErrorModelParameterComplexType vParameter) {
        // Removes only the first element equal to the argument. ErrorModelParameterComplexType
        // does not override equals, so the match is by identity. Returns false when nothing
        // matched.
        boolean removed = _parameterList.remove(vParameter);
        return removed;
    } //-- boolean removeParameter(nl.ixvodex.fews.castor.ErrorModelParameterComplexType) 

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
        if (index < 0 || index > this._parameterList.size()) {
            // Replaces an existing slot and never grows the list; an index outside 0 to count-1
            // throws.
            throw new IndexOutOfBoundsException();
        }
        this._parameterList.set(index, vParameter);
    } //-- void setParameter(int, nl.ixvodex.fews.castor.ErrorModelParameterComplexType) 

    /**
     * 
     * 
     * @param parameterArray
     */
    public void setParameter(
            final nl.ixvodex.fews.castor.ErrorModelParameterComplexType[] parameterArray) {
        //-- copy array
        _parameterList.clear();

        // The list is emptied before this loop, so a null array throws NullPointerException after
        // the old parameters are already gone. Element references are copied, not the objects.
        for (int i = 0; i < parameterArray.length; i++) {
            this._parameterList.add(parameterArray[i]);
        }
    } //-- void setParameter(nl.ixvodex.fews.castor.ErrorModelParameterComplexType[]) 

    /**
     * Method unmarshalErrorModelParametersComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ErrorModelParametersComplexType
     */
    public static nl.ixvodex.fews.castor.ErrorModelParametersComplexType unmarshalErrorModelParametersComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ErrorModelParametersComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ErrorModelParametersComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ErrorModelParametersComplexType unmarshalErrorModelParametersComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
