package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * One default extent plus any number of extra extents, bound to XML by Castor through the get/set
 * pairs below.
 */
public class GeoMapComplexTypeChoiceSequence implements java.io.Serializable 
{      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

      private nl.ixvodex.fews.castor.GeoMapExtentComplexType _defaultExtent;

      /**
       * The list is raw and kept in insertion order, which is also the written order. The
       * constructor creates it and it is never null.
       */
      private java.util.ArrayList _extraExtentList;


      //----------------/
      //- Constructors -/
      //----------------/

      public GeoMapComplexTypeChoiceSequence() {
          super();
          // The list is created here so that count and array getters on a fresh object return 0 or
          // empty.
          _extraExtentList = new ArrayList();
      } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence()


      //-----------/
      //- Methods -/
      //-----------/

      /**
       * 
       * 
       * @param vExtraExtent
       */
      public void addExtraExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType vExtraExtent)
          throws java.lang.IndexOutOfBoundsException
      {
          // There is no null check. A null extent is stored and counted.
          _extraExtentList.add(vExtraExtent);
      } //-- void addExtraExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType) 

      /**
       * 
       * 
       * @param index
       * @param vExtraExtent
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       */
      public void addExtraExtent(int index, nl.ixvodex.fews.castor.GeoMapExtentComplexType vExtraExtent)
          throws java.lang.IndexOutOfBoundsException
      {
          // The index may equal the count to append. Beyond that ArrayList throws
          // IndexOutOfBoundsException.
          _extraExtentList.add(index, vExtraExtent);
      } //-- void addExtraExtent(int, nl.ixvodex.fews.castor.GeoMapExtentComplexType) 

      /**
       * Method clearExtraExtent
       * 
       */
      public void clearExtraExtent()
      {
          _extraExtentList.clear();
      } //-- void clearExtraExtent() 

      /**
       * Method enumerateExtraExtent
       * 
       */
      public java.util.Enumeration enumerateExtraExtent()
      {
          // The enumeration is backed by a live iterator; changing the list while walking it
          // throws ConcurrentModificationException.
          return new IteratorEnumeration( _extraExtentList.iterator() );
      } //-- java.util.Enumeration enumerateExtraExtent() 

      /**
       * Returns the value of field 'defaultExtent'.
       * 
       * @return the value of field 'DefaultExtent'.
       */
      public nl.ixvodex.fews.castor.GeoMapExtentComplexType getDefaultExtent()
      {
          // Null until setDefaultExtent is called.
          return this._defaultExtent;
      } //-- nl.ixvodex.fews.castor.GeoMapExtentComplexType getDefaultExtent() 

      /**
       * 
       * 
       * @param index
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       * @return the value of the ExtraExtent at the given index
       */
      public nl.ixvodex.fews.castor.GeoMapExtentComplexType getExtraExtent(int index)
          throws java.lang.IndexOutOfBoundsException
      {
          //-- check bounds for index
          if ((index < 0) || (index > _extraExtentList.size())) {
              throw new IndexOutOfBoundsException();
          }
          
          return (nl.ixvodex.fews.castor.GeoMapExtentComplexType) _extraExtentList.get(index);
      } //-- nl.ixvodex.fews.castor.GeoMapExtentComplexType getExtraExtent(int) 

      /**
       * Method getExtraExtent
       * 
       * 
       * 
       * @return this collection as an Array
       */
      public nl.ixvodex.fews.castor.GeoMapExtentComplexType[] getExtraExtent()
      {
          int size = _extraExtentList.size();
          // A new array is made per call with the same extent objects, so editing an extent
          // changes this sequence. An empty list gives a zero-length array.
          nl.ixvodex.fews.castor.GeoMapExtentComplexType[] mArray = new nl.ixvodex.fews.castor.GeoMapExtentComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (nl.ixvodex.fews.castor.GeoMapExtentComplexType) _extraExtentList.get(index);
          }
          return mArray;
      } //-- nl.ixvodex.fews.castor.GeoMapExtentComplexType[] getExtraExtent() 

      /**
       * Method getExtraExtentCount
       * 
       * 
       * 
       * @return the size of this collection
       */
      public int getExtraExtentCount()
      {
          return this._extraExtentList.size();
      } //-- int getExtraExtentCount() 

      /**
       * Method isValid
       * 
       * 
       * 
       * @return true if this object is valid according to the schema
       */
      public boolean isValid()
      {
          try {
              // The reason for failure is dropped; call validate to get the ValidationException.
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
      public void marshal(java.io.Writer out)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          Marshaller.marshal(this, out);
      } //-- void marshal(java.io.Writer) 

      /**
       * Method marshal
       * 
       * 
       * 
       * @param handler
       */
      public void marshal(org.xml.sax.ContentHandler handler)
          throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          Marshaller.marshal(this, handler);
      } //-- void marshal(org.xml.sax.ContentHandler) 

      /**
       * Method removeExtraExtent
       * 
       * @param vExtraExtent
       * @return true if the object was removed from the collection.
       */
      public boolean removeExtraExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType vExtraExtent)
      {
          // Matching uses equals, and only the first match is removed. Returns false if nothing
          // matched.
          boolean removed = _extraExtentList.remove(vExtraExtent);
          return removed;
      } //-- boolean removeExtraExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType) 

      /**
       * Sets the value of field 'defaultExtent'.
       * 
       * @param defaultExtent the value of field 'defaultExtent'.
       */
      public void setDefaultExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType defaultExtent)
      {
          this._defaultExtent = defaultExtent;
      } //-- void setDefaultExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType) 

      /**
       * 
       * 
       * @param index
       * @param vExtraExtent
       * @throws java.lang.IndexOutOfBoundsException if the index
       * given is outside the bounds of the collection
       */
      public void setExtraExtent(int index, nl.ixvodex.fews.castor.GeoMapExtentComplexType vExtraExtent)
          throws java.lang.IndexOutOfBoundsException
      {
          //-- check bounds for index
          if ((index < 0) || (index > _extraExtentList.size())) {
              throw new IndexOutOfBoundsException();
          }
          // This replaces in place; the count stays the same.
          _extraExtentList.set(index, vExtraExtent);
      } //-- void setExtraExtent(int, nl.ixvodex.fews.castor.GeoMapExtentComplexType) 

      /**
       * 
       * 
       * @param extraExtentArray
       */
      public void setExtraExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType[] extraExtentArray)
      {
          //-- copy array
          _extraExtentList.clear();
          // The list is cleared first, so a null array leaves it empty and then throws
          // NullPointerException. Only references are copied.
          for (int i = 0; i < extraExtentArray.length; i++) {
              _extraExtentList.add(extraExtentArray[i]);
          }
      } //-- void setExtraExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType[]) 

      /**
       * Method unmarshalGeoMapComplexTypeChoiceSequence
       * 
       * @param reader
       * @return the unmarshaled object
       * nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence
       */
      public static nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence unmarshalGeoMapComplexTypeChoiceSequence(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          // The class literal fixes the type the Unmarshaller builds, so the cast holds.
          return (nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence.class, reader);
      } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence unmarshalGeoMapComplexTypeChoiceSequence(java.io.Reader) 

      /**
       * Method validate
       * 
       */
      public void validate()
          throws org.exolab.castor.xml.ValidationException
      {
          // Checks against the rules Castor holds for this class, using a new Validator each time.
          Validator validator = new Validator();
          validator.validate(this);
      } //-- void validate() 

}
