package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ModelGroupsComplexType.
 */
public class ModelGroupsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _modelGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModelGroupsComplexType() {
        super();
        // The list is created once and never replaced, so getModelGroupCount starts at 0 and
        // getModelGroup() returns an empty array, not null.
        _modelGroupList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vModelGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModelGroup(nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends the given object itself, not a copy. Later changes to it show through this list,
        // and null or the same object twice are accepted.
        _modelGroupList.add(vModelGroup);
    }

    /**
     * 
     * 
     * @param index
     * @param vModelGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModelGroup(int index, nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may run from 0 to the current size inclusive. Passing the size appends; a
        // smaller index shifts later entries up.
        _modelGroupList.add(index, vModelGroup);
    }

    public void clearModelGroup()
    {
        _modelGroupList.clear();
    }

    /**
     * Method enumerateModelGroup.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ModelGroupComplexType elements
     */
    public java.util.Enumeration enumerateModelGroup()
    {
        // Walks the live list. Changing the list while enumerating may make the underlying
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_modelGroupList.iterator());
    }

    /**
     * Method getModelGroup.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ModelGroupComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.ModelGroupComplexType getModelGroup(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _modelGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ModelGroupComplexType) _modelGroupList.get(index);
    }

    /**
     * Method getModelGroup.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModelGroupComplexType[] getModelGroup()
    {
        // The array is new, but its elements are the same ModelGroupComplexType objects held in
        // the list. Changing one of them changes the list entry too.
        int size = _modelGroupList.size();
        nl.ixvodex.fews.castor.ModelGroupComplexType[] mArray = new nl.ixvodex.fews.castor.ModelGroupComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ModelGroupComplexType) _modelGroupList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModelGroupCount.
     * 
     * @return the size of this collection
     */
    public int getModelGroupCount()
    {
        return _modelGroupList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // A ValidationException is turned into false and its message is lost.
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
     * Method removeModelGroup.
     * 
     * @param vModelGroup
     * @return true if the object was removed from the collection.
     */
    public boolean removeModelGroup(nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup)
    {
        // Uses the element's equals method and removes only the first match. Returns false when
        // none matches.
        boolean removed = _modelGroupList.remove(vModelGroup);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vModelGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModelGroup(int index, nl.ixvodex.fews.castor.ModelGroupComplexType vModelGroup)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _modelGroupList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _modelGroupList.set(index, vModelGroup);
    }

    /**
     * 
     * 
     * @param modelGroupArray
     */
    public void setModelGroup(nl.ixvodex.fews.castor.ModelGroupComplexType[] modelGroupArray)
    {
        //-- copy array
        _modelGroupList.clear();

        // The list is cleared first. A null array throws NullPointerException with the list
        // already empty, and the elements are stored as given, not copied.
        for (int i = 0; i < modelGroupArray.length; i++) {
            _modelGroupList.add(modelGroupArray[i]);
        }
    }

    /**
     * Method unmarshalModelGroupsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled ModelGroupsComplexType
     */
    public static nl.ixvodex.fews.castor.ModelGroupsComplexType unmarshalModelGroupsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because Castor is asked for an instance of exactly this class.
        return (nl.ixvodex.fews.castor.ModelGroupsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModelGroupsComplexType.class, reader);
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
        validator.validate(this);
    }

}
