package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Castor binding for a notification with two independent lists, event code objects and event code
 * id strings, plus an optional enabled flag. Nothing here keeps the two lists in step with each
 * other.
 */
@SuppressWarnings("serial")
public class ForecasterNotesNotificationComplexType implements Serializable {
   //--------------------------/
   //- Class/Member Variables -/
   //--------------------------/

   private ArrayList _eventCodeList = new ArrayList();

   /**
    * Separate from _eventCodeList. No code in this class ties an id string to an
    * EventCodeComplexType entry.
    */
   private ArrayList _eventCodeIdList = new ArrayList();

   /**
    * Defaults to false. Read hasEnabled to tell an explicit false from a value that was never set.
    */
   private boolean _enabled;

   /**
    * keeps track of state for field: _enabled
    */
   private boolean _has_enabled;

   //----------------/
   //- Constructors -/
   //----------------/

   public ForecasterNotesNotificationComplexType() {
      super();
   }

   //-----------/
   //- Methods -/
   //-----------/

   /**
    * 
    * 
    * @param vEventCode
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addEventCode(final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode)
   throws java.lang.IndexOutOfBoundsException 
   {
      // Appends to the end. Null and duplicate entries are accepted.
      _eventCodeList.add(vEventCode);
   }

   /**
    * 
    * 
    * @param index
    * @param vEventCode
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addEventCode(final int index, final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode)
   throws java.lang.IndexOutOfBoundsException 
   {
      // An index equal to the size appends. A negative or larger index makes ArrayList throw
      // IndexOutOfBoundsException.
      _eventCodeList.add(index, vEventCode);
   }

   /**
    * 
    * 
    * @param vEventCodeId
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addEventCodeId(final java.lang.String vEventCodeId)
   throws java.lang.IndexOutOfBoundsException 
   {
      // Appends the id string. Null, empty and duplicate ids are all accepted.
      _eventCodeIdList.add(vEventCodeId);
   }

   /**
    * 
    * 
    * @param index
    * @param vEventCodeId
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addEventCodeId(final int index, final java.lang.String vEventCodeId)
   throws java.lang.IndexOutOfBoundsException 
   {
      // An index equal to the size appends. A negative or larger index makes ArrayList throw
      // IndexOutOfBoundsException.
      _eventCodeIdList.add(index, vEventCodeId);
   }

   /**
    * Method clearEventCode.
    */
   public void clearEventCode() 
   {
      _eventCodeList.clear();
   }

   /**
    * Method clearEventCodeId.
    */
   public void clearEventCodeId() 
   {
      _eventCodeIdList.clear();
   }

   /**
    * Method enumerateEventCode.
    * 
    * @return an Enumeration over all EventCodeComplexType elements
    */
   public java.util.Enumeration enumerateEventCode() 
   {
      // The enumeration is backed by the live list. Changing the list while enumerating makes the
      // iterator throw ConcurrentModificationException.
      return new org.exolab.castor.util.IteratorEnumeration(_eventCodeList.iterator());
   }

   /**
    * Method enumerateEventCodeId.
    * 
    * @return an Enumeration over all java.lang.String elements
    */
   public java.util.Enumeration enumerateEventCodeId() 
   {
      // The enumeration is backed by the live list, with the same ConcurrentModificationException
      // rule as enumerateEventCode.
      return new org.exolab.castor.util.IteratorEnumeration(_eventCodeIdList.iterator());
   }

   /**
    * Returns the value of field 'enabled'.
    * 
    * @return the value of field 'Enabled'.
    */
   public boolean getEnabled() 
   {
      // Returns false when the flag was never set, so check hasEnabled first.
      return this._enabled;
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the EventCodeComplexType at the given index
    */
   public nl.ixvodex.fews.castor.EventCodeComplexType getEventCode(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _eventCodeList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      // The cast holds while entries only arrive through the typed add and set methods.
      return (nl.ixvodex.fews.castor.EventCodeComplexType) _eventCodeList.get(index);
   }

   /**
    * Method getEventCode.Returns the contents of the collection in an
    * Array.
    * 
    * @return this collection as an Array
    */
   public nl.ixvodex.fews.castor.EventCodeComplexType[] getEventCode() 
   {
      // Builds a new array on each call. The list is not affected by changes to the array, but the
      // elements are shared.
      int size = _eventCodeList.size();
      nl.ixvodex.fews.castor.EventCodeComplexType[] mArray = new nl.ixvodex.fews.castor.EventCodeComplexType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (nl.ixvodex.fews.castor.EventCodeComplexType) _eventCodeList.get(index);
      }
      return mArray;
   }

   /**
    * Method getEventCodeCount.
    * 
    * @return the size of this collection
    */
   public int getEventCodeCount() 
   {
      return _eventCodeList.size();
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the java.lang.String at the given index
    */
   public java.lang.String getEventCodeId(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _eventCodeIdList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      // The cast holds while entries only arrive through the typed id methods.
      return (java.lang.String) _eventCodeIdList.get(index);
   }

   /**
    * Method getEventCodeId.Returns the contents of the collection in
    * an Array.
    * 
    * @return this collection as an Array
    */
   public java.lang.String[] getEventCodeId() 
   {
      // Builds a new String array on each call, so the caller may change it freely.
      int size = _eventCodeIdList.size();
      java.lang.String[] slEventCodeId = new java.lang.String[size];
      for (int index = 0; index < size; index++) {
         slEventCodeId[index] = (java.lang.String) _eventCodeIdList.get(index);
      }
      return slEventCodeId;
   }

   /**
    * Method getEventCodeIdCount.
    * 
    * @return the size of this collection
    */
   public int getEventCodeIdCount() 
   {
      return _eventCodeIdList.size();
   }

   /**
    * Method hasEnabled.
    * 
    * @return true if Enabled has been set
    */
   public boolean hasEnabled() 
   {
      // No method in this class resets this flag, so once setEnabled is called it stays true.
      return this._has_enabled;
   }

   /**
    * Method isValid.
    * 
    * @return true if this object is valid according to the schema
    */
   public boolean isValid() 
   {
      // Only ValidationException becomes false. Other exceptions propagate.
      try {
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
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    */
   public void marshal(final java.io.Writer out) 
   throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      org.exolab.castor.xml.Marshaller.marshal(this, out);
   }

   /**
    * Method marshal.
    * 
    * @param handler
    * @throws java.io.IOException if an IOException occurs during
    * marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    */
   public void marshal(final org.xml.sax.ContentHandler handler) 
   throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
   }

   /**
    * Method removeEventCode.
    * 
    * @param vEventCode
    * @return true if the object was removed from the collection.
    */
   public boolean removeEventCode(final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode)
   {
      // Removes only the first entry equal to the argument. Returns false when none matches.
      boolean removed = _eventCodeList.remove(vEventCode);
      return removed;
   }

   /**
    * Method removeEventCodeId.
    * 
    * @param vEventCodeId
    * @return true if the object was removed from the collection.
    */
   public boolean removeEventCodeId(final java.lang.String vEventCodeId)
   {
      // String equality is used, so any equal id string matches, not only the same instance. Only
      // the first match is removed.
      boolean removed = _eventCodeIdList.remove(vEventCodeId);
      return removed;
   }

   /**
    * Sets the value of field 'enabled'.
    * 
    * @param enabled the value of field 'enabled'.
    */
   public void setEnabled(final boolean enabled) 
   {
      this._enabled = enabled;
      // The flag is set even for false, so hasEnabled reports true after setEnabled(false).
      this._has_enabled = true;
   }

   /**
    * 
    * 
    * @param index
    * @param vEventCode
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setEventCode(final int index, final nl.ixvodex.fews.castor.EventCodeComplexType vEventCode)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _eventCodeList.size())) {
         throw new IndexOutOfBoundsException();
      }
      // Replaces the entry in place; the size is unchanged.
      _eventCodeList.set(index, vEventCode);
   }

   /**
    * 
    * 
    * @param vEventCodeArray
    */
   public void setEventCode(final nl.ixvodex.fews.castor.EventCodeComplexType[] vEventCodeArray) 
   {
      //-- copy array
      _eventCodeList.clear();
      
      // Clearing first makes the array replace the list. A null array throws NullPointerException
      // after the clear and leaves the list empty.
      for (int i = 0; i < vEventCodeArray.length; i++) {
            _eventCodeList.add(vEventCodeArray[i]);
      }
   }

   /**
    * 
    * 
    * @param index
    * @param vEventCodeId
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setEventCodeId(final int index, final java.lang.String vEventCodeId)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _eventCodeIdList.size())) {
         throw new IndexOutOfBoundsException();
      }
      // Replaces the entry in place; the size is unchanged.
      _eventCodeIdList.set(index, vEventCodeId);
   }

   /**
    * 
    * 
    * @param vEventCodeIdArray
    */
   public void setEventCodeId(final java.lang.String[] vEventCodeIdArray) 
   {
      //-- copy array
      _eventCodeIdList.clear();
      
      // Clearing first makes the array replace the list. A null array leaves the list empty when
      // length throws.
      for (int i = 0; i < vEventCodeIdArray.length; i++) {
            _eventCodeIdList.add(vEventCodeIdArray[i]);
      }
   }

   /**
    * Method unmarshalForecasterNotesNotificationComplexType.
    * 
    * @param reader
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    * @return the unmarshaled
    * ForecasterNotesNotificationComplexType
    */
   public static nl.ixvodex.fews.castor.ForecasterNotesNotificationComplexType unmarshalForecasterNotesNotificationComplexType(final java.io.Reader reader) 
   throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      // The cast holds because this class is passed as the unmarshal target.
      return (nl.ixvodex.fews.castor.ForecasterNotesNotificationComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecasterNotesNotificationComplexType.class, reader);
   }

   /**
    * Method validate.
    * 
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    */
   public void validate() 
   throws org.exolab.castor.xml.ValidationException 
   {
       org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
       validator.validate(this);
   }

}
