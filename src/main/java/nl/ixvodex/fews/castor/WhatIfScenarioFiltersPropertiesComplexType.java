package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class WhatIfScenarioFiltersPropertiesComplexType.
 */
@SuppressWarnings("serial")
public class WhatIfScenarioFiltersPropertiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _propertyList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioFiltersPropertiesComplexType() {
        super();
        // The list is created up front, so the list methods never meet a null list. A new instance
        // holds zero properties.
        this._propertyList = new ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPropertyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addProperty(final nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType vPropertyComplexType)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. ArrayList accepts null, so a null entry is stored as is.
        this._propertyList.add(vPropertyComplexType);
    }

    /**
     * 
     * 
     * @param index
     * @param vPropertyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addProperty(final int index, final nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType vPropertyComplexType)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later entries one place right. ArrayList throws for index < 0 or
        // index > size, so index == size appends.
        this._propertyList.add(index, vPropertyComplexType);
    }

    /**
     */
    public void clearProperty()
    {
        this._propertyList.clear();
    }

    /**
     * Method enumerateProperty.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType elements
     */
    public java.util.Enumeration enumerateProperty()
    {
        // Wraps the list's own iterator, not a copy. ArrayList iterators fail fast if the list is
        // structurally changed while the enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(this._propertyList.iterator());
    }

    /**
     * Method getProperty.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType getProperty(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._propertyList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The list is raw, so the cast is unchecked. Every mutator shown accepts only
        // WhatIfScenarioFiltersPropertyComplexType.
        return (nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType) _propertyList.get(index);
    }

    /**
     * Method getProperty.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType[] getProperty()
    {
        // Builds a new array on each call, so changing the array leaves the list alone, although
        // the elements are shared. An empty list gives a zero-length array, never null.
        int size = this._propertyList.size();
        final nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType[] array = new nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType[size];
        for (int i = 0; i < size; i++) {
            array[i] = (nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType) this._propertyList.get(i);
        }
        return array;
    }

    /**
     * Method getPropertyCount.
     * 
     * @return the size of this collection
     */
    public int getPropertyCount()
    {
        return this._propertyList.size();
    }

    /**
     * Only ValidationException becomes false. Any other exception from validate() propagates.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor resolves the XML mapping from this object's class. Declared ValidationException
        // means an invalid instance can be refused instead of written.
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
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeProperty.
     * 
     * @param vPropertyComplexType
     * @return true if the object was removed from the collection.
     */
    public boolean removeProperty(final nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType vPropertyComplexType)
    {
        // ArrayList.remove uses equals, and WhatIfScenarioFiltersPropertyComplexType does not
        // override it. So only the very same object matches, and only its first occurrence is
        // removed.
        boolean removed = _propertyList.remove(vPropertyComplexType);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vPropertyComplexType
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setProperty(final int index, final nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType vPropertyComplexType)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._propertyList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._propertyList.set(index, vPropertyComplexType);
    }

    /**
     * 
     * 
     * @param vArray
     */
    public void setProperty(final nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType[] vArray)
    {
        //-- copy array
        _propertyList.clear();

        // The list is cleared before the copy. A null array therefore throws NullPointerException
        // with the list already empty. Elements are copied by reference.
        for (int i = 0; i < vArray.length; i++) {
                this._propertyList.add(vArray[i]);
        }
    }

    public static WhatIfScenarioFiltersPropertiesComplexType unmarshalWhatIfScenarioFiltersPropertiesComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory: parses XML from the reader into a new instance through Castor's mapping
        // for this class.
        return (WhatIfScenarioFiltersPropertiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertiesComplexType.class, reader);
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
        // A new Validator per call, so nothing is carried between validations.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
