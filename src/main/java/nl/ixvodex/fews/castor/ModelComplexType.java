package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ModelComplexType.
 */
public class ModelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _locationId;

    /**
     * Both lists are raw ArrayLists. Only the typed add and set methods below fill them, and that
     * is what keeps the String casts in the getters from failing.
     */
    private java.util.ArrayList _stateParameterGroupIdList;

    private java.util.ArrayList _resultSeriesGroupIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModelComplexType() {
        super();
        // The lists are created here and never replaced, so the list methods never meet a null
        // list. A new instance reports a count of 0 and returns empty arrays.
        _stateParameterGroupIdList = new ArrayList();
        _resultSeriesGroupIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vResultSeriesGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addResultSeriesGroupId(java.lang.String vResultSeriesGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null are kept as given, because ArrayList accepts
        // both.
        _resultSeriesGroupIdList.add(vResultSeriesGroupId);
    }

    /**
     * 
     * 
     * @param index
     * @param vResultSeriesGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addResultSeriesGroupId(int index, java.lang.String vResultSeriesGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current size inclusive. Passing the size appends; any
        // smaller index shifts the later entries up by one. Outside that range ArrayList throws
        // IndexOutOfBoundsException.
        _resultSeriesGroupIdList.add(index, vResultSeriesGroupId);
    }

    /**
     * 
     * 
     * @param vStateParameterGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateParameterGroupId(java.lang.String vStateParameterGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Same rules as the result series list: the id is appended, and duplicates and null are
        // kept.
        _stateParameterGroupIdList.add(vStateParameterGroupId);
    }

    /**
     * 
     * 
     * @param index
     * @param vStateParameterGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateParameterGroupId(int index, java.lang.String vStateParameterGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the size inclusive, as for the result series list.
        _stateParameterGroupIdList.add(index, vStateParameterGroupId);
    }

    public void clearResultSeriesGroupId()
    {
        // Only this list is emptied; id, name, location id and the other list keep their values.
        _resultSeriesGroupIdList.clear();
    }

    public void clearStateParameterGroupId()
    {
        _stateParameterGroupIdList.clear();
    }

    /**
     * Method enumerateResultSeriesGroupId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateResultSeriesGroupId()
    {
        // The enumeration walks the live list rather than a copy. Adding or removing entries while
        // it is in use may make the underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_resultSeriesGroupIdList.iterator());
    }

    /**
     * Method enumerateStateParameterGroupId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateStateParameterGroupId()
    {
        // Walks the live list, as enumerateResultSeriesGroupId does.
        return new org.exolab.castor.util.IteratorEnumeration(_stateParameterGroupIdList.iterator());
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId()
    {
        return this._locationId;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName()
    {
        return this._name;
    }

    /**
     * Method getResultSeriesGroupId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getResultSeriesGroupId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _resultSeriesGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _resultSeriesGroupIdList.get(index);
    }

    /**
     * Method getResultSeriesGroupId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getResultSeriesGroupId()
    {
        // Builds a fresh array, so callers can change it without touching the list; the strings
        // themselves are shared. For example, three entries give an array of length 3, and an
        // empty list gives length 0.
        int size = _resultSeriesGroupIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _resultSeriesGroupIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getResultSeriesGroupIdCount.
     * 
     * @return the size of this collection
     */
    public int getResultSeriesGroupIdCount()
    {
        return _resultSeriesGroupIdList.size();
    }

    /**
     * Method getStateParameterGroupId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getStateParameterGroupId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _stateParameterGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _stateParameterGroupIdList.get(index);
    }

    /**
     * Method getStateParameterGroupId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getStateParameterGroupId()
    {
        // Builds a fresh array; changes to it do not reach the list.
        int size = _stateParameterGroupIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _stateParameterGroupIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStateParameterGroupIdCount.
     * 
     * @return the size of this collection
     */
    public int getStateParameterGroupIdCount()
    {
        return _stateParameterGroupIdList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // A ValidationException becomes false, so its message is lost. Call validate() directly to
        // learn which rule failed.
        try {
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
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeResultSeriesGroupId.
     * 
     * @param vResultSeriesGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removeResultSeriesGroupId(java.lang.String vResultSeriesGroupId)
    {
        // remove(Object) matches by equals and drops only the first match, so an id added twice
        // needs two calls. Returns false when nothing matches.
        boolean removed = _resultSeriesGroupIdList.remove(vResultSeriesGroupId);
        return removed;
    }

    /**
     * Method removeStateParameterGroupId.
     * 
     * @param vStateParameterGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removeStateParameterGroupId(java.lang.String vStateParameterGroupId)
    {
        // Removes only the first equal entry and returns false when none matches.
        boolean removed = _stateParameterGroupIdList.remove(vStateParameterGroupId);
        return removed;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        // No check is made, so null clears the id.
        this._id = id;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(java.lang.String locationId)
    {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(java.lang.String name)
    {
        this._name = name;
    }

    /**
     * 
     * 
     * @param index
     * @param vResultSeriesGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setResultSeriesGroupId(int index, java.lang.String vResultSeriesGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _resultSeriesGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _resultSeriesGroupIdList.set(index, vResultSeriesGroupId);
    }

    /**
     * 
     * 
     * @param resultSeriesGroupIdArray
     */
    public void setResultSeriesGroupId(java.lang.String[] resultSeriesGroupIdArray)
    {
        //-- copy array
        _resultSeriesGroupIdList.clear();

        // The list is cleared before copying. A null array therefore throws NullPointerException
        // with the list already emptied. The array's order becomes the list order.
        for (int i = 0; i < resultSeriesGroupIdArray.length; i++) {
            _resultSeriesGroupIdList.add(resultSeriesGroupIdArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vStateParameterGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStateParameterGroupId(int index, java.lang.String vStateParameterGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _stateParameterGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _stateParameterGroupIdList.set(index, vStateParameterGroupId);
    }

    /**
     * 
     * 
     * @param stateParameterGroupIdArray
     */
    public void setStateParameterGroupId(java.lang.String[] stateParameterGroupIdArray)
    {
        //-- copy array
        _stateParameterGroupIdList.clear();

        // Cleared first as well, so a null array leaves the list empty before the exception.
        for (int i = 0; i < stateParameterGroupIdArray.length; i++) {
            _stateParameterGroupIdList.add(stateParameterGroupIdArray[i]);
        }
    }

    /**
     * Method unmarshalModelComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ModelComplexType
     */
    public static nl.ixvodex.fews.castor.ModelComplexType unmarshalModelComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor is asked for an instance of exactly this class.
        return (nl.ixvodex.fews.castor.ModelComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModelComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is built on every call; nothing is kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
