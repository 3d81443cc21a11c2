/*
 * Keeps an ordered, growable list of TimeThresholdComplexType entries and binds it to XML through
 * Castor. Entries can be appended, inserted, replaced or removed, and read back by index, as an
 * array or as an enumeration. marshal writes the object with Castor's Marshaller, the static
 * unmarshal method builds one from a reader, and validate checks it with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class DefaultTimeThresholdComplexType implements java.io.Serializable {


   /**
    * A raw list that only ever holds TimeThresholdComplexType values, so reads cast them;
    * duplicates and null entries are accepted.
    */
   private java.util.ArrayList _timeThresholdList;


   public DefaultTimeThresholdComplexType() {
      super();
      // Starts empty, so a new object has a count of 0 and getTimeThreshold() returns an empty
      // array.
      this._timeThresholdList = new ArrayList<TimeThresholdComplexType>();

   }


   public void addTimeThreshold(TimeThresholdComplexType vTimeThreshold)
         throws java.lang.IndexOutOfBoundsException {
      this._timeThresholdList.add(vTimeThreshold);
   }


   public void addTimeThreshold(int index, TimeThresholdComplexType vTimeThreshold)
         throws java.lang.IndexOutOfBoundsException {
      // ArrayList.add accepts an index from 0 to size: with 3 entries, index 3 appends and index 4
      // throws IndexOutOfBoundsException.
      this._timeThresholdList.add(index, vTimeThreshold);
   }


   public void clearTimeThreshold() {
      this._timeThresholdList.clear();
   }


   public java.util.Enumeration enumerateTimeThreshold() {
      // Wraps the live iterator, so changing the list while enumerating makes the next step throw
      // ConcurrentModificationException.
      return new org.exolab.castor.util.IteratorEnumeration(this._timeThresholdList.iterator());
   }


   public TimeThresholdComplexType getTimeThreshold(int index)
         throws java.lang.IndexOutOfBoundsException {
      //-- check bounds for index
      if (index < 0 || index > this._timeThresholdList.size()) {
         throw new IndexOutOfBoundsException();
      }

      // The cast is needed because the field is a raw ArrayList.
      return (TimeThresholdComplexType) _timeThresholdList.get(index);
   }


   public TimeThresholdComplexType[] getTimeThreshold() {
      int size = this._timeThresholdList.size();
      // The array is new but holds the same entry objects, so replacing array slots leaves the
      // list alone while changes to an entry show in both.
      TimeThresholdComplexType[] mArray = new TimeThresholdComplexType[size];

      for (int index = 0; index < size; index++) {
         mArray[index] = (TimeThresholdComplexType) this._timeThresholdList.get(index);
      }

      return mArray;
   }


   public int getTimeThresholdCount() {
      return this._timeThresholdList.size();
   }


   public boolean isValid() {
      // Only a ValidationException turns into false; any other exception from validate still
      // propagates.
      try {
         validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
         return false;
      }
      return true;
   }


   public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, out);
   }


   public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, handler);
   }


   public boolean removeTimeThreshold(TimeThresholdComplexType vTimeThreshold) {
      // Removes the first entry equal to the argument and returns false when there is none.
      return this._timeThresholdList.remove(vTimeThreshold);
   }


   public void setTimeThreshold(int index, TimeThresholdComplexType vTimeThreshold)
         throws java.lang.IndexOutOfBoundsException {
      //-- check bounds for index
      if (index < 0 || index > this._timeThresholdList.size()) {
         throw new IndexOutOfBoundsException();
      }
      this._timeThresholdList.set(index, vTimeThreshold);
   }


   public void setTimeThreshold(TimeThresholdComplexType[] vTimeThresholdArray) {
      //-- copy array
      _timeThresholdList.clear();

      for (int index = 0; index < vTimeThresholdArray.length; index++) {
         this._timeThresholdList.add(vTimeThresholdArray[index]);
      }
   }


   public static DefaultTimeThresholdComplexType unmarshalDefaultTimeThresholdComplexType(java.io.Reader reader)
         throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor's unmarshal returns Object, so the result is cast to this type.
      return (DefaultTimeThresholdComplexType) Unmarshaller.unmarshal(DefaultTimeThresholdComplexType.class, reader);
   }


   public void validate()
         throws org.exolab.castor.xml.ValidationException {
      // A fresh Validator on each call checks this object against the rules Castor holds for its
      // class.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
   }

}
