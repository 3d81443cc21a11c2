package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * The extents of a map with their coordinate reference system: one default extent plus any number
 * of extras. Castor binds it to XML through the get/set pairs below.
 */
public class GeoMapExtentsComplexType implements java.io.Serializable 
{      //--------------------------/
      //- Class/Member Variables -/
      //--------------------------/

      /**
       * The coordinate reference system of the map.
       * 
       */
      private java.lang.String _geoDatum;

      /**
       * Null until setDefaultExtent is called.
       */
      private nl.ixvodex.fews.castor.GeoMapExtentComplexType _defaultExtent;

      /**
       * The list is raw and kept in insertion order, which is also the written order. The
       * constructor creates it and it is never null.
       */
      private java.util.ArrayList _extraExtentList;


      //----------------/
      //- Constructors -/
      //----------------/

      public GeoMapExtentsComplexType() {
          super();
          // The list is made here so that count and array getters give 0 or empty on a new object.
          _extraExtentList = new ArrayList();
      } //-- nl.ixvodex.fews.castor.GeoMapExtentsComplexType()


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
          // The index may equal the count to append. Any other index outside the list makes
          // ArrayList throw IndexOutOfBoundsException.
          _extraExtentList.add(index, vExtraExtent);
      } //-- void addExtraExtent(int, nl.ixvodex.fews.castor.GeoMapExtentComplexType) 

      /**
       * Method clearExtraExtent
       * 
       */
      public void clearExtraExtent()
      {
          // Only the extra extents are removed; the default extent and geoDatum stay.
          _extraExtentList.clear();
      } //-- void clearExtraExtent() 

      /**
       * Method enumerateExtraExtent
       * 
       */
      public java.util.Enumeration enumerateExtraExtent()
      {
          // Backed by a live iterator; changing the list while enumerating throws
          // ConcurrentModificationException.
          return new IteratorEnumeration( _extraExtentList.iterator() );
      } //-- java.util.Enumeration enumerateExtraExtent() 

      /**
       * Returns the value of field 'defaultExtent'.
       * 
       * @return the value of field 'DefaultExtent'.
       */
      public nl.ixvodex.fews.castor.GeoMapExtentComplexType getDefaultExtent()
      {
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
          // A new array per call shares its extent objects with the list, so editing one changes
          // this object. An empty list gives a zero-length array.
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
       * Returns the value of field 'geoDatum'. The field 'geoDatum'
       * has the following description: The coordinate reference
       * system of the map.
       * 
       * @return the value of field 'GeoDatum'.
       */
      public java.lang.String getGeoDatum()
      {
          // Null until set. The text is not parsed here and not applied to the extents.
          return this._geoDatum;
      } //-- java.lang.String getGeoDatum() 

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
              // The ValidationException is swallowed; call validate to learn the cause.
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
          // Writes through the static Marshaller, including the default and extra extents.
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
          // Uses equals and removes only the first match. Returns false when the extent is not
          // present.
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
          // This replaces in place and does not insert; the count is unchanged.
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
          // The list is cleared before the array is read, so a null array leaves it empty and then
          // throws NullPointerException. Only references are copied.
          for (int i = 0; i < extraExtentArray.length; i++) {
              _extraExtentList.add(extraExtentArray[i]);
          }
      } //-- void setExtraExtent(nl.ixvodex.fews.castor.GeoMapExtentComplexType[]) 

      /**
       * Sets the value of field 'geoDatum'. The field 'geoDatum' has
       * the following description: The coordinate reference system
       * of the map.
       * 
       * @param geoDatum the value of field 'geoDatum'.
       */
      public void setGeoDatum(java.lang.String geoDatum)
      {
          // Stored as given, with no check of the reference system name.
          this._geoDatum = geoDatum;
      } //-- void setGeoDatum(java.lang.String) 

      /**
       * Method unmarshalGeoMapExtentsComplexType
       * 
       * @param reader
       * @return the unmarshaled object
       * nl.ixvodex.fews.castor.GeoMapExtentsComplexType
       */
      public static nl.ixvodex.fews.castor.GeoMapExtentsComplexType unmarshalGeoMapExtentsComplexType(java.io.Reader reader)
          throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
      {
          // The class literal decides what the Unmarshaller builds, so the cast on the result
          // holds.
          return (nl.ixvodex.fews.castor.GeoMapExtentsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeoMapExtentsComplexType.class, reader);
      } //-- nl.ixvodex.fews.castor.GeoMapExtentsComplexType unmarshalGeoMapExtentsComplexType(java.io.Reader) 

      /**
       * Method validate
       * 
       */
      public void validate()
          throws org.exolab.castor.xml.ValidationException
      {
          // A new Validator per call checks this object and its extents against their descriptor
          // rules.
          Validator validator = new Validator();
          validator.validate(this);
      } //-- void validate() 

}
