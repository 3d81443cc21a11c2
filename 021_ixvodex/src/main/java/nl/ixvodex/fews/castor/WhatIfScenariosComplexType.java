package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class WhatIfScenariosComplexType.
 */
public class WhatIfScenariosComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

      /**
       * Field _version
        */
      private java.lang.String _version = "1.1";

      /**
       * Holds WhatIfScenarioComplexType elements. The list is private and every write in this
       * class takes that type, which is what the casts in the getters rely on.
       */
      private java.util.ArrayList _whatifScenarioList;


        //----------------/
       //- Constructors -/
      //----------------/

      public WhatIfScenariosComplexType() { 
          super();
          // The field initializer has already set "1.1". This call sets it again through the
          // setter, so a subclass overriding setVersion would run during construction. A new
          // instance reports "1.1" until the version is changed.
          setVersion("1.1");
          // A new instance therefore has an empty, non-null list and a count of 0.
          _whatifScenarioList = new ArrayList();
      }


        //-----------/
       //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vWhatifScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatifScenario(
            final WhatIfScenarioComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        _whatifScenarioList.add(vWhatifScenario);
    }

    /**
     * 
     * 
     * @param vWhatifScenario
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatifScenario(
            final int index,
            final WhatIfScenarioComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList takes an index from 0 to the current count inclusive and shifts later
        // scenarios up by one. Any other index throws without changing the list.
        _whatifScenarioList.add(index, vWhatifScenario);
    }

    /**
     * Method clearWhatifScenario.
     */
    public void clearWhatifScenario(
    ) {
        _whatifScenarioList.clear();
    }

    /**
     * Method enumerateWhatifScenario.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WhatIfScenarioComplexType elements
     */
    public java.util.Enumeration enumerateWhatifScenario(
    ) {
        // This is backed by the live list, and modifying the list while enumerating makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_whatifScenarioList.iterator());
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
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return nl.ixvodex.fews.castor.WhatIfScenarioComplexType
     */
    public WhatIfScenarioComplexType getWhatifScenario(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _whatifScenarioList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (WhatIfScenarioComplexType) _whatifScenarioList.get(index);
    }

    /**
     * Method getWhatifScenario.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public WhatIfScenarioComplexType[] getWhatifScenario(
    ) {
        // Each call copies the list into a new array. Edits to the array do not affect the list,
        // but the scenario objects are shared.
        final WhatIfScenarioComplexType[] mArray = new WhatIfScenarioComplexType[_whatifScenarioList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (WhatIfScenarioComplexType) _whatifScenarioList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWhatifScenarioCount.
     * 
     * @return the size of this collection
     */
    public int getWhatifScenarioCount(
    ) {
        return _whatifScenarioList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // A validation failure becomes false and its message is lost; call validate() to see
            // why.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vWhatifScenario
     * @return true if the object was removed from the collection.
     */
    public boolean removeWhatifScenario(
            final WhatIfScenarioComplexType vWhatifScenario) {
        // Matches by equals and removes only the first equal scenario.
        boolean removed = _whatifScenarioList.remove(vWhatifScenario);
        return removed;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        // Any string, null included, replaces the "1.1" default without a check.
        this._version = version;
    }

    /**
     * 
     * 
     * @param index
     * @param vWhatifScenario
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWhatifScenario(
            final int index,
            final WhatIfScenarioComplexType vWhatifScenario)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _whatifScenarioList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _whatifScenarioList.set(index, vWhatifScenario);
    }

    /**
     * 
     * 
     * @param whatifScenarioArray
     */
    public void setWhatifScenario(
            final WhatIfScenarioComplexType[] whatifScenarioArray) {
        //-- copy array
        _whatifScenarioList.clear();
        // Clearing happens before the loop, so a null array throws NullPointerException after the
        // list is already empty. Only references are copied.
        for (int i = 0; i < whatifScenarioArray.length; i++) {
            _whatifScenarioList.add(whatifScenarioArray[i]);
        }
    }

    /**
     * Method unmarshalWhatIfScenariosComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WhatIfScenariosComplexType
     */
    public static nl.ixvodex.fews.castor.WhatIfScenariosComplexType unmarshalWhatIfScenariosComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.WhatIfScenariosComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenariosComplexType.class, reader);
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
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
