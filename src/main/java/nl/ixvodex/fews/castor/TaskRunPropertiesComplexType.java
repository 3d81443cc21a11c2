/*
 * Holds the properties of one task run as a bean that Castor XML can read from and write to XML,
 * with plain scalar fields, nested property objects and five ordered lists. Every list has the
 * same family of methods: add, indexed add, get, array get, count, set, array set, remove, clear
 * and enumerate. The one primitive boolean has a companion flag that records whether it was ever
 * set, since a primitive cannot be null. Conversion to and from XML goes through Castor's static
 * Marshaller and Unmarshaller, and validate and isValid check an instance with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Implements Serializable, so every field, including the objects held in the lists, is written
 * when an instance is serialized with Java serialization.
 */
public class TaskRunPropertiesComplexType implements java.io.Serializable {
  private java.lang.String _taskRunId;

  /**
   * Stored and returned by reference, so changing the Date object after calling setTime0 also
   * changes what getTime0 returns.
   */
  private java.util.Date _time0;

  /**
   * The five list fields are raw ArrayLists created once in the constructor and never reassigned,
   * so list methods never find them null; their element types are kept only by the typed add and
   * set methods.
   */
  private java.util.ArrayList _externalForecastTimeList;

  private java.util.ArrayList _inputProductList;

  private nl.ixvodex.fews.castor.TaskPropertiesComplexType _taskProperties;

  private nl.ixvodex.fews.castor.ArchiveTaskComplexType _archiveTaskRun;

  private nl.ixvodex.fews.castor.ConfigFilesComplexType _usedConfFiles;

  private java.util.ArrayList _usedModuleInstanceRunsList;

  private java.util.ArrayList _usedModifiersList;

  private java.util.Date _expiryTime;

  private java.util.Date _earliestExportedStateTime;

  private java.util.Date _latestExportedStateTime;

  private java.util.ArrayList _unexpectedColdStateUsedList;

  /**
   * Its value has meaning only when the flag below is true; the default false cannot be told apart
   * from an explicit false without that flag.
   */
  private boolean _backupWarmStateUsed;

  /**
   * Set to true by setBackupWarmStateUsed and back to false by deleteBackupWarmStateUsed; nothing
   * else in this class changes it.
   */
  private boolean _has_backupWarmStateUsed;

  /**
   * Starts every list empty and leaves all object and Date fields null, with the boolean unset.
   */
  public TaskRunPropertiesComplexType() {
    super();
    this._externalForecastTimeList = new ArrayList();
    this._inputProductList = new ArrayList();
    this._usedModuleInstanceRunsList = new ArrayList();
    this._usedModifiersList = new ArrayList();
    this._unexpectedColdStateUsedList = new ArrayList();
  }

  /**
   * Appends to the end of the list; null is accepted and stored like any other element, and
   * duplicates are kept.
   */
  public void addExternalForecastTime(
      final nl.ixvodex.fews.castor.ExternalForecastTimeComplexType vExternalForecastTime)
      throws java.lang.IndexOutOfBoundsException {
    this._externalForecastTimeList.add(vExternalForecastTime);
  }

  /**
   * Inserts at the given position and shifts later elements up by one, so on a list of 3 an index
   * of 3 appends and an index of 4 or -1 makes ArrayList throw IndexOutOfBoundsException.
   */
  public void addExternalForecastTime(final int index,
      final nl.ixvodex.fews.castor.ExternalForecastTimeComplexType vExternalForecastTime)
      throws java.lang.IndexOutOfBoundsException {
    this._externalForecastTimeList.add(index, vExternalForecastTime);
  }

  /**
   * Same append and insert behaviour as the external forecast time pair above, for input products.
   */
  public void addInputProduct(
      final nl.ixvodex.fews.castor.InputProductComplexType vInputProduct)
      throws java.lang.IndexOutOfBoundsException {
    this._inputProductList.add(vInputProduct);
  }

  public void addInputProduct(final int index,
      final nl.ixvodex.fews.castor.InputProductComplexType vInputProduct)
      throws java.lang.IndexOutOfBoundsException {
    this._inputProductList.add(index, vInputProduct);
  }

  /**
   * Same append and insert behaviour as the external forecast time pair, for unexpected cold state
   * entries.
   */
  public void addUnexpectedColdStateUsed(
      final nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType vUnexpectedColdStateUsed)
      throws java.lang.IndexOutOfBoundsException {
    this._unexpectedColdStateUsedList.add(vUnexpectedColdStateUsed);
  }

  public void addUnexpectedColdStateUsed(final int index,
      final nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType vUnexpectedColdStateUsed)
      throws java.lang.IndexOutOfBoundsException {
    this._unexpectedColdStateUsedList.add(index, vUnexpectedColdStateUsed);
  }

  /**
   * Same append and insert behaviour as the external forecast time pair, for modifier keys.
   */
  public void addUsedModifiers(
      final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType vUsedModifiers)
      throws java.lang.IndexOutOfBoundsException {
    this._usedModifiersList.add(vUsedModifiers);
  }

  public void addUsedModifiers(final int index,
      final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType vUsedModifiers)
      throws java.lang.IndexOutOfBoundsException {
    this._usedModifiersList.add(index, vUsedModifiers);
  }

  /**
   * Same append and insert behaviour as the external forecast time pair, for module instance run
   * keys.
   */
  public void addUsedModuleInstanceRuns(
      final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType vUsedModuleInstanceRuns)
      throws java.lang.IndexOutOfBoundsException {
    this._usedModuleInstanceRunsList.add(vUsedModuleInstanceRuns);
  }

  public void addUsedModuleInstanceRuns(final int index,
      final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType vUsedModuleInstanceRuns)
      throws java.lang.IndexOutOfBoundsException {
    this._usedModuleInstanceRunsList.add(index, vUsedModuleInstanceRuns);
  }

  /**
   * Empties the list in place; an array taken earlier from the array getter keeps its elements.
   */
  public void clearExternalForecastTime() {
    this._externalForecastTimeList.clear();
  }

  public void clearInputProduct() {
    this._inputProductList.clear();
  }

  public void clearUnexpectedColdStateUsed() {
    this._unexpectedColdStateUsedList.clear();
  }

  public void clearUsedModifiers() {
    this._usedModifiersList.clear();
  }

  public void clearUsedModuleInstanceRuns() {
    this._usedModuleInstanceRunsList.clear();
  }

  /**
   * Only lowers the presence flag; the stored boolean keeps its old value, so
   * getBackupWarmStateUsed still returns it afterwards.
   */
  public void deleteBackupWarmStateUsed() {
    this._has_backupWarmStateUsed = false;
  }

  /**
   * Wraps a live iterator over the list rather than a copy, so adding or removing elements while
   * the enumeration is in use can make ArrayList's fail-fast iterator throw
   * ConcurrentModificationException.
   */
  public java.util.Enumeration enumerateExternalForecastTime() {
    return new org.exolab.castor.util.IteratorEnumeration(this._externalForecastTimeList
        .iterator());
  }

  public java.util.Enumeration enumerateInputProduct() {
    return new org.exolab.castor.util.IteratorEnumeration(this._inputProductList.iterator());
  }

  public java.util.Enumeration enumerateUnexpectedColdStateUsed() {
    return new org.exolab.castor.util.IteratorEnumeration(this._unexpectedColdStateUsedList
        .iterator());
  }

  public java.util.Enumeration enumerateUsedModifiers() {
    return new org.exolab.castor.util.IteratorEnumeration(this._usedModifiersList.iterator());
  }

  public java.util.Enumeration enumerateUsedModuleInstanceRuns() {
    return new org.exolab.castor.util.IteratorEnumeration(this._usedModuleInstanceRunsList
        .iterator());
  }

  public nl.ixvodex.fews.castor.ArchiveTaskComplexType getArchiveTaskRun() {
    return this._archiveTaskRun;
  }

  /**
   * Returns the stored value whether or not it was ever set; call hasBackupWarmStateUsed first to
   * tell an explicit false from the default.
   */
  public boolean getBackupWarmStateUsed() {
    return this._backupWarmStateUsed;
  }

  public java.util.Date getEarliestExportedStateTime() {
    return this._earliestExportedStateTime;
  }

  public java.util.Date getExpiryTime() {
    return this._expiryTime;
  }

  /**
   * The explicit check throws for a negative index before the list is read; a result comes only
   * for indices 0 to count minus one, and any other index ends in IndexOutOfBoundsException.
   */
  public nl.ixvodex.fews.castor.ExternalForecastTimeComplexType getExternalForecastTime(
      final int index) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._externalForecastTimeList.size()) {
      throw new IndexOutOfBoundsException();
    }

    // The cast is needed because the list is raw; the typed add and set methods keep every element
    // of this type.
    return (nl.ixvodex.fews.castor.ExternalForecastTimeComplexType) _externalForecastTimeList.get(index);
  }

  /**
   * Builds a new array sized to the current count and copies the element references in order, so
   * an empty list gives a zero-length array, never null, and later list changes do not reach the
   * array.
   */
  public nl.ixvodex.fews.castor.ExternalForecastTimeComplexType[] getExternalForecastTime() {
    final int size = this._externalForecastTimeList.size();
    final nl.ixvodex.fews.castor.ExternalForecastTimeComplexType[] mArray = new nl.ixvodex.fews.castor.ExternalForecastTimeComplexType[size];

    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.ExternalForecastTimeComplexType) this._externalForecastTimeList.get(index);
    }

    return mArray;
  }

  /**
   * Gives the bound for indexed access: valid get and set indices run from 0 to this value minus
   * one.
   */
  public int getExternalForecastTimeCount() {
    return this._externalForecastTimeList.size();
  }

  /**
   * Same index handling as getExternalForecastTime(int), for input products.
   */
  public nl.ixvodex.fews.castor.InputProductComplexType getInputProduct(
      final int index) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._inputProductList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.InputProductComplexType) _inputProductList.get(index);
  }

  public nl.ixvodex.fews.castor.InputProductComplexType[] getInputProduct() {
    final int size = this._inputProductList.size();
    final nl.ixvodex.fews.castor.InputProductComplexType[] mArray = new nl.ixvodex.fews.castor.InputProductComplexType[size];

    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.InputProductComplexType) this._inputProductList.get(index);
    }

    return mArray;
  }

  public int getInputProductCount() {
    return this._inputProductList.size();
  }

  public java.util.Date getLatestExportedStateTime() {
    return this._latestExportedStateTime;
  }

  public nl.ixvodex.fews.castor.TaskPropertiesComplexType getTaskProperties() {
    return this._taskProperties;
  }

  public java.lang.String getTaskRunId() {
    return this._taskRunId;
  }

  public java.util.Date getTime0() {
    return this._time0;
  }

  /**
   * Same index handling as getExternalForecastTime(int), for unexpected cold state entries.
   */
  public nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType getUnexpectedColdStateUsed(
      final int index) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._unexpectedColdStateUsedList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType) _unexpectedColdStateUsedList
        .get(index);
  }

  public nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType[] getUnexpectedColdStateUsed() {
    final int size = this._unexpectedColdStateUsedList.size();
    final nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType[] mArray = new nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType[size];

    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType) this._unexpectedColdStateUsedList
          .get(index);
    }

    return mArray;
  }

  public int getUnexpectedColdStateUsedCount() {
    return this._unexpectedColdStateUsedList.size();
  }

  public nl.ixvodex.fews.castor.ConfigFilesComplexType getUsedConfFiles() {
    return this._usedConfFiles;
  }

  /**
   * Same index handling as getExternalForecastTime(int), for modifier keys.
   */
  public nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType getUsedModifiers(
      final int index) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._usedModifiersList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType) _usedModifiersList
        .get(index);
  }

  public nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[] getUsedModifiers() {
    final int size = this._usedModifiersList.size();
    final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[] mArray = new nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[size];

    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType) this._usedModifiersList
          .get(index);
    }

    return mArray;
  }

  public int getUsedModifiersCount() {
    return this._usedModifiersList.size();
  }

  /**
   * Same index handling as getExternalForecastTime(int), for module instance run keys.
   */
  public nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType getUsedModuleInstanceRuns(
      final int index) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._usedModuleInstanceRunsList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType) _usedModuleInstanceRunsList
        .get(index);
  }

  public nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[] getUsedModuleInstanceRuns() {
    final int size = this._usedModuleInstanceRunsList.size();
    final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[] mArray = new nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[size];

    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType) this._usedModuleInstanceRunsList
          .get(index);
    }

    return mArray;
  }

  public int getUsedModuleInstanceRunsCount() {
    return this._usedModuleInstanceRunsList.size();
  }

  /**
   * True only after setBackupWarmStateUsed has been called and not followed by
   * deleteBackupWarmStateUsed.
   */
  public boolean hasBackupWarmStateUsed() {
    return this._has_backupWarmStateUsed;
  }

  /**
   * Turns the exception-based validate into a boolean; only ValidationException is caught, so any
   * other exception from validation still reaches the caller.
   */
  public boolean isValid() {
    try {
      validate();
    } catch (final org.exolab.castor.xml.ValidationException vex) {
      return false;
    }

    return true;
  }

  /**
   * Hands the whole object to Castor's static Marshaller, which writes it as XML to the writer;
   * the caller keeps ownership of the writer and closes it.
   */
  public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  /**
   * Same as the Writer form, but sends the XML as SAX events to the handler instead of as text.
   */
  public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
      org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * ArrayList.remove(Object) removes only the first element equal to the argument, compared with
   * equals, and returns false with the list unchanged when none matches; with two equal entries
   * one call leaves one behind.
   */
  public boolean removeExternalForecastTime(
      final nl.ixvodex.fews.castor.ExternalForecastTimeComplexType vExternalForecastTime) {
    boolean removed = _externalForecastTimeList.remove(vExternalForecastTime);
    return removed;
  }

  public boolean removeInputProduct(
      final nl.ixvodex.fews.castor.InputProductComplexType vInputProduct) {
    boolean removed = _inputProductList.remove(vInputProduct);
    return removed;
  }

  public boolean removeUnexpectedColdStateUsed(
      final nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType vUnexpectedColdStateUsed) {
    boolean removed = _unexpectedColdStateUsedList.remove(vUnexpectedColdStateUsed);
    return removed;
  }

  public boolean removeUsedModifiers(
      final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType vUsedModifiers) {
    boolean removed = _usedModifiersList.remove(vUsedModifiers);
    return removed;
  }

  public boolean removeUsedModuleInstanceRuns(
      final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType vUsedModuleInstanceRuns) {
    boolean removed = _usedModuleInstanceRunsList.remove(vUsedModuleInstanceRuns);
    return removed;
  }

  public void setArchiveTaskRun(final nl.ixvodex.fews.castor.ArchiveTaskComplexType archiveTaskRun) {
    this._archiveTaskRun = archiveTaskRun;
  }

  /**
   * Sets the value and the presence flag together, so after this call hasBackupWarmStateUsed
   * returns true even when the value passed is false.
   */
  public void setBackupWarmStateUsed(final boolean backupWarmStateUsed) {
    this._backupWarmStateUsed = backupWarmStateUsed;
    this._has_backupWarmStateUsed = true;
  }

  /**
   * Stores the caller's Date reference without copying; null clears the field.
   */
  public void setEarliestExportedStateTime(final java.util.Date earliestExportedStateTime) {
    this._earliestExportedStateTime = earliestExportedStateTime;
  }

  public void setExpiryTime(final java.util.Date expiryTime) {
    this._expiryTime = expiryTime;
  }

  /**
   * Replaces the element at the index without changing the count; a negative index is rejected
   * before the list is touched, and replacement succeeds only for 0 to count minus one.
   */
  public void setExternalForecastTime(
      final int index,
      final nl.ixvodex.fews.castor.ExternalForecastTimeComplexType vExternalForecastTime)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._externalForecastTimeList.size()) {
      throw new IndexOutOfBoundsException();
    }

    this._externalForecastTimeList.set(index, vExternalForecastTime);
  }

  /**
   * Replaces the whole list with the array's contents in array order; the list is cleared first,
   * so a null array throws NullPointerException and leaves the list empty.
   */
  public void setExternalForecastTime(
      final nl.ixvodex.fews.castor.ExternalForecastTimeComplexType[] externalForecastTimeArray) {
    // -- copy array
    this._externalForecastTimeList.clear();

    // Copies element references one by one, so later changes to the array itself do not affect the
    // list, though the elements are still shared.
    for (int i = 0; i < externalForecastTimeArray.length; i++) {
      this._externalForecastTimeList.add(externalForecastTimeArray[i]);
    }
  }

  /**
   * Same replace-at-index behaviour as setExternalForecastTime(int, ...), for input products.
   */
  public void setInputProduct(
      final int index,
      final nl.ixvodex.fews.castor.InputProductComplexType vInputProduct)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._inputProductList.size()) {
      throw new IndexOutOfBoundsException();
    }

    this._inputProductList.set(index, vInputProduct);
  }

  /**
   * Same clear-then-copy behaviour as setExternalForecastTime(array), for input products.
   */
  public void setInputProduct(
      final nl.ixvodex.fews.castor.InputProductComplexType[] inputProductArray) {
    // -- copy array
    this._inputProductList.clear();

    for (int i = 0; i < inputProductArray.length; i++) {
      this._inputProductList.add(inputProductArray[i]);
    }
  }

  public void setLatestExportedStateTime(final java.util.Date latestExportedStateTime) {
    this._latestExportedStateTime = latestExportedStateTime;
  }

  public void setTaskProperties(
      final nl.ixvodex.fews.castor.TaskPropertiesComplexType taskProperties) {
    this._taskProperties = taskProperties;
  }

  public void setTaskRunId(final java.lang.String taskRunId) {
    this._taskRunId = taskRunId;
  }

  public void setTime0(final java.util.Date time0) {
    this._time0 = time0;
  }

  /**
   * Same replace-at-index behaviour as setExternalForecastTime(int, ...), for unexpected cold
   * state entries.
   */
  public void setUnexpectedColdStateUsed(
      final int index,
      final nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType vUnexpectedColdStateUsed)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._unexpectedColdStateUsedList.size()) {
      throw new IndexOutOfBoundsException();
    }

    this._unexpectedColdStateUsedList.set(index, vUnexpectedColdStateUsed);
  }

  /**
   * Same clear-then-copy behaviour as setExternalForecastTime(array), for unexpected cold state
   * entries.
   */
  public void setUnexpectedColdStateUsed(
      final nl.ixvodex.fews.castor.UnexpectedColdStateUsedComplexType[] unexpectedColdStateUsedArray) {
    // -- copy array
    this._unexpectedColdStateUsedList.clear();

    for (int i = 0; i < unexpectedColdStateUsedArray.length; i++) {
      this._unexpectedColdStateUsedList.add(unexpectedColdStateUsedArray[i]);
    }
  }

  public void setUsedConfFiles(
      final nl.ixvodex.fews.castor.ConfigFilesComplexType usedConfFiles) {
    this._usedConfFiles = usedConfFiles;
  }

  /**
   * Same replace-at-index behaviour as setExternalForecastTime(int, ...), for modifier keys.
   */
  public void setUsedModifiers(
      final int index,
      final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType vUsedModifiers)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._usedModifiersList.size()) {
      throw new IndexOutOfBoundsException();
    }

    this._usedModifiersList.set(index, vUsedModifiers);
  }

  /**
   * Same clear-then-copy behaviour as setExternalForecastTime(array), for modifier keys.
   */
  public void setUsedModifiers(
      final nl.ixvodex.fews.castor.ModifierDescriptorKeyComplexType[] usedModifiersArray) {
    // -- copy array
    this._usedModifiersList.clear();

    for (int i = 0; i < usedModifiersArray.length; i++) {
      this._usedModifiersList.add(usedModifiersArray[i]);
    }
  }

  /**
   * Same replace-at-index behaviour as setExternalForecastTime(int, ...), for module instance run
   * keys.
   */
  public void setUsedModuleInstanceRuns(
      final int index,
      final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType vUsedModuleInstanceRuns)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._usedModuleInstanceRunsList.size()) {
      throw new IndexOutOfBoundsException();
    }

    this._usedModuleInstanceRunsList.set(index, vUsedModuleInstanceRuns);
  }

  /**
   * Same clear-then-copy behaviour as setExternalForecastTime(array), for module instance run
   * keys.
   */
  public void setUsedModuleInstanceRuns(
      final nl.ixvodex.fews.castor.ModuleInstanceRunKeyComplexType[] usedModuleInstanceRunsArray) {
    // -- copy array
    this._usedModuleInstanceRunsList.clear();

    for (int i = 0; i < usedModuleInstanceRunsArray.length; i++) {
      this._usedModuleInstanceRunsList.add(usedModuleInstanceRunsArray[i]);
    }
  }

  /**
   * Static factory that reads XML from the reader into a new instance using Castor's Unmarshaller
   * with this class as the target type; the cast matches the class passed in, and the caller keeps
   * ownership of the reader.
   */
  public static nl.ixvodex.fews.castor.TaskRunPropertiesComplexType unmarshalTaskRunPropertiesComplexType(
      final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    return (nl.ixvodex.fews.castor.TaskRunPropertiesComplexType) org.exolab.castor.xml.Unmarshaller
        .unmarshal(nl.ixvodex.fews.castor.TaskRunPropertiesComplexType.class, reader);
  }

  /**
   * Creates a new Castor Validator for each call and checks this object with it; a failed check is
   * reported by throwing ValidationException, and a normal return means the object passed.
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }
}
