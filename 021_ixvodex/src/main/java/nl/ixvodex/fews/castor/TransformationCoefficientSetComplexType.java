/*
 * Holds one coefficient set as an XML-bindable bean: a string id, a single choice-group reference,
 * and two ordered lists, one of period-dependent and one of location-dependent coefficient sets.
 * Each list has the same family of methods (append or insert, indexed and whole-array get and set,
 * count, remove, clear and enumerate), and all of them work directly on a backing ArrayList. The
 * static unmarshal method builds an instance from a Reader through Castor. The marshal methods
 * write this object back out, and validate or isValid run Castor's Validator over its current
 * state.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TransformationCoefficientSetComplexType implements java.io.Serializable {
	
	
      /**
       * Null until setId is called or unmarshalling fills it; nothing in this class checks its
       * format.
       */
      private String _id;

      /**
       * A single reference, null until set. Unlike the two lists, it is stored and returned as is,
       * with no copying.
       */
      private CoefficientSetChoiceGroup _coefficientSetChoiceGroup;

      /**
       * Raw list that, within this class, is filled only through the typed add and set methods, so
       * the casts in the getters hold. It keeps insertion order and accepts duplicates and null.
       */
      private java.util.ArrayList _periodCoefficientSetList;

      private java.util.ArrayList _locationCoefficientSetList;


        /**
         * Both lists are created here and never reassigned, so every list method can use them
         * without a null check. The id and the choice group start out null.
         */
        public TransformationCoefficientSetComplexType() {
            super();
            _periodCoefficientSetList = new ArrayList();
            _locationCoefficientSetList = new ArrayList();
        }
      public void addLocationCoefficientSet(
                LocationDependentCoefficientSetComplexType vLocationCoefficientSet)
                throws java.lang.IndexOutOfBoundsException {
        _locationCoefficientSetList.add(vLocationCoefficientSet);
      }

      public void addLocationCoefficientSet(
                int index,
                LocationDependentCoefficientSetComplexType vLocationCoefficientSet)
                throws java.lang.IndexOutOfBoundsException {
        // Inserting shifts later elements to the right. ArrayList accepts indices 0 through its
        // size, so on a list of 2, index 2 appends and index 3 throws IndexOutOfBoundsException.
        _locationCoefficientSetList.add(index, vLocationCoefficientSet);
      }

      public void addPeriodCoefficientSet(
                PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
                throws java.lang.IndexOutOfBoundsException {
        _periodCoefficientSetList.add(vPeriodCoefficientSet);
      }

      public void addPeriodCoefficientSet(
                int index,
                PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
                throws java.lang.IndexOutOfBoundsException {
        _periodCoefficientSetList.add(index, vPeriodCoefficientSet);
      }

      public void clearLocationCoefficientSet() {
        _locationCoefficientSetList.clear();
      }

      public void clearPeriodCoefficientSet() {
        _periodCoefficientSetList.clear();
      }

      public java.util.Enumeration enumerateLocationCoefficientSet(
                ){
        // The enumeration reads the live list through its iterator. Adding or removing location
        // sets before it is exhausted makes the ArrayList iterator throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_locationCoefficientSetList.iterator());
      }

      public java.util.Enumeration enumeratePeriodCoefficientSet(
                ){
        return new org.exolab.castor.util.IteratorEnumeration(_periodCoefficientSetList.iterator());
      }

      public CoefficientSetChoiceGroup getCoefficientSetChoiceGroup() {
        return _coefficientSetChoiceGroup;
      }

      public String getId() {
        return _id;
      }

      public LocationDependentCoefficientSetComplexType getLocationCoefficientSet(
                int index)
                throws java.lang.IndexOutOfBoundsException {
        // Indices from 0 through the size pass this guard, and a negative index throws from the
        // else branch. ArrayList.get then applies its own bound, so with 2 elements index 2 passes
        // here but get throws IndexOutOfBoundsException.
        if (index >= 0 && index <= _locationCoefficientSetList.size()) {
            return (LocationDependentCoefficientSetComplexType)_locationCoefficientSetList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public LocationDependentCoefficientSetComplexType[] getLocationCoefficientSet(
                ){
          // Element references are copied into a new array sized to the list at this moment.
          // Replacing slots in the returned array leaves the list unchanged, though the contained
          // objects are shared, and an empty list yields a zero-length array.
          int size = _locationCoefficientSetList.size();
          LocationDependentCoefficientSetComplexType[] mArray 
              = new LocationDependentCoefficientSetComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (LocationDependentCoefficientSetComplexType) _locationCoefficientSetList.get(index);
          }
          return mArray;
      }

      public int getLocationCoefficientSetCount(
                ){
        return _locationCoefficientSetList.size();
      }

      public PeriodDependentCoefficientSetComplexType getPeriodCoefficientSet(
                int index)
                throws java.lang.IndexOutOfBoundsException {
        // Same bound rule as the location getter: an index equal to the size passes the guard, and
        // ArrayList.get rejects it.
        if (index >= 0 && index <= _periodCoefficientSetList.size()) {
            return (PeriodDependentCoefficientSetComplexType)_periodCoefficientSetList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public PeriodDependentCoefficientSetComplexType[] getPeriodCoefficientSet(
                ){
          int size = _periodCoefficientSetList.size();
          PeriodDependentCoefficientSetComplexType[] mArray 
              = new PeriodDependentCoefficientSetComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (PeriodDependentCoefficientSetComplexType) _periodCoefficientSetList.get(index);
          }
          return mArray;
      }

      public int getPeriodCoefficientSetCount(
                ){
        return _periodCoefficientSetList.size();
      }

      public boolean isValid(
                ){
        try {
            // A ValidationException from validate becomes false; any other runtime exception still
            // reaches the caller.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
      }

      public void marshal(
                final java.io.Writer out)
                throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor serialises this object as XML to the writer. The declared exceptions cover write
        // or mapping failures and content that Castor rejects.
        Marshaller.marshal(this, out);
      }

      public void marshal(
                final org.xml.sax.ContentHandler handler)
                throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
      }

      public boolean removeLocationCoefficientSet(
                LocationDependentCoefficientSetComplexType vLocationCoefficientSet) {
        // ArrayList.remove matches with equals and drops only the first match, returning false
        // when nothing matched. A duplicated entry therefore needs one call per copy.
        boolean removed = _locationCoefficientSetList.remove(vLocationCoefficientSet);
        return removed;
      }

      public boolean removePeriodCoefficientSet(
                PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet) {
        boolean removed = _periodCoefficientSetList.remove(vPeriodCoefficientSet);
        return removed;
      }

      public void setCoefficientSetChoiceGroup(
                CoefficientSetChoiceGroup coefficientSetChoiceGroup) {
        this._coefficientSetChoiceGroup = coefficientSetChoiceGroup;
      }

      public void setId(
                String id) {
        this._id = id;
      }

      public void setLocationCoefficientSet(
                final int index,
                LocationDependentCoefficientSetComplexType vLocationCoefficientSet)
                throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _locationCoefficientSetList.size()) {
            // The element is replaced in place without shifting the others. An index equal to the
            // current size passes the guard, but set itself then throws.
            _locationCoefficientSetList.set(index, vLocationCoefficientSet);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public void setLocationCoefficientSet(
                final LocationDependentCoefficientSetComplexType[] locationCoefficientSetArray) {
        //-- copy array
        _locationCoefficientSetList.clear();
        // The list is cleared before the loop reads the array's length, so passing null leaves the
        // list empty and then throws NullPointerException. The array's references are added; the
        // objects are not copied.
        for (int i = 0; i < locationCoefficientSetArray.length; i++) {
                _locationCoefficientSetList.add(locationCoefficientSetArray[i]);
        }
      }

      public void setPeriodCoefficientSet(
                int index,
                PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
                throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _periodCoefficientSetList.size()) {
            // Replaces in place. For a list of 3, indices 0 to 2 succeed, index 3 passes the guard
            // but set throws, and -1 throws from the else branch.
            _periodCoefficientSetList.set(index, vPeriodCoefficientSet);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public void setPeriodCoefficientSet(
                PeriodDependentCoefficientSetComplexType[] periodCoefficientSetArray) {
        //-- copy array
        _periodCoefficientSetList.clear();
        // As in the location setter, the list is emptied first, so a null argument ends with an
        // empty list and a NullPointerException.
        for (int i = 0; i < periodCoefficientSetArray.length; i++) {
                _periodCoefficientSetList.add(periodCoefficientSetArray[i]);
        }
      }

      public static TransformationCoefficientSetComplexType unmarshalTransformationCoefficientSetComplexType(
                final java.io.Reader reader)
                throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the XML from the reader into a new instance, which is then cast to this
        // class. MarshalException reports read or parse failures.
        return (TransformationCoefficientSetComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType.class, reader);
      }

      public void validate(
            )
        throws org.exolab.castor.xml.ValidationException {
            // A new Validator is created on each call and checks this object against the
            // constraints Castor holds for its class, throwing ValidationException when one fails.
            org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
            validator.validate(this);
      }

}
