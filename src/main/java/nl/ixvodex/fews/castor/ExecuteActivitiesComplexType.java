/*
 * Holds the content of an executeActivities element. That content is an ordered list of
 * waitForFileCreation entries, an ordered list of executeActivity entries, and an optional boolean
 * whose presence is tracked apart from its value. Both lists are raw ArrayLists, so the typed
 * accessors cast on the way out and the array getters copy into new arrays. marshal, the static
 * unmarshal method and validate hand the object to Castor, which reaches it through the accessors
 * that ExecuteActivitiesComplexTypeDescriptor registers. isValid turns a validation failure into
 * false.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ExecuteActivitiesComplexType implements java.io.Serializable {
  /**
   * This is the value reported when the flag was never set; getExecuteImportActivitiesOnError
   * returns it whatever the presence bit says.
   */
  private boolean _executeImportActivitiesOnError = false;

  /**
   * Presence bit: it becomes true only in setExecuteImportActivitiesOnError and false again only
   * in deleteExecuteImportActivitiesOnError.
   */
  private boolean _has_executeImportActivitiesOnError;

  /**
   * Both lists start empty and are never null, so on a fresh instance the count getters return 0
   * and the array getters return empty arrays.
   */
  private java.util.ArrayList _waitForFileCreationList = new ArrayList();

  private java.util.ArrayList _executeActivityList = new ArrayList();

  public ExecuteActivitiesComplexType() {
    super();
  }

  public void addExecuteActivity(ExecuteActivityComplexType vExecuteActivity) throws IndexOutOfBoundsException {
    _executeActivityList.add(vExecuteActivity);
  }

  /**
   * Inserts at index and shifts later entries right. ArrayList throws IndexOutOfBoundsException
   * for an index below 0 or above the size, and an index equal to the size appends.
   */
  public void addExecuteActivity(int index, ExecuteActivityComplexType vExecuteActivity) 
    throws IndexOutOfBoundsException {
    _executeActivityList.add(index, vExecuteActivity);
  }

  public void addWaitForFileCreation(WaitForFileCreationComplexType vWaitForFileCreation) throws IndexOutOfBoundsException {
    _waitForFileCreationList.add(vWaitForFileCreation);
  }

  public void addWaitForFileCreation(int index, WaitForFileCreationComplexType vWaitForFileCreation) 
    throws IndexOutOfBoundsException {
    _waitForFileCreationList.add(index, vWaitForFileCreation);
  }

  public void clearExecuteActivity() {
    _executeActivityList.clear();
  }

  public void clearWaitForFileCreation() {
    _waitForFileCreationList.clear();
  }

  /**
   * Lowers only the presence bit; the stored value stays and is still returned by the getter.
   */
  public void deleteExecuteImportActivitiesOnError() {
    this._has_executeImportActivitiesOnError= false;
  }

  /**
   * The enumeration walks the live list. ArrayList's iterator is fail-fast, so adding or removing
   * activities while enumerating throws ConcurrentModificationException on the next step.
   */
  public java.util.Enumeration enumerateExecuteActivity() {
    return new IteratorEnumeration(_executeActivityList.iterator());
  }

  public java.util.Enumeration enumerateWaitForFileCreation() {
    return new IteratorEnumeration(_waitForFileCreationList.iterator());
  }

  /**
   * Negative indexes are rejected here; any index at or beyond the size ends in
   * IndexOutOfBoundsException, thrown either by this check or by ArrayList.get.
   */
  public ExecuteActivityComplexType getExecuteActivity(int index) throws IndexOutOfBoundsException {
    //-- check bounds for index
    if ((index < 0) || (index > _executeActivityList.size())) {
      throw new IndexOutOfBoundsException();
    }
    return (ExecuteActivityComplexType) _executeActivityList.get(index);
  }

  /**
   * Builds a new array on each call, so replacing its slots leaves the list untouched, but the
   * activity objects themselves are shared. Example: after three adds the array has length 3, and
   * slot 0 holds the first one added.
   */
  public ExecuteActivityComplexType[] getExecuteActivity() {
    int size= _executeActivityList.size();
    ExecuteActivityComplexType[] mArray = new ExecuteActivityComplexType[size];
    for (int index= 0; index < size; index++) {
      mArray[index] = (ExecuteActivityComplexType) _executeActivityList.get(index);
    }
    return mArray;
  }

  public int getExecuteActivityCount() {
    return _executeActivityList.size();
  }

  /**
   * On a fresh object this returns false while hasExecuteImportActivitiesOnError also returns
   * false; only the has method tells an unset flag from an explicit false.
   */
  public boolean getExecuteImportActivitiesOnError() {
    return this._executeImportActivitiesOnError;
  }

  public WaitForFileCreationComplexType getWaitForFileCreation(int index)
    throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > _waitForFileCreationList.size()) {
      throw new IndexOutOfBoundsException();
    }
    
    return (WaitForFileCreationComplexType) _waitForFileCreationList.get(index);
  }

  public WaitForFileCreationComplexType[] getWaitForFileCreation() {
    int size = _waitForFileCreationList.size();
    WaitForFileCreationComplexType[] mArray = new WaitForFileCreationComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (WaitForFileCreationComplexType) _waitForFileCreationList.get(index);
    }
    
    return mArray;
  }

  public int getWaitForFileCreationCount() {
    return _waitForFileCreationList.size();
  }

  public boolean hasExecuteImportActivitiesOnError() {
    return this._has_executeImportActivitiesOnError;
  }

  /**
   * Runs the full validate() and reports only the outcome; the ValidationException and its message
   * are discarded.
   */
  public boolean isValid() {
    try {
        validate();
    }
    catch (org.exolab.castor.xml.ValidationException vex) {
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

  /**
   * Removes the first entry equal to the argument. If no entry matches, it returns false and the
   * list is unchanged.
   */
  public boolean removeExecuteActivity(ExecuteActivityComplexType vExecuteActivity) {
    boolean removed = _executeActivityList.remove(vExecuteActivity);
    return removed;
  }

  public boolean removeWaitForFileCreation(WaitForFileCreationComplexType vWaitForFileCreation) {
    boolean removed = _waitForFileCreationList.remove(vWaitForFileCreation);
    return removed;
  }

  public void setExecuteActivity(int index, ExecuteActivityComplexType vExecuteActivity) throws IndexOutOfBoundsException {
    //-- check bounds for index
    if ((index < 0) || (index > _executeActivityList.size())) {
      throw new IndexOutOfBoundsException();
    }
    _executeActivityList.set(index, vExecuteActivity);
  }

  /**
   * Replaces the whole list. Because the list is cleared first, a null array throws
   * NullPointerException after the old activities are already gone.
   */
  public void setExecuteActivity(ExecuteActivityComplexType[] executeActivityArray) {
    //-- copy array
    _executeActivityList.clear();
    for (int i = 0; i < executeActivityArray.length; i++) {
      _executeActivityList.add(executeActivityArray[i]);
    }
  }

  /**
   * Storing the value also raises the presence bit, so hasExecuteImportActivitiesOnError reports
   * true even when the value passed is false.
   */
  public void setExecuteImportActivitiesOnError(boolean vExecuteImportActivitiesOnError) {
    this._executeImportActivitiesOnError = vExecuteImportActivitiesOnError;
    this._has_executeImportActivitiesOnError = true;
  }

  public void setWaitForFileCreation(int index, WaitForFileCreationComplexType vWaitForFileCreation)
    throws IndexOutOfBoundsException {
    //-- check bounds for index
    if ((index < 0) || (index > _waitForFileCreationList.size())) {
      throw new IndexOutOfBoundsException();
    }
    _waitForFileCreationList.set(index, vWaitForFileCreation);
  }

  /**
   * Same clear-then-copy order as setExecuteActivity: with a null array the old entries are lost
   * before the exception.
   */
  public void setWaitForFileCreation(WaitForFileCreationComplexType[] waitForFileCreationArray) {
    //-- copy array
    _waitForFileCreationList.clear();
    for (int i = 0; i < waitForFileCreationArray.length; i++) {
      _waitForFileCreationList.add(waitForFileCreationArray[i]);
    }
  }

  /**
   * Castor creates the instance and fills it from the reader; the cast holds because this class is
   * passed as the target type.
   */
  public static ExecuteActivitiesComplexType unmarshalExecuteActivitiesComplexType(java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    return (ExecuteActivitiesComplexType) Unmarshaller.unmarshal(ExecuteActivitiesComplexType.class, reader);
  }

  /**
   * A new Castor Validator is created on each call to check this object; any failure surfaces as a
   * ValidationException.
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
