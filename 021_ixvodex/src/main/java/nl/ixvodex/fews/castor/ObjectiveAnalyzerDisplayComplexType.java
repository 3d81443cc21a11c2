/*
 * Holds one display configuration as a mutable, XML-bound Castor object: a description, a general
 * settings object, and two ordered lists, one of objective analyzer sets and one of variables.
 * Both lists are untyped ArrayLists, so each getter casts its result. The typed add and set
 * methods are what keep those casts valid. Instances are built by the static unmarshal method or
 * by the setters, checked with validate or isValid, and written back with marshal. No method is
 * synchronized, so an instance should be used from one thread at a time.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class ObjectiveAnalyzerDisplayComplexType implements java.io.Serializable {
   private       String          _description;
   private       ObjectiveAnalyzerDisplayGeneralComplexType _general;
   /**
    * Starts empty rather than null, so on a fresh instance the count getter returns zero, the
    * enumeration has no elements and the array getter returns an empty array.
    */
   private       ArrayList       _objectiveAnalyzerSetList =new java.util.ArrayList();
   private       ArrayList       _variableList =new java.util.ArrayList();
   /**
    * Appends at the end; ArrayList accepts duplicates and null, so neither is rejected here.
    */
   public void  addObjectiveAnalyzerSet(ObjectiveAnalyzerSetComplexType vObjectiveAnalyzerSet) throws IndexOutOfBoundsException {_objectiveAnalyzerSetList.add(vObjectiveAnalyzerSet);}
   /**
    * Inserts before the element now at index and shifts later ones right; for a list of three,
    * index 3 appends and index 4 makes ArrayList throw IndexOutOfBoundsException.
    */
   public void  addObjectiveAnalyzerSet(int index, ObjectiveAnalyzerSetComplexType vObjectiveAnalyzerSet) throws IndexOutOfBoundsException {_objectiveAnalyzerSetList.add(index, vObjectiveAnalyzerSet);}
   public void  addVariable(VariableComplexType vVariable) throws IndexOutOfBoundsException {_variableList.add(vVariable);}
   public void  addVariable(int index, VariableComplexType vVariable) throws IndexOutOfBoundsException {_variableList.add(index, vVariable);}
   public void  clearObjectiveAnalyzerSet() {_objectiveAnalyzerSetList.clear();}
   public void  clearVariable() {_variableList.clear();}
   /**
    * Wraps a live iterator over the list, not a copy, so adding or removing sets while the
    * enumeration is in use makes its next step throw ConcurrentModificationException.
    */
   public Enumeration enumerateObjectiveAnalyzerSet() {return new org.exolab.castor.util.IteratorEnumeration(_objectiveAnalyzerSetList.iterator());}
   public Enumeration enumerateVariable() {return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());}
   public String getDescription() {return _description;}
   public ObjectiveAnalyzerDisplayGeneralComplexType getGeneral() {return _general;}
   public ObjectiveAnalyzerSetComplexType getObjectiveAnalyzerSet(int index) throws IndexOutOfBoundsException {if ((index < 0) || (index > _objectiveAnalyzerSetList.size())) {throw new IndexOutOfBoundsException();}return (ObjectiveAnalyzerSetComplexType) _objectiveAnalyzerSetList.get(index);}
   /**
    * Copies into a new array sized to the current count, so two stored sets give a two-element
    * array in insertion order, and changing that array leaves the list untouched.
    */
   public ObjectiveAnalyzerSetComplexType[] getObjectiveAnalyzerSet() {int size = _objectiveAnalyzerSetList.size();ObjectiveAnalyzerSetComplexType[] mArray = new ObjectiveAnalyzerSetComplexType[size];for (int i = 0; i < size; i++) {mArray[i] = (ObjectiveAnalyzerSetComplexType) _objectiveAnalyzerSetList.get(i);}return mArray;}
   public int   getObjectiveAnalyzerSetCount() {return _objectiveAnalyzerSetList.size();}
   public VariableComplexType getVariable(int index) throws IndexOutOfBoundsException {if ((index < 0) || (index > _variableList.size())) {throw new IndexOutOfBoundsException();}return (VariableComplexType) _variableList.get(index);}
   public VariableComplexType[] getVariable() {int size = _variableList.size();VariableComplexType[] mArray = new VariableComplexType[size];for (int i = 0; i < size; i++) {mArray[i] = (VariableComplexType) _variableList.get(i);}return mArray;}
   public int   getVariableCount() {return _variableList.size();}
   /**
    * Turns a ValidationException from validate into false; any other exception still propagates.
    */
   public boolean isValid() {try {validate();}catch (ValidationException vex) {return false;}return true;}
   public void marshal(java.io.Writer out) throws MarshalException, ValidationException {Marshaller.marshal(this, out);}
   public void marshal(ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {Marshaller.marshal(this, handler);}
   /**
    * Uses equals and removes only the first matching set, returning false and changing nothing
    * when none matches.
    */
   public boolean removeObjectiveAnalyzerSet(ObjectiveAnalyzerSetComplexType vObjectiveAnalyzerSet) {boolean removed = _objectiveAnalyzerSetList.remove(vObjectiveAnalyzerSet);return removed;}
   public boolean removeVariable(VariableComplexType vVariable) {boolean removed = _variableList.remove(vVariable);return removed;}
   public void setDescription(String description) {_description = description;}
   public void setGeneral(ObjectiveAnalyzerDisplayGeneralComplexType general) {_general = general;}
   public void setObjectiveAnalyzerSet(int index, ObjectiveAnalyzerSetComplexType vObjectiveAnalyzerSet) throws IndexOutOfBoundsException {if ((index < 0) || (index > _objectiveAnalyzerSetList.size())) {throw new IndexOutOfBoundsException();}_objectiveAnalyzerSetList.set(index, vObjectiveAnalyzerSet);}
   /**
    * Clears the list before copying, so the array replaces all earlier sets in its own order
    * instead of adding to them; the array itself is not kept.
    */
   public void setObjectiveAnalyzerSet(ObjectiveAnalyzerSetComplexType[] objectiveAnalyzerSetArray) {_objectiveAnalyzerSetList.clear();for (int i = 0; i < objectiveAnalyzerSetArray.length; i++) {_objectiveAnalyzerSetList.add(objectiveAnalyzerSetArray[i]);}}
   public void setVariable(int index, VariableComplexType vVariable) throws IndexOutOfBoundsException {if ((index < 0) || (index > _variableList.size())) {throw new IndexOutOfBoundsException();}_variableList.set(index, vVariable);}
   public void setVariable(VariableComplexType[] variableArray) {_variableList.clear();for (int i = 0; i < variableArray.length; i++) {_variableList.add(variableArray[i]);}}
   public static nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType unmarshalObjectiveAnalyzerDisplayComplexType(java.io.Reader reader) throws MarshalException, ValidationException {return (nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ObjectiveAnalyzerDisplayComplexType.class, reader);}
   /**
    * A new Castor Validator is created on each call, so nothing from one validation carries over
    * to the next.
    */
   public void validate() throws ValidationException {org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();validator.validate(this);}
}
