/*
 * Holds one monthly time step definition for Castor XML binding: an id, a label, a time zone, and
 * an ordered list of day-of-month entries. Entries are added, replaced, removed or read through
 * the list accessors, and the single-entry add methods stop at six. marshal, unmarshal and
 * validate hand the whole object to Castor, which reaches its state through these accessors.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class MonthlyTimeStepComplexType implements Serializable {
   /**
    * Untyped list: the typed add and set methods are what keep it homogeneous, and the getters
    * cast each element back.
    */
   private ArrayList _dayList = new ArrayList();
   private String _id;
   private String _label;
   private String _timeZone;

   public void addDay(DayOfMonthWithAggregationPeriodComplexType day) throws IndexOutOfBoundsException {
      // The cap is checked before adding, so with six entries already present a seventh call
      // throws and the list stays at six.
      if(this._dayList.size() >= 6) {
         throw new IndexOutOfBoundsException();
      } else {
         this._dayList.add(day);
      }
   }

   /**
    * The six-entry cap is checked first. ArrayList.add then rejects an index below 0 or above the
    * size and shifts later entries one place right; for example, inserting at 0 into [a,b] gives
    * [new,a,b].
    */
   public void addDay(int index, DayOfMonthWithAggregationPeriodComplexType day) throws IndexOutOfBoundsException {
      if(this._dayList.size() >= 6) {
         throw new IndexOutOfBoundsException();
      } else {
         this._dayList.add(index, day);
      }
   }

   public void clearDay() {
      this._dayList.clear();
   }

   /**
    * The enumeration wraps a live iterator over the list, so adding or removing days while it is
    * in use makes the next step fail with ConcurrentModificationException.
    */
   public Enumeration enumerateDay() {
      return new IteratorEnumeration(this._dayList.iterator());
   }

   public DayOfMonthWithAggregationPeriodComplexType getDay(int index) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._dayList.size()) {
         return (DayOfMonthWithAggregationPeriodComplexType)this._dayList.get(index);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * Copies the entries into a new array sized to the current count. Changing the array leaves the
    * list alone, but the day objects themselves are shared. An empty list gives a zero-length
    * array.
    */
   public DayOfMonthWithAggregationPeriodComplexType[] getDay() {
      int size = this._dayList.size();
      DayOfMonthWithAggregationPeriodComplexType[] days = new DayOfMonthWithAggregationPeriodComplexType[size];

      for(int i = 0; i < size; ++i) {
         days[i] = (DayOfMonthWithAggregationPeriodComplexType)this._dayList.get(i);
      }

      return days;
   }

   public int getDayCount() {
      return this._dayList.size();
   }

   public String getId() {
      return this._id;
   }

   public String getLabel() {
      return this._label;
   }

   public String getTimeZone() {
      return this._timeZone;
   }

   /**
    * Turns a ValidationException from validate into false; any other exception still propagates.
    */
   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   public void marshal(Writer writer) throws MarshalException, ValidationException {
      Marshaller.marshal(this, writer);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   /**
    * Removes the first entry equal to the argument and reports whether one was found; the list is
    * unchanged when it returns false.
    */
   public boolean removeDay(DayOfMonthWithAggregationPeriodComplexType day) {
      return this._dayList.remove(day);
   }

   /**
    * The index must fall inside the list's range and be below six; a replacement never changes the
    * count.
    */
   public void setDay(int index, DayOfMonthWithAggregationPeriodComplexType day) throws IndexOutOfBoundsException {
      if(index >= 0 && index <= this._dayList.size()) {
         if(index >= 6) {
            throw new IndexOutOfBoundsException();
         } else {
            this._dayList.set(index, day);
         }
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The list is cleared before copying, so a null array first empties the list and then throws
    * NullPointerException at days.length. Otherwise the entries keep the array's order.
    */
   public void setDay(DayOfMonthWithAggregationPeriodComplexType[] days) {
      this._dayList.clear();

      for(int i = 0; i < days.length; ++i) {
         this._dayList.add(days[i]);
      }

   }

   public void setId(String id) {
      this._id = id;
   }

   public void setLabel(String label) {
      this._label = label;
   }

   public void setTimeZone(String timeZone) {
      this._timeZone = timeZone;
   }

   /**
    * Castor builds the object from the reader, and the result is cast to this class.
    */
   public static MonthlyTimeStepComplexType unmarshalMonthlyTimeStepComplexType(Reader reader) throws MarshalException, ValidationException {
      return (MonthlyTimeStepComplexType)Unmarshaller.unmarshal(MonthlyTimeStepComplexType.class, reader);
   }

   public void validate() throws ValidationException {
      (new Validator()).validate(this);
   }
}
