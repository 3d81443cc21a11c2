/*
 * Holds an ordered, growable list of module state export activity objects and moves it to and from
 * XML through Castor. All list methods read or edit the one ArrayList created in the constructor,
 * which is never reassigned, so it is never null. The array getter copies the current entries into
 * a new array and the array setter replaces the whole contents. validate, isValid and the two
 * marshal methods hand the whole object to Castor's Validator and Marshaller.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Activity element that is used for a specification of an export
 *         of module states.
 * 
 * 
 */
@SuppressWarnings("serial")
public class ModuleStatesExportActivityComplexType
    implements
    java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private java.util.ArrayList _moduleStateExportActivityList;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public ModuleStatesExportActivityComplexType() {
    super();
    // Created once here and never reassigned, so the other methods need no null check; it starts
    // empty and accepts duplicate and null entries.
    _moduleStateExportActivityList = new ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addModuleStateExportActivity
   * 
   * @param vModuleStateExportActivity
   */
  public void addModuleStateExportActivity(
      final nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType vModuleStateExportActivity)
      throws java.lang.IndexOutOfBoundsException {
    _moduleStateExportActivityList.add(vModuleStateExportActivity);
  }

  /**
   * Method addModuleStateExportActivity
   * 
   * @param vIndex
   * @param vModuleStateExportActivity
   */
  public void addModuleStateExportActivity(
      final int vIndex,
      final nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType vModuleStateExportActivity)
      throws java.lang.IndexOutOfBoundsException {
    // ArrayList accepts an index from 0 to the current count inclusive and shifts later entries
    // one place right; for example, on a list of 2, index 2 appends and index 3 throws
    // IndexOutOfBoundsException.
    _moduleStateExportActivityList.add(vIndex, vModuleStateExportActivity);
  }

  /**
   * Method clearModuleStateExportActivity
   */
  public void clearModuleStateExportActivity() {
    _moduleStateExportActivityList.clear();
  }

  /**
   * Method enumerateModuleStateExportActivity
   */
  public java.util.Enumeration enumerateModuleStateExportActivity() {
    // The enumeration reads the live list through its iterator, so the list should not be changed
    // until the enumeration is finished.
    return new org.exolab.castor.util.IteratorEnumeration(_moduleStateExportActivityList.iterator());
  }

  /**
   * Method getModuleStateExportActivity
   * 
   * @param vIndex
   */
  public nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType getModuleStateExportActivity(
      final int vIndex) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _moduleStateExportActivityList.size()) {
      // Negative indexes stop here; any index outside 0 to count minus one ends in
      // IndexOutOfBoundsException.
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType) _moduleStateExportActivityList.get(vIndex);
  }

  /**
   * Method getModuleStateExportActivity
   */
  public nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType[] getModuleStateExportActivity() {
    final int size = _moduleStateExportActivityList.size();
    // A new array of exactly the current count is filled in list order, so changing the array does
    // not change the list, though its elements are the same objects.
    final nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType[] mArray = new nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType) _moduleStateExportActivityList.get(index);
    }
    return mArray;
  }

  /**
   * Method getModuleStateExportActivityCount
   */
  public int getModuleStateExportActivityCount() {
    return _moduleStateExportActivityList.size();
  }

  /**
   * Method isValid
   */
  public boolean isValid() {
    try {
      // Only ValidationException is turned into false; any other exception thrown during
      // validation still propagates to the caller.
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  /**
   * Method marshal
   * 
   * @param out
   */
  public void marshal(final java.io.Writer out)
      throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  /**
   * Method marshal
   * 
   * @param handler
   */
  public void marshal(final org.xml.sax.ContentHandler handler)
      throws java.io.IOException, org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * Method removeModuleStateExportActivity
   * 
   * @param vModuleStateExportActivity
   */
  public boolean removeModuleStateExportActivity(
      final nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType vModuleStateExportActivity) {
    // ArrayList.remove(Object) matches by equals, drops only the first match and returns false
    // when none is found.
    boolean removed = _moduleStateExportActivityList.remove(vModuleStateExportActivity);
    return removed;
  }

  /**
   * Method setModuleStateExportActivity
   * 
   * @param vIndex
   * @param vModuleStateExportActivity
   */
  public void setModuleStateExportActivity(
      final int vIndex,
      final nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType vModuleStateExportActivity)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _moduleStateExportActivityList.size()) {
      throw new IndexOutOfBoundsException();
    }
    _moduleStateExportActivityList.set(vIndex, vModuleStateExportActivity);
  }

  /**
   * Method setModuleStateExportActivity
   * 
   * @param vModuleStateExportActivityArray
   */
  public void setModuleStateExportActivity(
      final nl.ixvodex.fews.castor.ModuleStateExportActivityComplexType[] vModuleStateExportActivityArray) {
    // -- copy array
    _moduleStateExportActivityList.clear();

    // The list is emptied before copying, so the array fully replaces the old entries; a null
    // array throws NullPointerException after the clear, leaving the list empty.
    for (int i = 0; i < vModuleStateExportActivityArray.length; i++) {
      _moduleStateExportActivityList.add(vModuleStateExportActivityArray[i]);
    }
  }

  /**
   * Method unmarshalModuleStatesExportActivityComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ModuleStatesExportActivityComplexType unmarshalModuleStatesExportActivityComplexType(
      final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    // Castor builds a new instance from the reader with this class as the target type, and the
    // cast relies on that.
    return (nl.ixvodex.fews.castor.ModuleStatesExportActivityComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        nl.ixvodex.fews.castor.ModuleStatesExportActivityComplexType.class, reader);
  }

  /**
   * Method validate
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    // A new Validator is built on every call and checks this object, throwing ValidationException
    // when it does not conform.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
