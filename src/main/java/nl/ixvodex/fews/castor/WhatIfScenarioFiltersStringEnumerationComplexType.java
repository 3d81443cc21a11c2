package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class WhatIfScenarioFiltersStringEnumerationComplexType.
 */
@SuppressWarnings("serial")
public class WhatIfScenarioFiltersStringEnumerationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    /**
     * Raw list. Every mutator shown accepts only String, so every element is a String or null.
     */
    private java.util.ArrayList _stringList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioFiltersStringEnumerationComplexType() {
        super();
        // Never null, but an empty list fails validation: the descriptor requires at least one
        // string element.
        this._stringList = new ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vString
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addString(final java.lang.String vString)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends. Duplicates and null are accepted, as ArrayList allows both.
        this._stringList.add(vString);
    }

    /**
     * 
     * 
     * @param index
     * @param vString
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addString(final int index, final java.lang.String vString)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts and shifts later entries right. ArrayList throws for index < 0 or index > size,
        // so index == size appends.
        this._stringList.add(index, vString);
    }

    /**
     */
    public void clearString()
    {
        this._stringList.clear();
    }

    /**
     * Method enumerateString.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateString()
    {
        // Wraps the live iterator, not a copy. Changing the list structurally during enumeration
        // makes the ArrayList iterator fail fast.
        return new org.exolab.castor.util.IteratorEnumeration(this._stringList.iterator());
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
     * Method getString.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getString(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._stringList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Unchecked cast on the raw list. Only Strings can enter through the mutators shown.
        return (java.lang.String) _stringList.get(index);
    }

    /**
     * Method getString.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getString()
    {
        // A new array on every call. Edits to it do not reach the list, and an empty list gives a
        // zero-length array.
        int size = this._stringList.size();
        final java.lang.String[] array = new java.lang.String[size];
        for (int i = 0; i < size; i++) {
            array[i] = (java.lang.String) this._stringList.get(i);
        }
        return array;
    }

    /**
     * Method getStringCount.
     * 
     * @return the size of this collection
     */
    public int getStringCount()
    {
        return this._stringList.size();
    }

    public boolean isValid()
    {
        try {
            // Only ValidationException is turned into false. Other exceptions propagate.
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
     * Method removeString.
     * 
     * @param vString
     * @return true if the object was removed from the collection.
     */
    public boolean removeString(final java.lang.String vString)
    {
        // String.equals comparison, and only the first match is removed. With duplicates, e.g. [a,
        // a], removing "a" leaves [a].
        boolean removed = _stringList.remove(vString);
        return removed;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id)
    {
        // No length check here. The descriptor limits id to 1..64 characters, and that limit
        // applies only at validation.
        this._id = id;
    }

    /**
     * 
     * 
     * @param index
     * @param vString
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setString(final int index, final java.lang.String vString)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._stringList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._stringList.set(index, vString);
    }

    /**
     * 
     * 
     * @param vArray
     */
    public void setString(final java.lang.String[] vArray)
    {
        //-- copy array
        _stringList.clear();

        // The list is cleared first. A null array throws NullPointerException after the old
        // contents are already gone.
        for (int i = 0; i < vArray.length; i++) {
                this._stringList.add(vArray[i]);
        }
    }

    public static WhatIfScenarioFiltersStringEnumerationComplexType unmarshalWhatIfScenarioFiltersStringEnumerationComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory: parses XML from the reader into a new instance.
        return (WhatIfScenarioFiltersStringEnumerationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType.class, reader);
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
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call, so no state carries over.
        validator.validate(this);
    }

}
