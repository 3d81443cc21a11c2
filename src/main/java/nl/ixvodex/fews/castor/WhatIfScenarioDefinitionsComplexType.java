package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Root holder of what-if scenario definitions. Its descriptor fixes version to "1.1" and requires
 * at least one whatifScenario, so a new instance is not valid until a scenario is added.
 */
public class WhatIfScenarioDefinitionsComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _version = "1.1";

    /**
     * Internal storage of list of 'whatifScenario' element.
     */
    private java.util.ArrayList _whatifScenarioList;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioDefinitionsComplexType() {
        super();
        // Sets the only value the descriptor's fixed-value check accepts. The field initializer
        // already holds the same value.
        setVersion("1.1");
        // The list is never null after construction, and every list method below relies on that.
        this._whatifScenarioList = new ArrayList<>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vWhatifScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatifScenario(
            final nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Null and duplicate entries are stored as given.
        this._whatifScenarioList.add(vWhatifScenario);
    }

    /**
     * 
     * @param index
     * @param vWhatifScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatifScenario(
            final int index,
            final nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive. With 2 entries, index 2 appends and index 3
        // throws IndexOutOfBoundsException; later entries shift up by one.
        this._whatifScenarioList.add(index, vWhatifScenario);
    }

    /**
     * Method clearWhatifScenario.
     */
    public void clearWhatifScenario() {
        this._whatifScenarioList.clear();
    }

    /**
     * Method enumerateWhatifScenario.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType
     * elements
     */
    public java.util.Enumeration enumerateWhatifScenario(
    ) {
        // The enumeration walks the live list, so changing the list mid-walk makes the iterator
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._whatifScenarioList.iterator());
    }

    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion(
    ) {
        return this._version;
    }

    /**
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType getWhatifScenario(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._whatifScenarioList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is a raw ArrayList.
        return (nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType) _whatifScenarioList.get(index);
    }

    /**
     * Method getWhatifScenario.Returns the contents of the
     * collection in an Array.  <p>Note:  Just in case the
     * collection contents are changing in another thread, we pass
     * a 0-length Array of the correct type into the API call. 
     * This way we <i>know</i> that the Array returned is of
     * exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType[] getWhatifScenario(
    ) {
        // The zero-length array only fixes the element type. toArray allocates a new array of
        // exact size, so an empty list yields an empty array, never null.
        final nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType[] array = new nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType[0];
        return (nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType[]) this._whatifScenarioList.toArray(array);
    }

    /**
     * Method getWhatifScenarioCount.
     * 
     * @return the size of this collection
     */
    public int getWhatifScenarioCount(
    ) {
        return this._whatifScenarioList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any broken schema rule yields false without the reason; call validate directly to
            // get the ValidationException.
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
     * Method removeWhatifScenario.
     * 
     * @param vWhatifScenario
     * @return true if the object was removed from the collection.
     */
    public boolean removeWhatifScenario(
            final nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType vWhatifScenario) {
        // Removes only the first entry equal to the argument by equals. Returns false and leaves
        // the list unchanged when none matches.
        final boolean removed = _whatifScenarioList.remove(vWhatifScenario);
        return removed;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        // Any string is stored, but validation accepts only "1.1".
        this._version = version;
    }

    /**
     * 
     * @param index
     * @param vWhatifScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWhatifScenario(
            final int index,
            final nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._whatifScenarioList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the list size does not change.
        this._whatifScenarioList.set(index, vWhatifScenario);
    }

    /**
     * 
     * 
     * @param vWhatifScenarioArray
     */
    public void setWhatifScenario(
            final nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType[] vWhatifScenarioArray) {
        //-- copy array
        _whatifScenarioList.clear();

        // The list is cleared before the array is read, so a null array empties it and then throws
        // NullPointerException. The array itself is not kept, though its elements are shared with
        // the list.
        for (int i = 0; i < vWhatifScenarioArray.length; i++) {
                this._whatifScenarioList.add(vWhatifScenarioArray[i]);
        }
    }

    /**
     * Method unmarshalWhatIfScenarioDefinitionsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WhatIfScenarioDefinitionsComplexType
     */
    public static nl.ixvodex.fews.castor.WhatIfScenarioDefinitionsComplexType unmarshalWhatIfScenarioDefinitionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance built from the XML in reader. The cast holds because the target
        // class is passed in.
        return (nl.ixvodex.fews.castor.WhatIfScenarioDefinitionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenarioDefinitionsComplexType.class, reader);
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
        // A new Validator per call checks this object against its descriptor's rules, including
        // the fixed version and the minimum of one scenario.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
