/*
 * Holds the forecast filter's ordered list of workflow id strings. Callers or Castor's
 * Unmarshaller fill it through addWorkflowId, and the array form of getWorkflowId lets Castor
 * write the ids back out. Validation and marshalling hand the object to Castor, which applies the
 * descriptor's rules, including the length limits on each id.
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

public class TimeSeriesTableDisplayForecastFilterComplexType implements Serializable {
   /**
    * The list is a raw ArrayList of String, kept in insertion order, and duplicate ids are
    * allowed.
    */
   private ArrayList _workflowIdList = new ArrayList();

   public TimeSeriesTableDisplayForecastFilterComplexType() {
   }

   public void addWorkflowId(String workflowId) throws IndexOutOfBoundsException {
      this._workflowIdList.add(workflowId);
   }

   /**
    * Ids after the index shift right; ArrayList throws IndexOutOfBoundsException when index is
    * below zero or above the size.
    */
   public void addWorkflowId(int index, String workflowId) throws IndexOutOfBoundsException {
      this._workflowIdList.add(index, workflowId);
   }

   public void clearWorkflowId() {
      this._workflowIdList.clear();
   }

   /**
    * The enumeration is backed by the live list, so changing the list during enumeration makes the
    * iterator throw ConcurrentModificationException.
    */
   public Enumeration enumerateWorkflowId() {
      return new IteratorEnumeration(this._workflowIdList.iterator());
   }

   public String getWorkflowId(int index) throws IndexOutOfBoundsException {
      // Negative indexes fail here; an index equal to the size passes this check but ArrayList.get
      // then throws IndexOutOfBoundsException.
      if (index >= 0 && index <= this._workflowIdList.size()) {
         return (String)this._workflowIdList.get(index);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * The ids are copied into a new array, so editing the array does not change the filter.
    */
   public String[] getWorkflowId() {
      int size = this._workflowIdList.size();
      String[] workflowIds = new String[size];

      for(int i = 0; i < size; ++i) {
         workflowIds[i] = (String)this._workflowIdList.get(i);
      }

      return workflowIds;
   }

   public int getWorkflowIdCount() {
      return this._workflowIdList.size();
   }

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
    * Only the first id that matches by equals is removed, so a duplicate id stays in the list; the
    * method returns false if nothing matches.
    */
   public boolean removeWorkflowId(String workflowId) {
      return this._workflowIdList.remove(workflowId);
   }

   /**
    * Replaces an existing entry only; it cannot append, because ArrayList.set throws when the
    * index equals the size.
    */
   public void setWorkflowId(int index, String workflowId) throws IndexOutOfBoundsException {
      if (index >= 0 && index <= this._workflowIdList.size()) {
         this._workflowIdList.set(index, workflowId);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public void setWorkflowId(String[] workflowIds) {
      // The list is cleared first, so a null array leaves it empty before the
      // NullPointerException, and null entries are copied as they are.
      this._workflowIdList.clear();

      for(int i = 0; i < workflowIds.length; ++i) {
         this._workflowIdList.add(workflowIds[i]);
      }

   }

   public static TimeSeriesTableDisplayForecastFilterComplexType unmarshalTimeSeriesTableDisplayForecastFilterComplexType(Reader reader) throws MarshalException, ValidationException {
      return (TimeSeriesTableDisplayForecastFilterComplexType)Unmarshaller.unmarshal(TimeSeriesTableDisplayForecastFilterComplexType.class, reader);
   }

   /**
    * Each call builds a new Validator, which applies the descriptor's rules such as at least one
    * id of 1 to 64 characters.
    */
   public void validate() throws ValidationException {
      Validator validator = new Validator();
      validator.validate(this);
   }
}
