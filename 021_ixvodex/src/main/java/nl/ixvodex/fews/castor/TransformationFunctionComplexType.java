/*
 * Holds one transformation function as an XML-bindable bean: a string id, a single function
 * choice-group reference, and two ordered lists, one of range-dependent and one of
 * period-dependent transformations. Each list has its own append or insert, indexed and
 * whole-array get and set, count, remove, clear and enumerate methods, all delegating to a
 * separate ArrayList. The two lists are independent, so changing one never affects the other.
 * Castor builds instances from a Reader, marshal writes them out, and validate or isValid check
 * the state.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TransformationFunctionComplexType implements java.io.Serializable {
	
	
      /**
       * Null until setId or unmarshalling assigns it.
       */
      private String _id;

      /**
       * A single reference, null until setFunctionChoiceGroup is called. It is stored and returned
       * without copying.
       */
      private FunctionChoiceGroup _functionChoiceGroup;

      /**
       * Raw list filled only through the typed range methods of this class. It keeps insertion
       * order and allows duplicates and null.
       */
      private java.util.ArrayList _rangeTransformationList;

      private java.util.ArrayList _periodTransformationList;


        public TransformationFunctionComplexType() {
            super();
            // Both lists are created here and never reassigned, so the list methods need no null
            // checks. The id and the choice group start as null.
            _rangeTransformationList = new ArrayList();
            _periodTransformationList = new ArrayList();
        }
      public void addPeriodTransformation(
                PeriodDependentTransformationComplexType vPeriodTransformation)
                throws java.lang.IndexOutOfBoundsException {
        _periodTransformationList.add(vPeriodTransformation);
      }

      public void addPeriodTransformation(
                int index,
                PeriodDependentTransformationComplexType vPeriodTransformation)
                throws java.lang.IndexOutOfBoundsException {
        // Inserting shifts later entries right. For 2 entries, index 2 appends and index 3 throws
        // IndexOutOfBoundsException.
        _periodTransformationList.add(index, vPeriodTransformation);
      }

      public void addRangeTransformation(
                RangeDependentTransformationComplexType vRangeTransformation)
                throws java.lang.IndexOutOfBoundsException {
        _rangeTransformationList.add(vRangeTransformation);
      }

      public void addRangeTransformation(
                int index,
                RangeDependentTransformationComplexType vRangeTransformation)
                throws java.lang.IndexOutOfBoundsException {
        // Same insert rule as for period transformations: positions run from 0 through the range
        // list's size.
        _rangeTransformationList.add(index, vRangeTransformation);
      }

      public void clearPeriodTransformation() {
        _periodTransformationList.clear();
      }

      public void clearRangeTransformation() {
        _rangeTransformationList.clear();
      }

      public java.util.Enumeration enumeratePeriodTransformation(
                ){
        // The enumeration wraps a live iterator, so modifying the period list before it finishes
        // makes the iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_periodTransformationList.iterator());
      }

      public java.util.Enumeration enumerateRangeTransformation(
                ){
        return new org.exolab.castor.util.IteratorEnumeration(_rangeTransformationList.iterator());
      }

      public FunctionChoiceGroup getFunctionChoiceGroup() {
        return _functionChoiceGroup;
      }

      public String getId() {
        return _id;
      }

      public PeriodDependentTransformationComplexType getPeriodTransformation(
                int index)
                throws java.lang.IndexOutOfBoundsException {
        // An index equal to the size passes this guard and is then rejected by ArrayList.get.
        // Negative indices throw from the else branch.
        if (index >= 0 && index <= _periodTransformationList.size()) {
            return (PeriodDependentTransformationComplexType)_periodTransformationList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public PeriodDependentTransformationComplexType[] getPeriodTransformation(
                ){
          // Copies the current references into a new array. Later list changes do not affect it,
          // and an empty list gives a zero-length array.
          int size = _periodTransformationList.size();
          PeriodDependentTransformationComplexType[] mArray 
              = new PeriodDependentTransformationComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (PeriodDependentTransformationComplexType) _periodTransformationList.get(index);
          }
          return mArray;
      }

      public int getPeriodTransformationCount(
                ){
        return _periodTransformationList.size();
      }

      public RangeDependentTransformationComplexType getRangeTransformation(
                int index)
                throws java.lang.IndexOutOfBoundsException {
        // Same bound rule as the period getter: with 4 range entries, index 4 passes here, but get
        // throws IndexOutOfBoundsException.
        if (index >= 0 && index <= _rangeTransformationList.size()) {
            return (RangeDependentTransformationComplexType)_rangeTransformationList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public RangeDependentTransformationComplexType[] getRangeTransformation(
                ){
          // Snapshot copy of the range list's references in insertion order.
          int size = _rangeTransformationList.size();
          RangeDependentTransformationComplexType[] mArray 
              = new RangeDependentTransformationComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (RangeDependentTransformationComplexType) _rangeTransformationList.get(index);
          }
          return mArray;
      }

      public int getRangeTransformationCount(
                ){
        return _rangeTransformationList.size();
      }

      public boolean isValid(
                ){
        try {
            // Turns a ValidationException into false; other runtime exceptions propagate.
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
        // Castor writes this object, including both lists, as XML to the writer.
        Marshaller.marshal(this, out);
      }

      public void marshal(
                final org.xml.sax.ContentHandler handler)
                throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
      }

      public boolean removePeriodTransformation(
                PeriodDependentTransformationComplexType vPeriodTransformation) {
        // Removes only the first element equal to the argument and returns false when none
        // matched.
        boolean removed = _periodTransformationList.remove(vPeriodTransformation);
        return removed;
      }

      public boolean removeRangeTransformation(
                RangeDependentTransformationComplexType vRangeTransformation) {
        // Same equals-based first-match removal, applied to the range list only.
        boolean removed = _rangeTransformationList.remove(vRangeTransformation);
        return removed;
      }

      public void setFunctionChoiceGroup(
                FunctionChoiceGroup functionChoiceGroup) {
        this._functionChoiceGroup = functionChoiceGroup;
      }

      public void setId(
                String id) {
        this._id = id;
      }

      public void setPeriodTransformation(
                int index,
                PeriodDependentTransformationComplexType vPeriodTransformation)
                throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _periodTransformationList.size()) {
            // Replaces in place. For a list of 3, index 3 passes the guard but set throws, and -1
            // throws from the else branch.
            _periodTransformationList.set(index, vPeriodTransformation);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public void setPeriodTransformation(
                final PeriodDependentTransformationComplexType[] periodTransformationArray) {
        //-- copy array
        _periodTransformationList.clear();
        // The list is cleared before the array is read, so null leaves it empty and throws
        // NullPointerException.
        for (int i = 0; i < periodTransformationArray.length; i++) {
                _periodTransformationList.add(periodTransformationArray[i]);
        }
      }

      public void setRangeTransformation(
                int index,
                RangeDependentTransformationComplexType vRangeTransformation)
                throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _rangeTransformationList.size()) {
            // Replaces without shifting. An index equal to the size passes the guard, and set then
            // rejects it.
            _rangeTransformationList.set(index, vRangeTransformation);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public void setRangeTransformation(
                final RangeDependentTransformationComplexType[] rangeTransformationArray) {
        //-- copy array
        _rangeTransformationList.clear();
        // As with the period setter, clearing comes first, so a null array ends with an empty
        // range list and a NullPointerException.
        for (int i = 0; i < rangeTransformationArray.length; i++) {
                _rangeTransformationList.add(rangeTransformationArray[i]);
        }
      }

      public static TransformationFunctionComplexType unmarshalTransformationFunctionComplexType(
                final java.io.Reader reader)
                throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the reader's XML into a new instance, and the result is cast to this class.
        return (TransformationFunctionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationFunctionComplexType.class, reader);
      }

      public void validate(
            )
        throws org.exolab.castor.xml.ValidationException {
            org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
            // Each call creates a new Castor Validator, which throws ValidationException when this
            // object breaks its class's constraints.
            validator.validate(this);
      }

}
