/*
 * Holds one named transformation as an XML-bindable bean: a string id, a string name, and an
 * ordered list of period-dependant transformation objects. The list is reached through append or
 * insert, indexed and whole-array get and set, count, remove, clear and enumerate, each a thin
 * wrapper around one ArrayList. The static unmarshal method builds an instance from a Reader
 * through Castor, marshal writes it back as XML, and validate or isValid check the current state
 * with Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class TransformationComplexType implements java.io.Serializable {
	
	
      /**
       * Null until setId or unmarshalling assigns it.
       */
      private String _id;

      private String _name;

      /**
       * Raw list filled only through the typed methods of this class. It keeps insertion order and
       * accepts duplicates and null.
       */
      private java.util.ArrayList _periodDependantTransformationList;


        public TransformationComplexType() {
            super();
            // Only the list is created; id and name start as null.
            _periodDependantTransformationList = new ArrayList();
        }
      public void addPeriodDependantTransformation(
                PeriodDependantTransformationComplexType vPeriodDependantTransformation)
                throws java.lang.IndexOutOfBoundsException {
        _periodDependantTransformationList.add(vPeriodDependantTransformation);
      }

      public void addPeriodDependantTransformation(
                int index,
                PeriodDependantTransformationComplexType vPeriodDependantTransformation)
                throws java.lang.IndexOutOfBoundsException {
        // Insert positions run from 0 through size. With 3 entries, index 3 appends and index 4
        // throws IndexOutOfBoundsException.
        _periodDependantTransformationList.add(index, vPeriodDependantTransformation);
      }

      public void clearPeriodDependantTransformation() {
        _periodDependantTransformationList.clear();
      }

      public java.util.Enumeration enumeratePeriodDependantTransformation(
                ){
        // The enumeration walks the live list, so modifying it before the walk ends makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_periodDependantTransformationList.iterator());
      }

      public String getId() {
        return _id;
      }

      public String getName() {
        return _name;
      }

      public PeriodDependantTransformationComplexType getPeriodDependantTransformation(
                int index)
                throws java.lang.IndexOutOfBoundsException {
        // An index equal to the size passes this guard, and ArrayList.get then throws
        // IndexOutOfBoundsException for it. Negative indices throw from the else branch.
        if (index >= 0 && index <= _periodDependantTransformationList.size()) {
            return (PeriodDependantTransformationComplexType)_periodDependantTransformationList.get(index);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public PeriodDependantTransformationComplexType[] getPeriodDependantTransformation(
                ){
          // Copies the current references into a new typed array. An empty list gives a
          // zero-length array, and later list changes do not affect the result.
          int size = _periodDependantTransformationList.size();
          PeriodDependantTransformationComplexType[] mArray 
              = new PeriodDependantTransformationComplexType[size];
          for (int index = 0; index < size; index++) {
              mArray[index] = (PeriodDependantTransformationComplexType) _periodDependantTransformationList.get(index);
          }
          return mArray;
      }

      public int getPeriodDependantTransformationCount(
                ){
        return _periodDependantTransformationList.size();
      }

      public boolean isValid(
                ){
        try {
            // Converts a ValidationException into false; other runtime exceptions are not caught.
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
        // Castor writes this object and its nested transformations as XML to the writer.
        Marshaller.marshal(this, out);
      }

      public void marshal(
                final org.xml.sax.ContentHandler handler)
                throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
      }

      public boolean removePeriodDependantTransformation(
                PeriodDependantTransformationComplexType vPeriodDependantTransformation) {
        // ArrayList.remove drops only the first element equal to the argument and returns false if
        // none matched.
        boolean removed = _periodDependantTransformationList.remove(vPeriodDependantTransformation);
        return removed;
      }

      public void setId(
                String id) {
        this._id = id;
      }

      public void setName(
                String name) {
        this._name = name;
      }

      public void setPeriodDependantTransformation(
                int index,
                PeriodDependantTransformationComplexType vPeriodDependantTransformation)
                throws java.lang.IndexOutOfBoundsException {
        if (index >= 0 && index <= _periodDependantTransformationList.size()) {
            // Replaces without shifting. An index equal to size passes the guard but set then
            // throws.
            _periodDependantTransformationList.set(index, vPeriodDependantTransformation);
        }
        else {
            throw new java.lang.IndexOutOfBoundsException();
        }
      }

      public void setPeriodDependantTransformation(
                final PeriodDependantTransformationComplexType[] periodDependantTransformationArray) {
        //-- copy array
        _periodDependantTransformationList.clear();
        // The list was cleared before this loop, so a null array leaves it empty and throws
        // NullPointerException. The references are stored as given.
        for (int i = 0; i < periodDependantTransformationArray.length; i++) {
                _periodDependantTransformationList.add(periodDependantTransformationArray[i]);
        }
      }

      public static TransformationComplexType unmarshalTransformationComplexType(
                final java.io.Reader reader)
                throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor reads the reader's XML into a new instance, and the result is cast to this class.
        return (TransformationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationComplexType.class, reader);
      }

      public void validate(
            )
        throws org.exolab.castor.xml.ValidationException {
            org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
            // A fresh Castor Validator checks this object against its class's constraints and
            // throws ValidationException when one fails.
            validator.validate(this);
      }

}
