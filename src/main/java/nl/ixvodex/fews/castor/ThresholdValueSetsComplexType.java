/*
 * Holds a list of threshold value sets plus one optional event time view period. The list is a raw
 * ArrayList whose elements are cast to ThresholdValueSetComplexType on every read, with
 * index-based add, get and set methods and remove, clear, count and enumerate methods.
 * Marshalling, unmarshalling and validation go through Castor's static entry points, which look up
 * the class descriptor for this type.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.xml.sax.ContentHandler;

@SuppressWarnings({"serial", "rawtypes"})
public class ThresholdValueSetsComplexType implements Serializable {

  // Created in the constructor and never reassigned; the array setter refills it in place.
  private ArrayList _thresholdValueSetList;
  // Stays null until setEventTimeViewPeriod is called, and the getter then returns null.
  private RelativePeriodComplexType _eventTimeViewPeriod;

  public ThresholdValueSetsComplexType() {
    super();
    _thresholdValueSetList = new ArrayList();
  }

  // Appends at the end, keeping insertion order for marshalling and the array getter.
  public void addThresholdValueSet(ThresholdValueSetComplexType vThresholdValueSet)
      throws IndexOutOfBoundsException {
    _thresholdValueSetList.add(vThresholdValueSet);
  }

  // Inserts and shifts later entries right; ArrayList accepts indexes 0 through size, so index 0
  // on an empty list works and index 1 throws IndexOutOfBoundsException.
  public void addThresholdValueSet(int index, ThresholdValueSetComplexType vThresholdValueSet)
      throws IndexOutOfBoundsException {
    _thresholdValueSetList.add(index, vThresholdValueSet);
  }

  public void clearThresholdValueSet() {
    _thresholdValueSetList.clear();
  }

  // Wraps the live fail-fast iterator, so changing the list while enumerating makes the next step
  // throw ConcurrentModificationException.
  public Enumeration enumerateThresholdValueSet() {
    return new IteratorEnumeration(_thresholdValueSetList.iterator());
  }

  public RelativePeriodComplexType getEventTimeViewPeriod() {
    return this._eventTimeViewPeriod;
  }

  public ThresholdValueSetComplexType getThresholdValueSet(int index)
      throws IndexOutOfBoundsException {
    if (index < 0 || index > _thresholdValueSetList.size()) {
      throw new IndexOutOfBoundsException();
    }

    return (ThresholdValueSetComplexType) _thresholdValueSetList.get(index);
  }

  // Copies into a new array in list order, e.g. two sets give a two-element array; the array is
  // new, but the set objects are shared.
  public ThresholdValueSetComplexType[] getThresholdValueSet() {
    int size = _thresholdValueSetList.size();
    ThresholdValueSetComplexType[] mArray = new ThresholdValueSetComplexType[size];
    for (int index = 0; index < size; index++) {
      mArray[index] = (ThresholdValueSetComplexType) _thresholdValueSetList.get(index);
    }
    return mArray;
  }

  public int getThresholdValueSetCount() {
    return _thresholdValueSetList.size();
  }

  // Only a ValidationException becomes false; other exceptions still propagate.
  public boolean isValid() {
    try {
      validate();
    } catch (org.exolab.castor.xml.ValidationException vex) {
      return false;
    }
    return true;
  }

  public void marshal(Writer out)
      throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, out);
  }

  public void marshal(ContentHandler handler)
      throws java.io.IOException,
          org.exolab.castor.xml.MarshalException,
          org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Marshaller.marshal(this, handler);
  }

  // Removes the first set equal by equals; returns false and changes nothing when there is no
  // match.
  public boolean removeThresholdValueSet(ThresholdValueSetComplexType vThresholdValueSet) {
    boolean removed = _thresholdValueSetList.remove(vThresholdValueSet);
    return removed;
  }

  public void setEventTimeViewPeriod(RelativePeriodComplexType vEventTimeViewPeriod) {
    this._eventTimeViewPeriod = vEventTimeViewPeriod;
  }

  // Replaces the element at index without shifting the others.
  public void setThresholdValueSet(
      int index, ThresholdValueSetComplexType vThresholdValueSet)
      throws IndexOutOfBoundsException {
    if (index < 0 || index > _thresholdValueSetList.size()) {
      throw new IndexOutOfBoundsException();
    }
    _thresholdValueSetList.set(index, vThresholdValueSet);
  }

  // Clears first and then copies in array order, so an empty array leaves the list empty and a
  // null array throws NullPointerException after the clear.
  public void setThresholdValueSet(ThresholdValueSetComplexType[] thresholdValueSetArray) {
    _thresholdValueSetList.clear();

    for (int i = 0; i < thresholdValueSetArray.length; i++) {
      _thresholdValueSetList.add(thresholdValueSetArray[i]);
    }
  }

  // Castor builds a new instance from the XML using this type's descriptor; the Object result is
  // cast back.
  public static ThresholdValueSetsComplexType unmarshalThresholdValueSetsComplexType(
      Reader reader)
      throws org.exolab.castor.xml.MarshalException,
          org.exolab.castor.xml.ValidationException {
    return (ThresholdValueSetsComplexType)
        org.exolab.castor.xml.Unmarshaller.unmarshal(ThresholdValueSetsComplexType.class, reader);
  }

  // Each call uses a fresh Castor Validator and throws ValidationException when a descriptor rule
  // is broken.
  public void validate() throws org.exolab.castor.xml.ValidationException {
    org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
    validator.validate(this);
  }

}
