package nl.ixvodex.fews.castor;

/**
 * Datafeed status query information
 */
@SuppressWarnings("serial")
public class DatafeedStatusQueryComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  /**
   * Field _benchmarkTextList.
   */
  private java.util.ArrayList _benchmarkTextList;

  /**
   * Field _extraOutputFieldList.
   */
  private java.util.ArrayList _extraOutputFieldList;

  /**
   * Field _statusField.
   */
  private String _statusField;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public DatafeedStatusQueryComplexType() {
    // Both lists start empty and are never replaced, only cleared and refilled. Count methods
    // therefore return 0, and array getters return empty arrays, never null.
    super();
    this._benchmarkTextList = new java.util.ArrayList();
    this._extraOutputFieldList = new java.util.ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addBenchmarkText.
   * 
   * @param vBenchmarkText
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void addBenchmarkText(BenchmarkText vBenchmarkText) throws IndexOutOfBoundsException {
    // Appends at the end. Duplicates and null entries are kept, and insertion order is preserved.
    this._benchmarkTextList.add(vBenchmarkText);
  }

  /**
   * Method addBenchmarkText.
   * 
   * @param index
   * @param vBenchmarkText
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void addBenchmarkText(int index, BenchmarkText vBenchmarkText) throws IndexOutOfBoundsException {
    // Inserts at an index from 0 to count, shifting later entries up. For example, with [a, b],
    // inserting x at 1 gives [a, x, b]. Any other index throws IndexOutOfBoundsException.
    this._benchmarkTextList.add(index, vBenchmarkText);
  }

  /**
   * Method addExtraOutputField.
   * 
   * @param vExtraOutputField
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void addExtraOutputField(String vExtraOutputField) throws IndexOutOfBoundsException {
    // Appends at the end. Duplicates and null entries are kept, and insertion order is preserved.
    this._extraOutputFieldList.add(vExtraOutputField);
  }

  /**
   * Method addExtraOutputField.
   * 
   * @param index
   * @param vExtraOutputField
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void addExtraOutputField(int index, String vExtraOutputField) throws IndexOutOfBoundsException {
    this._extraOutputFieldList.add(index, vExtraOutputField);
  }

  /**
   * Method clearBenchmarkText.
   */
  public void clearBenchmarkText() {
    this._benchmarkTextList.clear();
  }

  /**
   * Method clearExtraOutputField.
   */
  public void clearExtraOutputField() {
    this._extraOutputFieldList.clear();
  }

  /**
   * Method enumerateBenchmarkText.
   * 
   * @return an Enumeration over all possible elements of this
   * collection
   */
  public java.util.Enumeration enumerateBenchmarkText() {
    // Enumerates the live list. Adding or removing entries during the enumeration makes the
    // underlying ArrayList iterator throw ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(this._benchmarkTextList.iterator());
  }

  /**
   * Method enumerateExtraOutputField.
   * 
   * @return an Enumeration over all possible elements of this
   * collection
   */
  public java.util.Enumeration enumerateExtraOutputField() {
    return new org.exolab.castor.util.IteratorEnumeration(this._extraOutputFieldList.iterator());
  }

  /**
   * Method getBenchmarkText.
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   * @return the value of the BenchmarkText at the given index
   */
  public BenchmarkText getBenchmarkText(int index) throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._benchmarkTextList.size()) {
      throw new IndexOutOfBoundsException();
    }

    // Valid indexes run from 0 to getBenchmarkTextCount() - 1. Any other index ends in
    // IndexOutOfBoundsException.
    return (BenchmarkText) _benchmarkTextList.get(index);
  }

  /**
   * Method getBenchmarkText.Returns the contents of the
   * collection in an Array.
   * 
   * @return this collection as an Array
   */
  public BenchmarkText[] getBenchmarkText() {
    // Builds a new array each call. Replacing array slots leaves the list unchanged, but the
    // BenchmarkText objects themselves are shared with the list.
    int size = this._benchmarkTextList.size();
    BenchmarkText[] mArray = new BenchmarkText[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (BenchmarkText) this._benchmarkTextList.get(index);
    }
    return mArray;
  }

  /**
   * Method getBenchmarkTextCount.
   * 
   * @return the size of this collection
   */
  public int getBenchmarkTextCount() {
    return this._benchmarkTextList.size();
  }

  /**
   * Method getExtraOutputField.
   * 
   * @param index
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   * @return the value of the ExtraOutputField at the given index
   */
  public String getExtraOutputField(int index) throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._extraOutputFieldList.size()) {
      throw new IndexOutOfBoundsException();
    }

    // Valid indexes run from 0 to getExtraOutputFieldCount() - 1. Any other index ends in
    // IndexOutOfBoundsException.
    return (String) _extraOutputFieldList.get(index);
  }

  /**
   * Method getExtraOutputField.Returns the contents of the
   * collection in an Array.
   * 
   * @return this collection as an Array
   */
  public String[] getExtraOutputField() {
    // Builds a new array each call, so changes to the returned array do not reach the list.
    int size = this._extraOutputFieldList.size();
    String[] mArray = new String[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (String) this._extraOutputFieldList.get(index);
    }
    return mArray;
  }

  /**
   * Method getExtraOutputFieldCount.
   * 
   * @return the size of this collection
   */
  public int getExtraOutputFieldCount() {
    return this._extraOutputFieldList.size();
  }

  /**
   * Returns the value of field 'statusField'.
   *
   * @return the value of field 'StatusField'.
   */
  public String getStatusField() {
    return this._statusField;
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema 
   */
  public boolean isValid() {
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * 
   * 
   * @param out
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  /**
   * 
   * 
   * @param handler
   * @throws java.io.IOException if an IOException occurs during
   * marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   */
  public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Method removeBenchmarkText.
   * 
   * @param vBenchmarkText
   * @return true if the object was removed from the collection.
   */
  public boolean removeBenchmarkText(BenchmarkText vBenchmarkText) {
    // Matches with equals and removes only the first equal entry. Returns false when nothing
    // matched.
    boolean removed = _benchmarkTextList.remove(vBenchmarkText);
    return removed;
  }

  /**
   * Method removeExtraOutputField.
   * 
   * @param vExtraOutputField
   * @return true if the object was removed from the collection.
   */
  public boolean removeExtraOutputField(String vExtraOutputField) {
    // The String argument selects remove(Object), not removal by index. Only the first equal entry
    // is removed.
    boolean removed = _extraOutputFieldList.remove(vExtraOutputField);
    return removed;
  }

  /**
   * Method setBenchmarkText.
   * 
   * @param index
   * @param vBenchmarkText
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void setBenchmarkText(int index, BenchmarkText vBenchmarkText) throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._benchmarkTextList.size()) {
      throw new IndexOutOfBoundsException();
    }
    // Replaces the entry in place and does not change the count. Indexes outside 0 to count - 1
    // end in IndexOutOfBoundsException.
    this._benchmarkTextList.set(index, vBenchmarkText);
  }

  /**
   * Method setBenchmarkText.
   * 
   * @param vBenchmarkTextArray
   */
  public void setBenchmarkText(BenchmarkText[] vBenchmarkTextArray) {
    //-- copy array
    _benchmarkTextList.clear();

    // The list is already cleared before this loop runs. An empty array leaves the list empty, and
    // a null array throws NullPointerException after the old entries are gone.
    for (int i = 0; i < vBenchmarkTextArray.length; i++) {
      this._benchmarkTextList.add(vBenchmarkTextArray[i]);
    }
  }

  /**
   * Method setExtraOutputField.
   * 
   * @param index
   * @param vExtraOutputField
   * @throws java.lang.IndexOutOfBoundsException if the index
   * given is outside the bounds of the collection
   */
  public void setExtraOutputField(int index, String vExtraOutputField) throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._extraOutputFieldList.size()) {
      throw new IndexOutOfBoundsException();
    }
    // Replaces the entry in place. Indexes outside 0 to count - 1 end in
    // IndexOutOfBoundsException.
    this._extraOutputFieldList.set(index, vExtraOutputField);
  }

  /**
   * Method setExtraOutputField.
   * 
   * @param vExtraOutputFieldArray
   */
  public void setExtraOutputField(String[] vExtraOutputFieldArray) {
    //-- copy array
    _extraOutputFieldList.clear();

    for (int i = 0; i < vExtraOutputFieldArray.length; i++) {
      // Entries are copied one by one, so later changes to the passed array do not affect the
      // list.
      this._extraOutputFieldList.add(vExtraOutputFieldArray[i]);
    }
  }

  /**
   * Sets the value of field 'statusField'.
   *
   * @param statusField the value of field 'statusField'.
   */
  public void setStatusField(String statusField) {
    // Stored as given, including null, with no check.
    this._statusField = statusField;
  }

  /**
   * Method unmarshalDatafeedStatusQueryComplexType.
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType
   */
  public static nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType unmarshalDatafeedStatusQueryComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    return (nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DatafeedStatusQueryComplexType.class, reader);
  }

  /**
   * 
   * 
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
