package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class MoistureOpticalDepthComplexTypeChoice.
 */
public class MoistureOpticalDepthComplexTypeChoice implements java.io.Serializable {

  //--------------------------/
  //- Class/Member Variables -/
  //--------------------------/

  /**
   * Field _coefficientSetList.
   */
  private java.util.ArrayList _coefficientSetList;

  /**
   * Field _coefficientReferenceGroup.
   */
  private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;


  //----------------/
  //- Constructors -/
  //----------------/

  public MoistureOpticalDepthComplexTypeChoice() {
    super();
    // The list is created here and never reassigned, so it is never null and starts empty; every
    // method can use it without a null check.
    this._coefficientSetList = new ArrayList();
  }


  //-----------/
  //- Methods -/
  //-----------/

  /**
   * 
   * 
   * @param vCoefficientSet
   * @throws IndexOutOfBoundsException if the index given is outside
   * the bounds of the collection
   */
  public void addCoefficientSet(final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet)
  throws IndexOutOfBoundsException {
    // Appends at the end. ArrayList accepts null and duplicates, so the same set can be stored
    // twice. A plain append cannot raise the declared IndexOutOfBoundsException.
    this._coefficientSetList.add(vCoefficientSet);
  }

  /**
   * 
   * 
   * @param index
   * @param vCoefficientSet
   * @throws IndexOutOfBoundsException if the index given is outside
   * the bounds of the collection
   */
  public void addCoefficientSet(final int index, final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet)
  throws IndexOutOfBoundsException {
    // ArrayList accepts indices 0 through size here. For example, with 3 sets, index 3 appends and
    // index 4 throws IndexOutOfBoundsException, leaving the list unchanged.
    this._coefficientSetList.add(index, vCoefficientSet);
  }

  /**
   * Method clearCoefficientSet.
   */
  public void clearCoefficientSet() {
    // Empties the list but leaves the coefficient reference group as it was.
    this._coefficientSetList.clear();
  }

  /**
   * Method enumerateCoefficientSet.
   * 
   * @return an Enumeration over all
   * nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType
   * elements
   */
  public java.util.Enumeration enumerateCoefficientSet() {
    // The enumeration walks the live list. Adding or removing sets before it finishes makes its
    // next step fail with ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(this._coefficientSetList.iterator());
  }

  /**
   * Method getCoefficientReferenceGroup.
   * 
   * @return the value of field 'CoefficientReferenceGroup'.
   */
  public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
    // Returns null until set. This class does not stop it being set alongside a non-empty
    // coefficient set list.
    return this._coefficientReferenceGroup;
  }

  /**
   * Method getCoefficientSet.
   * 
   * @param index
   * @throws IndexOutOfBoundsException if the index given is outside
   * the bounds of the collection
   * @return the value of the
   * nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType
   * at the given index
   */
  public nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType getCoefficientSet(final int index)
  throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._coefficientSetList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType) _coefficientSetList.get(index);
  }

  /**
   * Method getCoefficientSet.Returns the contents of the collection
   * in an Array.
   * 
   * @return this collection as an Array
   */
  public nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[] getCoefficientSet() {
    int size = this._coefficientSetList.size();
    // Each call builds a new array of exactly the current size, which is empty when there are no
    // sets. The elements are the same objects the list holds: editing one changes the stored set,
    // but replacing an array slot does not.
    nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType) _coefficientSetList.get(index);
    }
    return mArray;
  }

  /**
   * Method getCoefficientSetCount.
   * 
   * @return the size of this collection
   */
  public int getCoefficientSetCount() {
    return this._coefficientSetList.size();
  }

  /**
   * Method isValid.
   * 
   * @return true if this object is valid according to the schema
   */
  public boolean isValid() {
    try {
      validate();
    }
    catch (org.exolab.castor.xml.ValidationException vex) {
      // Validation failure becomes false here and its reason is dropped.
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
  public void marshal(final java.io.Writer out)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
  public void marshal(final org.xml.sax.ContentHandler handler)
  throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  /**
   * 
   * 
   * @param vCoefficientSet
   * @return true if the object was removed from the collection.
   */
  public boolean removeCoefficientSet(final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet) {
    // ArrayList.remove(Object) drops only the first entry equal to the argument, so a set added
    // twice needs two calls.
    boolean removed = _coefficientSetList.remove(vCoefficientSet);
    return removed;
  }

  /**
   * Method setCoefficientReferenceGroup.
   * 
   * @param coefficientReferenceGroup the value of field
   * 'coefficientReferenceGroup'.
   */
  public void setCoefficientReferenceGroup(final nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup) {
    // Does not touch the coefficient set list; both can be filled at once.
    this._coefficientReferenceGroup = coefficientReferenceGroup;
  }

  /**
   * 
   * 
   * @param index
   * @param vCoefficientSet
   * @throws IndexOutOfBoundsException if the index given is outside
   * the bounds of the collection
   */
  public void setCoefficientSet(final int index, final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType vCoefficientSet)
  throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index >= this._coefficientSetList.size()) {
      throw new IndexOutOfBoundsException();
    }
    this._coefficientSetList.set(index, vCoefficientSet);
  }

  /**
   * 
   * 
   * @param vCoefficientSetArray
   */
  public void setCoefficientSet(final nl.ixvodex.fews.castor.MoistureOpticalDepthCoefficientSetComplexType[] vCoefficientSetArray) {
    //-- copy array
    _coefficientSetList.clear();

    // The list was cleared just above. A null array therefore throws NullPointerException with the
    // old sets already gone. Only the elements are stored, not the array itself, and null elements
    // are kept as they are.
    for (int i = 0; i < vCoefficientSetArray.length; i++) {
      this._coefficientSetList.add(vCoefficientSetArray[i]);
    }
  }

  /**
   * Method unmarshalMoistureOpticalDepthComplexTypeChoice
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice
   */
  public static nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice unmarshalMoistureOpticalDepthComplexTypeChoice(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The cast holds because Unmarshaller is asked for this exact class.
    return (nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureOpticalDepthComplexTypeChoice.class, reader);
  }

  /**
   * 
   * 
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  public void validate()
  throws org.exolab.castor.xml.ValidationException {
    // A new Validator per call; isValid() depends on this throwing on failure.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
