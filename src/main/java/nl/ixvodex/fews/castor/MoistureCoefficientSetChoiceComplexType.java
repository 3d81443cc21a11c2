/*
 * Holds two independent ordered lists of coefficient sets, one of optical depth sets and one of
 * soil moisture sets, and reads or writes them as XML through Castor. Each list has its own add,
 * get, set, remove, clear, count and enumerate methods, and a change to one list never affects the
 * other. Both lists are created in the constructor and never reassigned. Validation and
 * marshalling pass the whole object, with both lists, to Castor at once.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Specifies the set of coefficient parameters that shall be
 *          used in the computations
 * 
 * 
 */
@SuppressWarnings("serial")
public class MoistureCoefficientSetChoiceComplexType implements java.io.Serializable {

  // --------------------------/
  // - Class/Member Variables -/
  // --------------------------/

  private java.util.ArrayList _opticalDepthList;

  /**
   * Separate from the optical depth list, with its own count, order and duplicates.
   */
  private java.util.ArrayList _soilMoistureList;

  // ----------------/
  // - Constructors -/
  // ----------------/

  public MoistureCoefficientSetChoiceComplexType() {
    super();
    _opticalDepthList = new ArrayList();
    // Both lists start empty, so a fresh object reports 0 for each count and both array getters
    // return zero-length arrays rather than null.
    _soilMoistureList = new ArrayList();
  }

  // -----------/
  // - Methods -/
  // -----------/

  /**
   * Method addOpticalDepth
   * 
   * @param vOpticalDepth
   */
  public void addOpticalDepth(
      final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth)
      throws java.lang.IndexOutOfBoundsException {
    _opticalDepthList.add(vOpticalDepth);
  }

  /**
   * Method addOpticalDepth
   * 
   * @param vIndex
   * @param vOpticalDepth
   */
  public void addOpticalDepth(
      final int vIndex,
      final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth)
      throws java.lang.IndexOutOfBoundsException {
    // ArrayList accepts an index from 0 to the optical depth count inclusive and shifts later
    // entries right; on a list of 3, index 3 appends and index 4 throws IndexOutOfBoundsException.
    _opticalDepthList.add(vIndex, vOpticalDepth);
  }

  /**
   * Method addSoilMoisture
   * 
   * @param vSoilMoisture
   */
  public void addSoilMoisture(
      final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture)
      throws java.lang.IndexOutOfBoundsException {
    _soilMoistureList.add(vSoilMoisture);
  }

  /**
   * Method addSoilMoisture
   * 
   * @param vIndex
   * @param vSoilMoisture
   */
  public void addSoilMoisture(
      final int vIndex,
      final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture)
      throws java.lang.IndexOutOfBoundsException {
    // Same rule as for optical depth, but counted against the soil moisture list only; the optical
    // depth list's size plays no part.
    _soilMoistureList.add(vIndex, vSoilMoisture);
  }

  /**
   * Method clearOpticalDepth
   */
  public void clearOpticalDepth() {
    // Empties only the optical depth list; soil moisture entries stay as they are.
    _opticalDepthList.clear();
  }

  /**
   * Method clearSoilMoisture
   */
  public void clearSoilMoisture() {
    // Empties only the soil moisture list; optical depth entries stay as they are.
    _soilMoistureList.clear();
  }

  /**
   * Method enumerateOpticalDepth
   */
  public java.util.Enumeration enumerateOpticalDepth() {
    // Wraps the live list iterator, so the optical depth list should not be changed while the
    // enumeration is in use.
    return new org.exolab.castor.util.IteratorEnumeration(_opticalDepthList.iterator());
  }

  /**
   * Method enumerateSoilMoisture
   */
  public java.util.Enumeration enumerateSoilMoisture() {
    return new org.exolab.castor.util.IteratorEnumeration(_soilMoistureList.iterator());
  }

  /**
   * Method getOpticalDepth
   * 
   * @param vIndex
   */
  public nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType getOpticalDepth(
      final int vIndex) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _opticalDepthList.size()) {
      // Negative indexes are rejected here; any index outside 0 to count minus one ends in
      // IndexOutOfBoundsException.
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType) _opticalDepthList.get(
        vIndex);
  }

  /**
   * Method getOpticalDepth
   */
  public nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[] getOpticalDepth() {
    final int size = _opticalDepthList.size();
    // A new array sized to the current count is filled in list order; changing the array leaves
    // the list alone, but its elements are the same objects.
    final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType) _opticalDepthList.get(
          index);
    }
    return mArray;
  }

  /**
   * Method getOpticalDepthCount
   */
  public int getOpticalDepthCount() {
    return _opticalDepthList.size();
  }

  /**
   * Method getSoilMoisture
   * 
   * @param vIndex
   */
  public nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType getSoilMoisture(
      final int vIndex) throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _soilMoistureList.size()) {
      // Bounds are checked against the soil moisture list alone, so an index valid for optical
      // depth may still throw here.
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType) _soilMoistureList.get(
        vIndex);
  }

  /**
   * Method getSoilMoisture
   */
  public nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[] getSoilMoisture() {
    final int size = _soilMoistureList.size();
    // Built fresh on each call, like the optical depth array, so two calls return different arrays
    // holding the same objects.
    final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType) _soilMoistureList.get(
          index);
    }
    return mArray;
  }

  /**
   * Method getSoilMoistureCount
   */
  public int getSoilMoistureCount() {
    return _soilMoistureList.size();
  }

  /**
   * Method isValid
   */
  public boolean isValid() {
    try {
      // Only ValidationException is caught and turned into false; other exceptions reach the
      // caller.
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
    // ValidationException is part of the signature because Castor's Marshaller can validate the
    // object while writing it.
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
   * Method removeOpticalDepth
   * 
   * @param vOpticalDepth
   */
  public boolean removeOpticalDepth(
      final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth) {
    // Matches by equals, drops only the first matching optical depth set and returns false when
    // none is found.
    boolean removed = _opticalDepthList.remove(vOpticalDepth);
    return removed;
  }

  /**
   * Method removeSoilMoisture
   * 
   * @param vSoilMoisture
   */
  public boolean removeSoilMoisture(
      final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture) {
    // Matches by equals in the soil moisture list only; an equal object in the optical depth list
    // is not touched.
    boolean removed = _soilMoistureList.remove(vSoilMoisture);
    return removed;
  }

  /**
   * Method setOpticalDepth
   * 
   * @param vIndex
   * @param vOpticalDepth
   */
  public void setOpticalDepth(
      final int vIndex,
      final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vOpticalDepth)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _opticalDepthList.size()) {
      throw new IndexOutOfBoundsException();
    }
    // Replaces one entry in place, so the count stays the same; use add to grow the list.
    _opticalDepthList.set(vIndex, vOpticalDepth);
  }

  /**
   * Method setOpticalDepth
   * 
   * @param vOpticalDepthArray
   */
  public void setOpticalDepth(
      final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[] vOpticalDepthArray) {
    // -- copy array
    _opticalDepthList.clear();

    for (int i = 0; i < vOpticalDepthArray.length; i++) {
      // The clear ran first, so after the loop the list holds exactly the array's entries in array
      // order; a null array throws NullPointerException after the clear, leaving the list empty.
      _opticalDepthList.add(vOpticalDepthArray[i]);
    }
  }

  /**
   * Method setSoilMoisture
   * 
   * @param vIndex
   * @param vSoilMoisture
   */
  public void setSoilMoisture(
      final int vIndex,
      final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vSoilMoisture)
      throws java.lang.IndexOutOfBoundsException {
    // check bounds for index
    if (vIndex < 0 || vIndex > _soilMoistureList.size()) {
      throw new IndexOutOfBoundsException();
    }
    // Replaces one soil moisture entry in place and leaves the count unchanged.
    _soilMoistureList.set(vIndex, vSoilMoisture);
  }

  /**
   * Method setSoilMoisture
   * 
   * @param vSoilMoistureArray
   */
  public void setSoilMoisture(
      final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[] vSoilMoistureArray) {
    // -- copy array
    _soilMoistureList.clear();

    for (int i = 0; i < vSoilMoistureArray.length; i++) {
      // The old soil moisture entries are gone before copying, and the optical depth list is left
      // untouched.
      _soilMoistureList.add(vSoilMoistureArray[i]);
    }
  }

  /**
   * Method unmarshalMoistureCoefficientSetChoiceComplexType
   * 
   * @param reader
   */
  public static nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType unmarshalMoistureCoefficientSetChoiceComplexType(
      final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
      org.exolab.castor.xml.ValidationException {
    // Castor builds a new object from the reader with this class as the target, which the cast
    // relies on.
    return (nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(
        nl.ixvodex.fews.castor.MoistureCoefficientSetChoiceComplexType.class, reader);
  }

  /**
   * Method validate
   */
  public void validate() throws org.exolab.castor.xml.ValidationException {
    // A new Validator is made per call and checks the whole object, both lists included, throwing
    // ValidationException when it does not conform.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
