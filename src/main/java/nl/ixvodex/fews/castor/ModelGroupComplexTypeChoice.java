package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ModelGroupComplexTypeChoice.
 */
public class ModelGroupComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _modelIdList;

    /**
     * This class holds both the model id list and the model group id list. Nothing here keeps the
     * two lists from holding entries at the same time.
     */
    private java.util.ArrayList _modelGroupIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModelGroupComplexTypeChoice() {
        super();
        // Both lists are created once and never replaced, so the counts start at 0 and the array
        // getters return empty arrays rather than null.
        _modelIdList = new ArrayList();
        _modelGroupIdList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vModelGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModelGroupId(java.lang.String vModelGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Duplicates and null are kept, since ArrayList accepts both.
        _modelGroupIdList.add(vModelGroupId);
    }

    /**
     * 
     * 
     * @param index
     * @param vModelGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModelGroupId(int index, java.lang.String vModelGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current size inclusive. Passing the size appends; a
        // smaller index shifts later entries up by one.
        _modelGroupIdList.add(index, vModelGroupId);
    }

    /**
     * 
     * 
     * @param vModelId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModelId(java.lang.String vModelId)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the model id list only; the model group id list is untouched.
        _modelIdList.add(vModelId);
    }

    /**
     * 
     * 
     * @param index
     * @param vModelId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModelId(int index, java.lang.String vModelId)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the size inclusive. Anything else makes ArrayList throw
        // IndexOutOfBoundsException.
        _modelIdList.add(index, vModelId);
    }

    public void clearModelGroupId()
    {
        // Empties only the model group ids; the model ids stay.
        _modelGroupIdList.clear();
    }

    public void clearModelId()
    {
        _modelIdList.clear();
    }

    /**
     * Method enumerateModelGroupId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateModelGroupId()
    {
        // The enumeration reads the live list. Changing the list while enumerating may make the
        // underlying iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_modelGroupIdList.iterator());
    }

    /**
     * Method enumerateModelId.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateModelId()
    {
        // Reads the live list, with the same limits on changes while enumerating.
        return new org.exolab.castor.util.IteratorEnumeration(_modelIdList.iterator());
    }

    /**
     * Method getModelGroupId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getModelGroupId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _modelGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _modelGroupIdList.get(index);
    }

    /**
     * Method getModelGroupId.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModelGroupId()
    {
        // Copies into a new array, so callers can change it without affecting the list. For
        // example, two entries give an array of length 2.
        int size = _modelGroupIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _modelGroupIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModelGroupIdCount.
     * 
     * @return the size of this collection
     */
    public int getModelGroupIdCount()
    {
        return _modelGroupIdList.size();
    }

    /**
     * Method getModelId.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getModelId(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _modelIdList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (java.lang.String) _modelIdList.get(index);
    }

    /**
     * Method getModelId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getModelId()
    {
        // A fresh copy as well; an empty list gives a zero-length array.
        int size = _modelIdList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) _modelIdList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModelIdCount.
     * 
     * @return the size of this collection
     */
    public int getModelIdCount()
    {
        return _modelIdList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException is turned into false and its message is dropped. Call
            // validate() to see the cause.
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
     * Method removeModelGroupId.
     * 
     * @param vModelGroupId
     * @return true if the object was removed from the collection.
     */
    public boolean removeModelGroupId(java.lang.String vModelGroupId)
    {
        // Matches by equals and removes only the first equal entry. Returns false when no entry
        // matches.
        boolean removed = _modelGroupIdList.remove(vModelGroupId);
        return removed;
    }

    /**
     * Method removeModelId.
     * 
     * @param vModelId
     * @return true if the object was removed from the collection.
     */
    public boolean removeModelId(java.lang.String vModelId)
    {
        // Removes only the first equal model id; returns false when none matches.
        boolean removed = _modelIdList.remove(vModelId);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vModelGroupId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModelGroupId(int index, java.lang.String vModelGroupId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _modelGroupIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _modelGroupIdList.set(index, vModelGroupId);
    }

    /**
     * 
     * 
     * @param modelGroupIdArray
     */
    public void setModelGroupId(java.lang.String[] modelGroupIdArray)
    {
        //-- copy array
        _modelGroupIdList.clear();

        // The list is cleared before the loop. A null array throws NullPointerException after the
        // old entries are already gone.
        for (int i = 0; i < modelGroupIdArray.length; i++) {
            _modelGroupIdList.add(modelGroupIdArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vModelId
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModelId(int index, java.lang.String vModelId)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _modelIdList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _modelIdList.set(index, vModelId);
    }

    /**
     * 
     * 
     * @param modelIdArray
     */
    public void setModelId(java.lang.String[] modelIdArray)
    {
        //-- copy array
        _modelIdList.clear();

        // Clears first, then copies in array order. A null array leaves this list empty before the
        // exception.
        for (int i = 0; i < modelIdArray.length; i++) {
            _modelIdList.add(modelIdArray[i]);
        }
    }

    /**
     * Method unmarshalModelGroupComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ModelGroupComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice unmarshalModelGroupComplexTypeChoice(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor is asked for an instance of exactly this class.
        return (nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModelGroupComplexTypeChoice.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator is made on each call.
        validator.validate(this);
    }

}
