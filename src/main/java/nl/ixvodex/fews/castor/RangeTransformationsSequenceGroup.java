/*
 * Holds two independent ordered lists for one XML sequence group: range-limit variable definitions
 * and range-dependent transformations. Each list has the same set of accessors: append or insert,
 * replace by index, read one entry or an array copy, count, enumerate, remove by equality, clear,
 * or replace the whole list from an array. Castor's static Marshaller, Unmarshaller and Validator
 * turn the whole object into XML, build it from XML, or check it.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class RangeTransformationsSequenceGroup implements Serializable {
   /**
    * Raw list of VariableDefinitionComplexType entries in the order they were added or set; the
    * getters cast each entry back to that type.
    */
   private ArrayList _rangeLimitVariableDefinitionList;
   /**
    * Raw list of RangeDependentTransformationComplexType entries. It is kept apart from the
    * definition list, so changing one never touches the other.
    */
   private ArrayList _rangeTransformationList;

   /**
    * Both lists start empty. No method reassigns them afterwards, because the array setters clear
    * and refill the lists, so neither field is ever null.
    */
   public RangeTransformationsSequenceGroup() {
      _rangeLimitVariableDefinitionList = new ArrayList();
      _rangeTransformationList = new ArrayList();
   }

   public void addRangeLimitVariableDefinition(final VariableDefinitionComplexType vVariableDefinition)
      throws IndexOutOfBoundsException {
      _rangeLimitVariableDefinitionList.add(vVariableDefinition);
   }

   /**
    * Delegates to ArrayList.add(index, value), which shifts later entries right. With size 2,
    * index 2 appends and index 3 throws IndexOutOfBoundsException.
    */
   public void addRangeLimitVariableDefinition(final int index, final VariableDefinitionComplexType vVariableDefinition)
      throws IndexOutOfBoundsException {
      _rangeLimitVariableDefinitionList.add(index, vVariableDefinition);
   }

   public void addRangeTransformation(final RangeDependentTransformationComplexType vRangeDependentTransformation)
      throws IndexOutOfBoundsException {
      _rangeTransformationList.add(vRangeDependentTransformation);
   }

   public void addRangeTransformation(final int index, final RangeDependentTransformationComplexType vRangeDependentTransformation)
      throws IndexOutOfBoundsException {
      _rangeTransformationList.add(index, vRangeDependentTransformation);
   }

   public void clearRangeLimitVariableDefinition() {
      _rangeLimitVariableDefinitionList.clear();
   }

   public void clearRangeTransformation() {
      _rangeTransformationList.clear();
   }

   /**
    * Wraps a live ArrayList iterator, so changing the list while enumerating makes the iterator
    * fail with ConcurrentModificationException.
    */
   public Enumeration enumerateRangeLimitVariableDefinition() {
      return new org.exolab.castor.util.IteratorEnumeration(_rangeLimitVariableDefinitionList.iterator());
   }

   public Enumeration enumerateRangeTransformation() {
      return new org.exolab.castor.util.IteratorEnumeration(_rangeTransformationList.iterator());
   }

   public VariableDefinitionComplexType getRangeLimitVariableDefinition(final int index)
      throws IndexOutOfBoundsException {
      // A negative index is rejected here, before the list is read.
      if (index < 0
         || index > _rangeLimitVariableDefinitionList.size()) {
         throw new IndexOutOfBoundsException();
      }

      return (VariableDefinitionComplexType) _rangeLimitVariableDefinitionList.get(index);
   }

   /**
    * Copies the entries into a new array on each call. Changes to the array do not affect the
    * list, but both hold the same element objects.
    */
   public VariableDefinitionComplexType[] getRangeLimitVariableDefinition() {
      int size = _rangeLimitVariableDefinitionList.size();
      VariableDefinitionComplexType[] mArray = new VariableDefinitionComplexType[size];

      for (int index = 0; index < size; index++) {
         mArray[index] = (VariableDefinitionComplexType) _rangeLimitVariableDefinitionList.get(index);
      }

      return mArray;
   }

   public int getRangeLimitVariableDefinitionCount() {
      return _rangeLimitVariableDefinitionList.size();
   }

   public RangeDependentTransformationComplexType getRangeTransformation(final int index)
      throws IndexOutOfBoundsException {
      if (index < 0
         || index > _rangeTransformationList.size()) {
         throw new IndexOutOfBoundsException();
      }

      return (RangeDependentTransformationComplexType) _rangeTransformationList.get(index);
   }

   public RangeDependentTransformationComplexType[] getRangeTransformation() {
      int size = _rangeTransformationList.size();
      RangeDependentTransformationComplexType[] mArray = new RangeDependentTransformationComplexType[size];

      for (int index = 0; index < size; index++) {
         mArray[index] = (RangeDependentTransformationComplexType) _rangeTransformationList.get(index);
      }

      return mArray;
   }

   public int getRangeTransformationCount() {
      return _rangeTransformationList.size();
   }

   /**
    * Turns a ValidationException from validate() into false. Runtime exceptions still propagate.
    */
   public boolean isValid() {
      try {
         validate();
      } catch (ValidationException vex) {
         return false;
      }

      return true;
   }

   public void marshal(final Writer out)
      throws MarshalException, ValidationException {
      // Castor's static Marshaller writes this object as XML to the writer and can throw
      // MarshalException or ValidationException.
      Marshaller.marshal(this, out);
   }

   public void marshal(final org.xml.sax.ContentHandler handler)
      throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   /**
    * ArrayList.remove matches by equals and removes only the first match. It returns false and
    * leaves the list unchanged when nothing matches.
    */
   public boolean removeRangeLimitVariableDefinition(final VariableDefinitionComplexType vVariableDefinition) {
      return _rangeLimitVariableDefinitionList.remove(vVariableDefinition);
   }

   public boolean removeRangeTransformation(final RangeDependentTransformationComplexType vRangeDependentTransformation) {
      return _rangeTransformationList.remove(vRangeDependentTransformation);
   }

   public void setRangeLimitVariableDefinition(final int index, final VariableDefinitionComplexType vVariableDefinition)
      throws IndexOutOfBoundsException {
      // check bounds for index
      if (index < 0
         || index > _rangeLimitVariableDefinitionList.size()) {
         throw new IndexOutOfBoundsException();
      }
      // set only replaces an existing entry and never grows the list; use add to append.
      _rangeLimitVariableDefinitionList.set(index, vVariableDefinition);
   }

   /**
    * Clears first and then copies element by element. A null array throws NullPointerException
    * after the list has already been emptied, and an empty array leaves it empty.
    */
   public void setRangeLimitVariableDefinition(final VariableDefinitionComplexType[] vVariableDefinitionArray) {
      //-- copy array
      _rangeLimitVariableDefinitionList.clear();

      for (int i = 0; i < vVariableDefinitionArray.length; i++) {
         _rangeLimitVariableDefinitionList.add(vVariableDefinitionArray[i]);
      }
   }

   public void setRangeTransformation(final int index, final RangeDependentTransformationComplexType vRangeDependentTransformation)
      throws IndexOutOfBoundsException {
      // check bounds for index
      if (index < 0
         || index > _rangeTransformationList.size()) {
         throw new IndexOutOfBoundsException();
      }
      _rangeTransformationList.set(index, vRangeDependentTransformation);
   }

   public void setRangeTransformation(final RangeDependentTransformationComplexType[] vRangeDependentTransformationArray) {
      //-- copy array
      _rangeTransformationList.clear();

      for (int i = 0; i < vRangeDependentTransformationArray.length; i++) {
         _rangeTransformationList.add(vRangeDependentTransformationArray[i]);
      }
   }

   /**
    * Static factory: Castor reads the whole reader and builds a new instance, which is cast from
    * Object.
    */
   public static nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup unmarshalRangeTransformationsSequenceGroup(final Reader reader)
      throws MarshalException, ValidationException {
      return (nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup.class, reader);
   }

   public void validate() throws ValidationException {
      // A new Validator is created for each call, so no validation state is kept between calls.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
   }

}
