/*
 * Holds a workflow id together with an ordered list of TimeSeriesFilterComplexType filters, bound
 * to XML through Castor. The list is created once in the constructor and changed only through the
 * add, set, remove and clear methods. marshal, the static unmarshal method and validate pass the
 * whole object to Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class WorkflowTimeSeriesSelectionComplexType implements java.io.Serializable {
   /**
    * Raw list of TimeSeriesFilterComplexType, never null after construction; accessors cast
    * entries back on the way out.
    */
   private ArrayList _timeSeriesFilterList;

   private String _workflowId;

   public WorkflowTimeSeriesSelectionComplexType() {
      super();
      _timeSeriesFilterList = new ArrayList();
   }

   public void addTimeSeriesFilter(TimeSeriesFilterComplexType vTimeSeriesFilter)
          throws IndexOutOfBoundsException {
      _timeSeriesFilterList.add(vTimeSeriesFilter);
   }

   public void addTimeSeriesFilter(int index, TimeSeriesFilterComplexType vTimeSeriesFilter)
          throws IndexOutOfBoundsException {
      // ArrayList shifts later entries right and rejects an index below 0 or above the size; index
      // == size appends.
      _timeSeriesFilterList.add(index, vTimeSeriesFilter);
   }

   public void clearTimeSeriesFilter() {
      _timeSeriesFilterList.clear();
   }

   public Enumeration enumerateTimeSeriesFilter() {
      return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesFilterList.iterator());
   }

   public TimeSeriesFilterComplexType getTimeSeriesFilter(int index)
          throws IndexOutOfBoundsException {
      // Together with ArrayList.get, an index outside 0..size-1 throws; with 2 filters, indexes 0
      // and 1 work and 2 fails.
      if ((index < 0) || (index > _timeSeriesFilterList.size())) {
         throw new IndexOutOfBoundsException();
      }

      return (TimeSeriesFilterComplexType) _timeSeriesFilterList.get(index);
   }

   public TimeSeriesFilterComplexType[] getTimeSeriesFilter() {
      int size = _timeSeriesFilterList.size();
      // The array is new, so changing it leaves the list alone, though the filter objects are
      // shared; an empty list gives a zero-length array.
      TimeSeriesFilterComplexType[] mArray = new TimeSeriesFilterComplexType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (TimeSeriesFilterComplexType) _timeSeriesFilterList.get(index);
      }
      return mArray;
   }

   public int getTimeSeriesFilterCount() {
      return _timeSeriesFilterList.size();
   }

   public String getWorkflowId() {
      return this._workflowId;
   }

   /**
    * Any validation failure becomes false and the exception detail is dropped.
    */
   public boolean isValid() {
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

   public boolean removeTimeSeriesFilter(TimeSeriesFilterComplexType vTimeSeriesFilter) {
      // Matching uses equals; only the first equal entry is removed, and false means nothing
      // matched.
      boolean removed = _timeSeriesFilterList.remove(vTimeSeriesFilter);
      return removed;
   }

   public void setTimeSeriesFilter(int index, TimeSeriesFilterComplexType vTimeSeriesFilter)
          throws IndexOutOfBoundsException {
      if ((index < 0) || (index > _timeSeriesFilterList.size())) {
         throw new IndexOutOfBoundsException();
      }
      _timeSeriesFilterList.set(index, vTimeSeriesFilter);
   }

   public void setTimeSeriesFilter(TimeSeriesFilterComplexType[] vTimeSeriesFilterArray) {

      // The list is emptied before copying, so it ends up holding exactly the array's filters in
      // order; a null array throws after the list is already cleared.
      _timeSeriesFilterList.clear();

      for (int i = 0; i < vTimeSeriesFilterArray.length; i++) {
            _timeSeriesFilterList.add(vTimeSeriesFilterArray[i]);
      }
   }

   public void setWorkflowId(String workflowId) {
      this._workflowId = workflowId;
   }

   public static WorkflowTimeSeriesSelectionComplexType unmarshalWorkflowTimeSeriesSelectionComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor creates the instance and fills it from the reader; MarshalException or
      // ValidationException reach the caller unchanged.
      return (WorkflowTimeSeriesSelectionComplexType) Unmarshaller.unmarshal(WorkflowTimeSeriesSelectionComplexType.class, reader);
   }

   public void validate() throws org.exolab.castor.xml.ValidationException {
      // A new Validator per call checks the object against its Castor class descriptor.
      Validator validator = new Validator();
      validator.validate(this);
   }

}
