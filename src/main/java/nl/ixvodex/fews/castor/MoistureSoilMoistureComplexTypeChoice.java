package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class MoistureSoilMoistureComplexTypeChoice.
 */
public class MoistureSoilMoistureComplexTypeChoice implements java.io.Serializable {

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

  public MoistureSoilMoistureComplexTypeChoice() {
    super();
    // Assigned only here, so the list is never null and starts empty.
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
  public void addCoefficientSet(final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vCoefficientSet)
  throws IndexOutOfBoundsException {
    // Appends at the end; null and repeated entries are accepted. The declared
    // IndexOutOfBoundsException cannot occur for a plain append.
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
  public void addCoefficientSet(final int index, final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vCoefficientSet)
  throws IndexOutOfBoundsException {
    // Valid indices run from 0 to size inclusive. For example, with 2 sets, index 2 appends and
    // index 3 throws, leaving the list unchanged.
    this._coefficientSetList.add(index, vCoefficientSet);
  }

  /**
   * Method clearCoefficientSet.
   */
  public void clearCoefficientSet() {
    // Leaves the coefficient reference group untouched.
    this._coefficientSetList.clear();
  }

  /**
   * Method enumerateCoefficientSet.
   * 
   * @return an Enumeration over all
   * nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType
   * elements
   */
  public java.util.Enumeration enumerateCoefficientSet() {
    // Backed by a live iterator. Changing the list mid-walk makes the next step throw
    // ConcurrentModificationException.
    return new org.exolab.castor.util.IteratorEnumeration(this._coefficientSetList.iterator());
  }

  /**
   * Method getCoefficientReferenceGroup.
   * 
   * @return the value of field 'CoefficientReferenceGroup'.
   */
  public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() {
    // Returns null until set; it can coexist with a non-empty coefficient set list.
    return this._coefficientReferenceGroup;
  }

  /**
   * Method getCoefficientSet.
   * 
   * @param index
   * @throws IndexOutOfBoundsException if the index given is outside
   * the bounds of the collection
   * @return the value of the
   * nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType
   * at the given index
   */
  public nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType getCoefficientSet(final int index)
  throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._coefficientSetList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType) _coefficientSetList.get(index);
  }

  /**
   * Method getCoefficientSet.Returns the contents of the collection
   * in an Array.
   * 
   * @return this collection as an Array
   */
  public nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[] getCoefficientSet() {
    int size = this._coefficientSetList.size();
    // A new array sized to the list on every call, and empty when there are no sets. Its slots
    // point at the stored objects, so editing an element changes the stored set, but reassigning a
    // slot does not.
    nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType) _coefficientSetList.get(index);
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
      // The validation message is dropped; only true or false reaches the caller.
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
  public boolean removeCoefficientSet(final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vCoefficientSet) {
    // Removes only the first entry equal to the argument; further duplicates stay.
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
    // Does not clear the coefficient set list.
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
  public void setCoefficientSet(final int index, final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType vCoefficientSet)
  throws IndexOutOfBoundsException {
    // check bounds for index
    if (index < 0 || index > this._coefficientSetList.size()) {
      throw new IndexOutOfBoundsException();
    }
    this._coefficientSetList.set(index, vCoefficientSet);
  }

  /**
   * 
   * 
   * @param vCoefficientSetArray
   */
  public void setCoefficientSet(final nl.ixvodex.fews.castor.MoistureSoilMoistureCoefficientSetComplexType[] vCoefficientSetArray) {
    //-- copy array
    _coefficientSetList.clear();

    for (int i = 0; i < vCoefficientSetArray.length; i++) {
      // The list was emptied just above. A null array therefore throws NullPointerException after
      // the old sets are gone. Only the elements are stored, and null elements are kept.
      this._coefficientSetList.add(vCoefficientSetArray[i]);
    }
  }

  /**
   * Method unmarshalMoistureSoilMoistureComplexTypeChoice
   * 
   * @param reader
   * @throws org.exolab.castor.xml.MarshalException if object is
   * null or if any SAXException is thrown during marshaling
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   * @return the unmarshaled
   * nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice
   */
  public static nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice unmarshalMoistureSoilMoistureComplexTypeChoice(final java.io.Reader reader)
  throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    // The cast holds because this exact class was requested from Unmarshaller.
    return (nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MoistureSoilMoistureComplexTypeChoice.class, reader);
  }

  /**
   * 
   * 
   * @throws org.exolab.castor.xml.ValidationException if this
   * object is an invalid instance according to the schema
   */
  public void validate()
  throws org.exolab.castor.xml.ValidationException {
    // A fresh Validator each time; no state is shared between calls.
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
