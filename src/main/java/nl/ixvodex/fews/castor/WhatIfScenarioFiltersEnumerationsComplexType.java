package nl.ixvodex.fews.castor;

/**
 * Holds an ordered list of WhatIfScenarioFiltersStringEnumerationComplexType entries. The list
 * starts empty and no method replaces it, so it is never null.
 */
public class WhatIfScenarioFiltersEnumerationsComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal storage of list of 'stringEnumeration' element.
     */
    private java.util.ArrayList _stringEnumerationList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioFiltersEnumerationsComplexType() {
        // Nothing to set up here: the list is created at its declaration.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vStringEnumeration
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStringEnumeration(
            final nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType vStringEnumeration)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given, in call order.
        this._stringEnumerationList.add(vStringEnumeration);
    }

    /**
     * 
     * @param index
     * @param vStringEnumeration
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStringEnumeration(
            final int index,
            final nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType vStringEnumeration)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive. With no entries only index 0 is accepted,
        // and any other index throws IndexOutOfBoundsException.
        this._stringEnumerationList.add(index, vStringEnumeration);
    }

    /**
     * Method clearStringEnumeration.
     */
    public void clearStringEnumeration() {
        // Leaves an empty list, not null, so the count becomes 0.
        this._stringEnumerationList.clear();
    }

    /**
     * Method enumerateStringEnumeration.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType
     * elements
     */
    public java.util.Enumeration enumerateStringEnumeration(
    ) {
        // Walks the live list, so changing it mid-walk throws ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._stringEnumerationList.iterator());
    }

    /**
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType getStringEnumeration(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._stringEnumerationList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is a raw ArrayList.
        return (nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType) _stringEnumerationList.get(index);
    }

    /**
     * Method getStringEnumeration.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType[] getStringEnumeration(
    ) {
        // The zero-length array fixes the element type, and toArray returns a new array of exact
        // size. The result is empty when there are no entries and never null. Its slots can be
        // changed without touching the list, but the elements are shared.
        final nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType[] array = new nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType[0];
        return (nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType[]) this._stringEnumerationList.toArray(array);
    }

    /**
     * Method getStringEnumerationCount.
     * 
     * @return the size of this collection
     */
    public int getStringEnumerationCount(
    ) {
        return this._stringEnumerationList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any broken rule gives false without the reason; call validate to get the
            // ValidationException.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeStringEnumeration.
     * 
     * @param vStringEnumeration
     * @return true if the object was removed from the collection.
     */
    public boolean removeStringEnumeration(
            final nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType vStringEnumeration) {
        // Removes only the first entry equal by equals. Returns false and leaves the list
        // unchanged when none matches.
        final boolean removed = _stringEnumerationList.remove(vStringEnumeration);
        return removed;
    }

    /**
     * 
     * @param index
     * @param vStringEnumeration
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStringEnumeration(
            final int index,
            final nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType vStringEnumeration)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._stringEnumerationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        this._stringEnumerationList.set(index, vStringEnumeration);
    }

    /**
     * 
     * 
     * @param vStringEnumerationArray
     */
    public void setStringEnumeration(
            final nl.ixvodex.fews.castor.WhatIfScenarioFiltersStringEnumerationComplexType[] vStringEnumerationArray) {
        //-- copy array
        _stringEnumerationList.clear();

        // The list is cleared before the array is read, so a null array leaves it empty and then
        // throws NullPointerException. The array is not kept, though its elements are shared.
        for (int i = 0; i < vStringEnumerationArray.length; i++) {
                this._stringEnumerationList.add(vStringEnumerationArray[i]);
        }
    }

    /**
     * Method unmarshalWhatIfScenarioFiltersEnumerationsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType
     */
    public static nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType unmarshalWhatIfScenarioFiltersEnumerationsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance built from the XML in reader. The cast holds because the target
        // class is passed in.
        return (nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenarioFiltersEnumerationsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator each call checks this object against its class descriptor's rules.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
