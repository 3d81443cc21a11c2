package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportSystemStatusReportsComplexType.
 */
public class ExportSystemStatusReportsComplexType implements java.io.Serializable {


  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Field
   * _exportSystemStatusReportsComplexTypeChoice
   */
  private ExportSystemStatusReportsComplexTypeChoice _exportSystemStatusReportsComplexTypeChoice;

  /**
   * When filter is present, then all reports related to the
   * spcified modules are exported. 
   * When no filter is present, then all reports related to all
   * module instance ids within system are exported.
   * If the report is not related to a module instance id then
   * it will always be exported.
   *  
   */
  private ArrayList _includeModuleInstanceIdList;


      //----------------/
      //- Constructors -/
      //----------------/

  public ExportSystemStatusReportsComplexType() {
      super();
      // The list is created here and never replaced, so the count, array and enumeration methods
      // work on a fresh object. An empty list means no filter, so per the field description all
      // reports are exported.
      _includeModuleInstanceIdList = new ArrayList();
  } //-- nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType()


      //-----------/
      //- Methods -/
      //-----------/

  /**
   * 
   * 
   * @param vIncludeModuleInstanceId
   */
  public void addIncludeModuleInstanceId(
          final java.lang.String vIncludeModuleInstanceId)
  throws java.lang.IndexOutOfBoundsException {
      // Duplicates and null are both appended without any check.
      this._includeModuleInstanceIdList.add(vIncludeModuleInstanceId);
  } //-- void addIncludeModuleInstanceId(java.lang.String) 

  /**
   * 
   * 
   * @param index
   * @param vIncludeModuleInstanceId
   */
  public void addIncludeModuleInstanceId(
          final int index,
          final java.lang.String vIncludeModuleInstanceId)
  throws java.lang.IndexOutOfBoundsException {
      // The index may range from 0 to the current size. ArrayList throws IndexOutOfBoundsException
      // outside that range.
      this._includeModuleInstanceIdList.add(index, vIncludeModuleInstanceId);
  } //-- void addIncludeModuleInstanceId(int, java.lang.String) 

  /**
   * Method clearIncludeModuleInstanceId
   */
  public void clearIncludeModuleInstanceId(
  ) {
      this._includeModuleInstanceIdList.clear();
  } //-- void clearIncludeModuleInstanceId() 

  /**
   * Method enumerateIncludeModuleInstanceId
   */
  public java.util.Enumeration enumerateIncludeModuleInstanceId(
  ) {
      // The enumeration wraps a live ArrayList iterator. Changing the list while enumerating makes
      // the iterator fail with ConcurrentModificationException.
      return new org.exolab.castor.util.IteratorEnumeration(this._includeModuleInstanceIdList.iterator());
  } //-- java.util.Enumeration enumerateIncludeModuleInstanceId() 

  /**
   * Returns the value of field
   * 'exportSystemStatusReportsComplexTypeChoice'.
   * 
   * @return the value of field
   * 'ExportSystemStatusReportsComplexTypeChoice'.
   */
  public ExportSystemStatusReportsComplexTypeChoice getExportSystemStatusReportsComplexTypeChoice(
  ) {
      return this._exportSystemStatusReportsComplexTypeChoice;
  } //-- ExportSystemStatusReportsComplexTypeChoice getExportSystemStatusReportsComplexTypeChoice() 

  /**
   * 
   * 
   * @param index
   */
  public java.lang.String getIncludeModuleInstanceId(
          final int index)
  throws java.lang.IndexOutOfBoundsException {
      //-- check bounds for index
      if (index < 0 || index > this._includeModuleInstanceIdList.size()) {
          throw new IndexOutOfBoundsException();
      }
      
      // The cast holds because every method that adds to the list takes a String.
      return (java.lang.String) _includeModuleInstanceIdList.get(index);
  } //-- java.lang.String getIncludeModuleInstanceId(int) 

  /**
   * Returns the value of field 'includeModuleInstanceId'. The
   * field 'includeModuleInstanceId' has the following
   * description: When filter is present, then all reports related
   * to the
   * spcified modules are exported. 
   * When no filter is present, then all reports related to all
   *  module instance ids within system are exported.
   * If the report is not related to a module instance id then
   *  it will always be exported.
   *  
   * 
   * @return the value of field 'IncludeModuleInstanceId'.
   */
  public java.lang.String[] getIncludeModuleInstanceId(
  ) {
      // Passing a zero-length array makes toArray return a new array of the list's size. Changing
      // the result does not affect the list, and an empty list gives an empty array.
      java.lang.String[] array = new java.lang.String[0];
      return (java.lang.String[]) this._includeModuleInstanceIdList.toArray(array);
  } //-- java.lang.String[] getIncludeModuleInstanceId() 

  /**
   * Method getIncludeModuleInstanceIdCount
   */
  public int getIncludeModuleInstanceIdCount(
  ) {
      // Zero means no filter is present.
      return this._includeModuleInstanceIdList.size();
  } //-- int getIncludeModuleInstanceIdCount() 

  /**
   * Method isValid
   */
  public boolean isValid(
  ) {
      // Only ValidationException becomes false. Other exceptions propagate.
      try {
          validate();
      } catch (org.exolab.castor.xml.ValidationException vex) {
          return false;
      }
      return true;
  } //-- boolean isValid() 

  /**
   * Method marshal
   * 
   * @param out
   */
  public void marshal(
          final java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, out);
  } //-- void marshal(java.io.Writer) 

  /**
   * Method marshal
   * 
   * @param handler
   */
  public void marshal(
          final org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      Marshaller.marshal(this, handler);
  } //-- void marshal(org.xml.sax.ContentHandler) 

  /**
   * 
   * 
   * @param vIncludeModuleInstanceId
   */
  public boolean removeIncludeModuleInstanceId(
          final java.lang.String vIncludeModuleInstanceId) {
      // Only the first entry equal to the argument is removed, so duplicates remain. The result is
      // false when no entry matches.
      boolean removed = _includeModuleInstanceIdList.remove(vIncludeModuleInstanceId);
      return removed;
  } //-- boolean removeIncludeModuleInstanceId(java.lang.String) 

  /**
   * Sets the value of field
   * 'exportSystemStatusReportsComplexTypeChoice'.
   * 
   * @param exportSystemStatusReportsComplexTypeChoice the value
   * of field 'exportSystemStatusReportsComplexTypeChoice'.
   */
  public void setExportSystemStatusReportsComplexTypeChoice(
          final ExportSystemStatusReportsComplexTypeChoice exportSystemStatusReportsComplexTypeChoice) {
      this._exportSystemStatusReportsComplexTypeChoice = exportSystemStatusReportsComplexTypeChoice;
  } //-- void setExportSystemStatusReportsComplexTypeChoice(ExportSystemStatusReportsComplexTypeChoice) 

  /**
   * 
   * 
   * @param index
   * @param vIncludeModuleInstanceId
   */
  public void setIncludeModuleInstanceId(
          final int index,
          final java.lang.String vIncludeModuleInstanceId)
  throws java.lang.IndexOutOfBoundsException {
      //-- check bounds for index
      if (index < 0 || index > this._includeModuleInstanceIdList.size()) {
          throw new IndexOutOfBoundsException();
      }
      // This replaces an existing entry and never grows the list.
      this._includeModuleInstanceIdList.set(index, vIncludeModuleInstanceId);
  } //-- void setIncludeModuleInstanceId(int, java.lang.String) 

  /**
   * 
   * 
   * @param includeModuleInstanceIdArray
   */
  public void setIncludeModuleInstanceId(
          final java.lang.String[] includeModuleInstanceIdArray) {
      //-- copy array
      _includeModuleInstanceIdList.clear();
      
      // The list was cleared just above, so afterwards it holds exactly the array's elements in
      // order. A null array leaves the list empty and throws NullPointerException here.
      for (int i = 0; i < includeModuleInstanceIdArray.length; i++) {
          this._includeModuleInstanceIdList.add(includeModuleInstanceIdArray[i]);
      }
  } //-- void setIncludeModuleInstanceId(java.lang.String[]) 

  /**
   * Method unmarshalExportSystemStatusReportsComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType unmarshalExportSystemStatusReportsComplexType(
          final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // The cast relies on Unmarshaller returning the requested class.
      return (nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType.class, reader);
  } //-- nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType unmarshalExportSystemStatusReportsComplexType(java.io.Reader) 

  /**
   * Method validate
   */
  public void validate(
  )
  throws org.exolab.castor.xml.ValidationException {
      // A fresh Validator is built on each call and checks the object through its descriptor.
      final Validator validator = new Validator();
      validator.validate(this);
  } //-- void validate() 

}
