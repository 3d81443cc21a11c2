/*
 * Holds one workflow time-series setting as a Castor-bound bean: string ids, nested complex
 * values, four boolean switches and an ordered list of TimeSeriesFilterComplexType entries.
 * Castor's Marshaller and Unmarshaller move XML in and out through the getters, setters, add, has
 * and delete methods that the companion descriptor references, and validate runs Castor's
 * Validator against the same descriptor rules. Each boolean has a _has_ companion flag so a value
 * set explicitly can be told apart from the field default. The list is the only collection the
 * instance owns.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class WorkflowTimeSeriesComplexType implements java.io.Serializable {
   private String _fileNamePrefix;

   private PropertiesComplexType _properties;

   private String _areaId;

   private String _sourceId;

   private String _idMapId;

   private DataSetPeriodStringType _dataSetPeriod;

   private RelativePeriodComplexType _relativePeriod;

   private NcMetaDataComplexType _ncMetaData;

   /**
    * Defaults to true before any setter or XML touches it; _has_includeComments stays false until
    * setIncludeComments is called, so the value and its has flag must be read together.
    */
   private boolean _includeComments = true;

   private boolean _has_includeComments;

   private boolean _includeFlags = true;

   private boolean _has_includeFlags;

   /**
    * Like includeComments and includeFlags, this switch starts as true with its has flag false.
    */
   private boolean _includeTimeSeriesProperties = true;

   private boolean _has_includeTimeSeriesProperties;

   /**
    * Unlike the other three switches, this one defaults to false.
    */
   private boolean _verifyExportedTimeSeries = false;

   private boolean _has_verifyExportedTimeSeries;

   private String _workflowId;

   /**
    * Raw ArrayList of TimeSeriesFilterComplexType, created in the constructor and never replaced,
    * so it is never null; each accessor below casts entries back.
    */
   private ArrayList _timeSeriesList;

   public WorkflowTimeSeriesComplexType() {
      super();
      _timeSeriesList = new ArrayList();
   }

   public void addTimeSeries(TimeSeriesFilterComplexType vTimeSeries)
          throws IndexOutOfBoundsException {
      _timeSeriesList.add(vTimeSeries);
   }

   public void addTimeSeries(int index, TimeSeriesFilterComplexType vTimeSeries)
          throws IndexOutOfBoundsException {
      // Inserts at index and shifts later entries right; ArrayList rejects an index below 0 or
      // above the current size, while index == size appends.
      _timeSeriesList.add(index, vTimeSeries);
   }

   public void clearTimeSeries() {
      _timeSeriesList.clear();
   }

   public void deleteIncludeComments() {
      // Only the has flag is cleared; the stored value is kept, so getIncludeComments still
      // returns what was last set.
      this._has_includeComments= false;
   }

   public void deleteIncludeFlags() {
      this._has_includeFlags= false;
   }

   public void deleteIncludeTimeSeriesProperties() {
      this._has_includeTimeSeriesProperties= false;
   }

   public void deleteVerifyExportedTimeSeries() {
      this._has_verifyExportedTimeSeries= false;
   }

   public Enumeration enumerateTimeSeries() {
      // Wraps a live iterator over the list, so changing the list while the enumeration is in use
      // makes ArrayList's iterator throw ConcurrentModificationException.
      return new org.exolab.castor.util.IteratorEnumeration(_timeSeriesList.iterator());
   }

   public String getAreaId() {
      return this._areaId;
   }

   public DataSetPeriodStringType getDataSetPeriod() {
      return this._dataSetPeriod;
   }

   public String getFileNamePrefix() {
      return this._fileNamePrefix;
   }

   public String getIdMapId() {
      return this._idMapId;
   }

   public boolean getIncludeComments() {
      return this._includeComments;
   }

   public boolean getIncludeFlags() {
      return this._includeFlags;
   }

   public boolean getIncludeTimeSeriesProperties() {
      return this._includeTimeSeriesProperties;
   }

   public NcMetaDataComplexType getNcMetaData() {
      return this._ncMetaData;
   }

   public PropertiesComplexType getProperties() {
      return this._properties;
   }

   public RelativePeriodComplexType getRelativePeriod() {
      return this._relativePeriod;
   }

   public String getSourceId() {
      return this._sourceId;
   }

   public TimeSeriesFilterComplexType getTimeSeries(int index)
          throws IndexOutOfBoundsException {
      // Together with ArrayList.get, any index outside 0..size-1 throws IndexOutOfBoundsException;
      // with 3 entries, indexes 0 to 2 work and -1 or 3 fail.
      if ((index < 0) || (index > _timeSeriesList.size())) {
         throw new IndexOutOfBoundsException();
      }

      return (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
   }

   public TimeSeriesFilterComplexType[] getTimeSeries() {
      // Copies into a new array sized to the list, so changing the array leaves the list alone,
      // though the entries themselves are shared; an empty list yields a zero-length array.
      int size = _timeSeriesList.size();
      TimeSeriesFilterComplexType[] mArray = new TimeSeriesFilterComplexType[size];
      for (int index = 0; index < size; index++) {
         mArray[index] = (TimeSeriesFilterComplexType) _timeSeriesList.get(index);
      }
      return mArray;
   }

   public int getTimeSeriesCount() {
      return _timeSeriesList.size();
   }

   public boolean getVerifyExportedTimeSeries() {
      return this._verifyExportedTimeSeries;
   }

   public String getWorkflowId() {
      return this._workflowId;
   }

   public boolean hasIncludeComments() {
      return this._has_includeComments;
   }

   public boolean hasIncludeFlags() {
      return this._has_includeFlags;
   }

   public boolean hasIncludeTimeSeriesProperties() {
      return this._has_includeTimeSeriesProperties;
   }

   public boolean hasVerifyExportedTimeSeries() {
      return this._has_verifyExportedTimeSeries;
   }

   public boolean isValid() {
      // Turns the ValidationException from validate into false, so the reason is lost; call
      // validate directly to see which rule failed.
      try {
         validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
         return false;
      }
      return true;
   }

   public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Per its signature, this may throw ValidationException as well as MarshalException, so an
      // object that breaks a descriptor rule can fail to be written.
      Marshaller.marshal(this, out);
   }

   public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, handler);
   }

   public boolean removeTimeSeries(TimeSeriesFilterComplexType vTimeSeries) {
      // Matches with equals, removes only the first equal entry, and returns false when none
      // matches.
      boolean removed = _timeSeriesList.remove(vTimeSeries);
      return removed;
   }

   public void setAreaId(String areaId) {
      this._areaId = areaId;
   }

   public void setDataSetPeriod(DataSetPeriodStringType dataSetPeriod) {
      this._dataSetPeriod = dataSetPeriod;
   }

   public void setFileNamePrefix(String fileNamePrefix) {
      this._fileNamePrefix = fileNamePrefix;
   }

   public void setIdMapId(String idMapId) {
      this._idMapId = idMapId;
   }

   public void setIncludeComments(boolean includeComments) {
      this._includeComments = includeComments;
      // Marks the value as explicitly set, so hasIncludeComments turns true even when the value
      // equals the default true.
      this._has_includeComments = true;
   }

   public void setIncludeFlags(boolean includeFlags) {
      this._includeFlags = includeFlags;
      this._has_includeFlags = true;
   }

   public void setIncludeTimeSeriesProperties(boolean includeTimeSeriesProperties) {
      this._includeTimeSeriesProperties = includeTimeSeriesProperties;
      this._has_includeTimeSeriesProperties = true;
   }

   public void setNcMetaData(NcMetaDataComplexType ncMetaData) {
      this._ncMetaData = ncMetaData;
   }

   public void setProperties(PropertiesComplexType properties) {
      this._properties = properties;
   }

   public void setRelativePeriod(RelativePeriodComplexType relativePeriod) {
      this._relativePeriod = relativePeriod;
   }

   public void setSourceId(String sourceId) {
      this._sourceId = sourceId;
   }

   public void setTimeSeries(int index, TimeSeriesFilterComplexType vTimeSeries)
          throws IndexOutOfBoundsException {
      // set replaces and never grows the list; with 2 entries, index 2 fails inside ArrayList.set.
      if ((index < 0) || (index > _timeSeriesList.size())) {
         throw new IndexOutOfBoundsException();
      }
      _timeSeriesList.set(index, vTimeSeries);
   }

   public void setTimeSeries(TimeSeriesFilterComplexType[] vTimeSeriesArray) {

      // Clearing first leaves the list holding exactly the array's entries in order; a null array
      // throws NullPointerException after the list has already been emptied.
      _timeSeriesList.clear();

      for (int i = 0; i < vTimeSeriesArray.length; i++) {
            _timeSeriesList.add(vTimeSeriesArray[i]);
      }
   }

   public void setVerifyExportedTimeSeries(boolean verifyExportedTimeSeries) {
      this._verifyExportedTimeSeries = verifyExportedTimeSeries;
      this._has_verifyExportedTimeSeries = true;
   }

   public void setWorkflowId(String workflowId) {
      this._workflowId = workflowId;
   }

   public static WorkflowTimeSeriesComplexType unmarshalWorkflowTimeSeriesComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // Castor builds a new instance and fills it from the reader; the result is cast to this
      // class, which is the class Castor was asked to build.
      return (WorkflowTimeSeriesComplexType) Unmarshaller.unmarshal(WorkflowTimeSeriesComplexType.class, reader);
   }

   public void validate() throws org.exolab.castor.xml.ValidationException {
      // A fresh Validator per call checks this object against the descriptor rules, such as areaId
      // and workflowId being required.
      Validator validator = new Validator();
      validator.validate(this);
   }

}
