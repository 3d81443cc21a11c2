package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class WhatIfScenariosDescriptorsComplexType.
 */
public class WhatIfScenariosDescriptorsComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

      /**
       * Field _version
        */
      private java.lang.String _version = "1.1";

      /**
       * Elements are WhatIfScenariosDescriptorComplexType. Only the typed methods below write to
       * this private list, so the casts on read hold.
       */
      private java.util.ArrayList _whatIfScenariosDescriptorList;


        //----------------/
       //- Constructors -/
      //----------------/

      public WhatIfScenariosDescriptorsComplexType() { 
          super();
          // This repeats the field initializer's "1.1" through the setter. An override of
          // setVersion in a subclass would therefore be called from this constructor. Without a
          // later setVersion, the version stays "1.1".
          setVersion("1.1");
          // The list is created up front so that counts, enumeration and array copies work on a
          // fresh instance and report it as empty.
          _whatIfScenariosDescriptorList = new ArrayList();
      }


        //-----------/
       //- Methods -/
      //-----------/

    /**
     * 
     * 
     * @param vWhatIfScenariosDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatIfScenariosDescriptor(
            final WhatIfScenariosDescriptorComplexType vWhatIfScenariosDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        _whatIfScenariosDescriptorList.add(vWhatIfScenariosDescriptor);
    }

    /**
     * 
     * 
     * @param vWhatIfScenariosDescriptor
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addWhatIfScenariosDescriptor(
            final int index,
            final WhatIfScenariosDescriptorComplexType vWhatIfScenariosDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // Accepted indexes run from 0 to the current count, where the count appends. Outside that
        // range ArrayList throws IndexOutOfBoundsException and nothing is inserted.
        _whatIfScenariosDescriptorList.add(index, vWhatIfScenariosDescriptor);
    }

    /**
     * Method clearWhatIfScenariosDescriptor.
     */
    public void clearWhatIfScenariosDescriptor(
    ) {
        _whatIfScenariosDescriptorList.clear();
    }

    /**
     * Method enumerateWhatIfScenariosDescriptor.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.WhatIfScenariosDescriptorComplexType
     * elements
     */
    public java.util.Enumeration enumerateWhatIfScenariosDescriptor(
    ) {
        // The enumeration is not a snapshot. Adding or removing descriptors while it is open makes
        // the underlying ArrayList iterator fail.
        return new org.exolab.castor.util.IteratorEnumeration(_whatIfScenariosDescriptorList.iterator());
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
     * @return WhatIfScenariosDescriptorComplexType
     */
    public WhatIfScenariosDescriptorComplexType getWhatIfScenariosDescriptor(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _whatIfScenariosDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // A null stored through add or set is returned as null.
        return (WhatIfScenariosDescriptorComplexType) _whatIfScenariosDescriptorList.get(index);
    }

    /**
     * Method getWhatIfScenariosDescriptor.Returns the contents of
     * the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public WhatIfScenariosDescriptorComplexType[] getWhatIfScenariosDescriptor(
    ) {
        // Returns a new array in list order on every call. Replacing its entries leaves the list
        // alone, and an empty list gives length 0.
        final WhatIfScenariosDescriptorComplexType[] mArray = new WhatIfScenariosDescriptorComplexType[_whatIfScenariosDescriptorList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (WhatIfScenariosDescriptorComplexType) _whatIfScenariosDescriptorList.get(index);
        }
        return mArray;
    }

    /**
     * Method getWhatIfScenariosDescriptorCount.
     * 
     * @return the size of this collection
     */
    public int getWhatIfScenariosDescriptorCount(
    ) {
        return _whatIfScenariosDescriptorList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only the outcome is kept; the ValidationException is discarded.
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
     * @param vWhatIfScenariosDescriptor
     * @return true if the object was removed from the collection.
     */
    public boolean removeWhatIfScenariosDescriptor(
            final WhatIfScenariosDescriptorComplexType vWhatIfScenariosDescriptor) {
        // ArrayList.remove uses equals and stops at the first match, so duplicates need one call
        // each.
        boolean removed = _whatIfScenariosDescriptorList.remove(vWhatIfScenariosDescriptor);
        return removed;
    }

    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(
            final java.lang.String version) {
        // Not checked; null replaces the "1.1" default as well.
        this._version = version;
    }

    /**
     * 
     * 
     * @param index
     * @param vWhatIfScenariosDescriptor
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setWhatIfScenariosDescriptor(
            final int index,
            final WhatIfScenariosDescriptorComplexType vWhatIfScenariosDescriptor)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _whatIfScenariosDescriptorList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replacing keeps the count and the positions of the other descriptors.
        _whatIfScenariosDescriptorList.set(index, vWhatIfScenariosDescriptor);
    }

    /**
     * 
     * 
     * @param whatIfScenariosDescriptorArray
     */
    public void setWhatIfScenariosDescriptor(
            final WhatIfScenariosDescriptorComplexType[] whatIfScenariosDescriptorArray) {
        //-- copy array
        _whatIfScenariosDescriptorList.clear();
        for (int i = 0; i < whatIfScenariosDescriptorArray.length; i++) {
            // The list was emptied just before this loop, so a null argument throws
            // NullPointerException after the old descriptors are already gone. The array's order
            // becomes the list order.
            _whatIfScenariosDescriptorList.add(whatIfScenariosDescriptorArray[i]);
        }
    }

    /**
     * Method unmarshalWhatIfScenariosDescriptorsComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.WhatIfScenariosDescriptorsComplexType
     */
    public static nl.ixvodex.fews.castor.WhatIfScenariosDescriptorsComplexType unmarshalWhatIfScenariosDescriptorsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The reader's content decides the result; malformed input raises MarshalException and
        // invalid content raises ValidationException.
        return (nl.ixvodex.fews.castor.WhatIfScenariosDescriptorsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenariosDescriptorsComplexType.class, reader);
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
