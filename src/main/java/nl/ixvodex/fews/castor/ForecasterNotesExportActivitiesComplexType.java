package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds an ordered list of forecaster notes export activities for Castor XML binding. The list is
 * raw, so element types are enforced only by the typed methods below.
 */
@SuppressWarnings("serial")
public class ForecasterNotesExportActivitiesComplexType implements Serializable {
   //--------------------------/
   //- Class/Member Variables -/
   //--------------------------/

   private ArrayList _forecasterNotesExportActivityList = new ArrayList();

   //----------------/
   //- Constructors -/
   //----------------/

   public ForecasterNotesExportActivitiesComplexType() {
      super();
   }

   //-----------/
   //- Methods -/
   //-----------/

   /**
    * 
    * 
    * @param vForecasterNotesExportActivity
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addForecasterNotesExportActivity(final nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType vForecasterNotesExportActivity)
   throws java.lang.IndexOutOfBoundsException 
   {
      // Appends to the end. Null and duplicate entries are accepted, as ArrayList allows both.
      _forecasterNotesExportActivityList.add(vForecasterNotesExportActivity);
   }

   /**
    * 
    * 
    * @param index
    * @param vForecasterNotesExportActivity
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void addForecasterNotesExportActivity(final int index,
      final nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType vForecasterNotesExportActivity)
   throws java.lang.IndexOutOfBoundsException 
   {
      // ArrayList.add accepts index equal to the size, which appends. It throws
      // IndexOutOfBoundsException for a negative or larger index.
      _forecasterNotesExportActivityList.add(index, vForecasterNotesExportActivity);
   }

   /**
    * Method clearForecasterNotesExportActivity.
    */
   public void clearForecasterNotesExportActivity() 
   {
      _forecasterNotesExportActivityList.clear();
   }

   /**
    * Method enumerateForecasterNotesExportActivity.
    * 
    * @return an Enumeration over all
    * ForecasterNotesExportActivityComplexType elements
    */
   public java.util.Enumeration enumerateForecasterNotesExportActivity() 
   {
      // The enumeration walks the live list. Adding or removing entries while it is in use makes
      // the underlying iterator throw ConcurrentModificationException.
      return new org.exolab.castor.util.IteratorEnumeration(_forecasterNotesExportActivityList.iterator());
   }

   /**
    * 
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    * @return the value of the
    * ForecasterNotesExportActivityComplexType at the given index
    */
   public nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType getForecasterNotesExportActivity(final int index)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _forecasterNotesExportActivityList.size())) {
         throw new IndexOutOfBoundsException();
      }
      
      // The cast holds as long as entries only arrive through the typed add and set methods.
      return (nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType) _forecasterNotesExportActivityList.get(index);
   }

   /**
    * Method getForecasterNotesExportActivity.Returns the contents of
    * the collection in an Array.
    * 
    * @return this collection as an Array
    */
   public nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType[] getForecasterNotesExportActivity() 
   {
      // Builds a new array on each call, so changing the array does not change the list. The
      // elements themselves are shared, not copied.
      int size = _forecasterNotesExportActivityList.size();
      nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType[] mArray = new nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType) _forecasterNotesExportActivityList.get(index);
      }
      return mArray;
   }

   /**
    * Method getForecasterNotesExportActivityCount.
    * 
    * @return the size of this collection
    */
   public int getForecasterNotesExportActivityCount() 
   {
      return _forecasterNotesExportActivityList.size();
   }

   /**
    * Method isValid.
    * 
    * @return true if this object is valid according to the schema
    */
   public boolean isValid() 
   {
      // Only ValidationException is turned into false. Any other exception thrown by validate
      // propagates to the caller.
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
    * Method removeForecasterNotesExportActivity.
    * 
    * @param vForecasterNotesExportActivity
    * @return true if the object was removed from the collection.
    */
   public boolean removeForecasterNotesExportActivity(final nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType vForecasterNotesExportActivity)
   {
      // ArrayList.remove(Object) compares with equals and removes only the first match. It returns
      // false and changes nothing when there is no match.
      boolean removed = _forecasterNotesExportActivityList.remove(vForecasterNotesExportActivity);
      return removed;
   }

   /**
    * 
    * 
    * @param index
    * @param vForecasterNotesExportActivity
    * @throws java.lang.IndexOutOfBoundsException if the index given is
    * outside the bounds of the collection
    */
   public void setForecasterNotesExportActivity(final int index,
      final nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType vForecasterNotesExportActivity)
   throws java.lang.IndexOutOfBoundsException 
   {
      // check bounds for index
      if ((index < 0) || (index > _forecasterNotesExportActivityList.size())) {
         throw new IndexOutOfBoundsException();
      }
      // Replaces the entry in place; the size of the list is unchanged.
      _forecasterNotesExportActivityList.set(index, vForecasterNotesExportActivity);
   }

   /**
    * 
    * 
    * @param vForecasterNotesExportActivityArray
    */
   public void setForecasterNotesExportActivity(final nl.ixvodex.fews.castor.ForecasterNotesExportActivityComplexType[] vForecasterNotesExportActivityArray) 
   {
      //-- copy array
      _forecasterNotesExportActivityList.clear();
      
      // The list is cleared before copying, so the array replaces the list rather than extending
      // it. A null array throws NullPointerException here, after the clear, leaving the list
      // empty.
      for (int i = 0; i < vForecasterNotesExportActivityArray.length; i++) {
            _forecasterNotesExportActivityList.add(vForecasterNotesExportActivityArray[i]);
      }
   }

   /**
    * Method unmarshalForecasterNotesExportActivitiesComplexType.
    * 
    * @param reader
    * @throws org.exolab.castor.xml.MarshalException if object is null
    * or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this object
    * is an invalid instance according to the schema
    * @return the unmarshaled
    * ForecasterNotesExportActivitiesComplexType
    */
   public static nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType unmarshalForecasterNotesExportActivitiesComplexType(final java.io.Reader reader) 
   throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException 
   {
      // The cast holds because Unmarshaller is given this class as the target type.
      return (nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ForecasterNotesExportActivitiesComplexType.class, reader);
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
       // A fresh Validator is made on each call, so validate keeps no state between calls.
       org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
       validator.validate(this);
   }

}
