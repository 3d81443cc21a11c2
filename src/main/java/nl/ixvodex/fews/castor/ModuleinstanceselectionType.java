/*
 * Keeps an ordered list of module instance id strings and reads or writes it as XML through
 * Castor. Every accessor works on one ArrayList created in the constructor, so ids keep their
 * insertion order and duplicates are kept. Callers edit the list piece by piece with add, set and
 * remove, or replace it all with the array setter. They then call validate, isValid or a marshal
 * method to check or emit it.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Allows restricting to a number of given module instances
 * 
 * 
 */
@SuppressWarnings("serial")
public class ModuleinstanceselectionType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private java.util.ArrayList _moduleinstanceidList;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public ModuleinstanceselectionType() {
    super();
    // The list starts empty and is never reassigned, so a fresh object reports a count of 0 and
    // its array getter returns a zero-length array, not null.
    _moduleinstanceidList = new ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addModuleinstanceid
   * 
   * @param vModuleinstanceid
   */
  public void addModuleinstanceid(final java.lang.String vModuleinstanceid)
      throws java.lang.IndexOutOfBoundsException {
    _moduleinstanceidList.add(vModuleinstanceid);
  }

  /**
   * Method addModuleinstanceid
   * 
   * @param vIndex
   * @param vModuleinstanceid
   */
  public void addModuleinstanceid(final int vIndex, final java.lang.String vModuleinstanceid)
      throws java.lang.IndexOutOfBoundsException {
    // An index from 0 to the count inclusive is accepted; with ids ["a","b"], inserting "x" at 1
    // gives ["a","x","b"].
    _moduleinstanceidList.add(vIndex, vModuleinstanceid);
  }

  /**
   * Method clearModuleinstanceid
   */
  public void clearModuleinstanceid() {
    _moduleinstanceidList.clear();
  }

  /**
   * Method enumerateModuleinstanceid
   */
  public java.util.Enumeration enumerateModuleinstanceid() {
    return new org.exolab.castor.util.IteratorEnumeration(_moduleinstanceidList.iterator());
  }

  /**
   * Method getModuleinstanceid
   * 
   * @param vIndex
   */
  public java.lang.String getModuleinstanceid(final int vIndex)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _moduleinstanceidList.size()) {
      // Negative indexes are rejected here; any index outside 0 to count minus one ends in
      // IndexOutOfBoundsException.
      throw new IndexOutOfBoundsException();
    }

    return (java.lang.String) _moduleinstanceidList.get(vIndex);
  }

  /**
   * Method getModuleinstanceid
   */
  public java.lang.String[] getModuleinstanceid() {
    final int size = _moduleinstanceidList.size();
    final java.lang.String[] mArray = new java.lang.String[size];
    for (int index = 0; index < size; index++) {
      // Each entry is cast back to String; the typed add and set methods only let Strings in, so
      // the cast holds for values added through this class.
      mArray[index] = (java.lang.String) _moduleinstanceidList.get(index);
    }
    return mArray;
  }

  /**
   * Method getModuleinstanceidCount
   */
  public int getModuleinstanceidCount() {
    return _moduleinstanceidList.size();
  }

  /**
   * Method isValid
   */
  public boolean isValid() {
    try {
      // A ValidationException becomes false; other exceptions still propagate.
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
   * Method removeModuleinstanceid
   * 
   * @param vModuleinstanceid
   */
  public boolean removeModuleinstanceid(final java.lang.String vModuleinstanceid) {
    // String equals decides the match, so removing "a" drops the first equal id even when it is a
    // different String object, and later duplicates remain.
    boolean removed = _moduleinstanceidList.remove(vModuleinstanceid);
    return removed;
  }

  /**
   * Method setModuleinstanceid
   * 
   * @param vIndex
   * @param vModuleinstanceid
   */
  public void setModuleinstanceid(final int vIndex, final java.lang.String vModuleinstanceid)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _moduleinstanceidList.size()) {
      throw new IndexOutOfBoundsException();
    }
    // set overwrites one entry in place and leaves the count unchanged; use add to grow the list.
    _moduleinstanceidList.set(vIndex, vModuleinstanceid);
  }

  /**
   * Method setModuleinstanceid
   * 
   * @param vModuleinstanceidArray
   */
  public void setModuleinstanceid(final java.lang.String[] vModuleinstanceidArray) {
    // -- copy array
    _moduleinstanceidList.clear();

    // The clear above runs first, so the array's ids fully replace the old ones in array order;
    // null elements are copied as they are.
    for (int i = 0; i < vModuleinstanceidArray.length; i++) {
      _moduleinstanceidList.add(vModuleinstanceidArray[i]);
    }
  }

  /**
   * Method unmarshalModuleinstanceselectionType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.ModuleinstanceselectionType unmarshalModuleinstanceselectionType(
      final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    // Castor creates a new object from the reader, and the cast depends on it returning this
    // class.
    return (nl.ixvodex.fews.castor.ModuleinstanceselectionType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        nl.ixvodex.fews.castor.ModuleinstanceselectionType.class, reader);
  }

  /**
   * Method validate
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
