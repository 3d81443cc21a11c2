/*
 * Holds a title and an ordered list of SCADA variables for a time series display, bound to XML
 * through Castor. The list is an untyped ArrayList that starts empty and is changed only through
 * the typed add, set, remove and clear methods. It can be read back by index, as a fresh array or
 * as a live enumeration. Instances come from the static unmarshal method or from setters, and are
 * checked with validate or isValid before marshal writes them out.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.ContentHandler;

public class OpenTimeSeriesDisplayComplexType implements java.io.Serializable {
   private       String          _title;
   private       ArrayList       _variableList =new java.util.ArrayList();
   public void  addVariable(ScadaVariableComplexType vVariable) throws IndexOutOfBoundsException {_variableList.add(vVariable);}
   /**
    * Inserts before the element now at index; for a list of two, index 0 puts the variable first
    * and index 2 appends it, while ArrayList rejects index 3.
    */
   public void  addVariable(int index, ScadaVariableComplexType vVariable) throws IndexOutOfBoundsException {_variableList.add(index, vVariable);}
   public void  clearVariable() {_variableList.clear();}
   public Enumeration enumerateVariable() {return new org.exolab.castor.util.IteratorEnumeration(_variableList.iterator());}
   public String getTitle() {return _title;}
   public ScadaVariableComplexType getVariable(int index) throws IndexOutOfBoundsException {if ((index < 0) || (index > _variableList.size())) {throw new IndexOutOfBoundsException();}return (ScadaVariableComplexType) _variableList.get(index);}
   /**
    * Builds a new array on each call, so callers may sort or change it without affecting the
    * stored list.
    */
   public ScadaVariableComplexType[] getVariable() {int size = _variableList.size();ScadaVariableComplexType[] mArray = new ScadaVariableComplexType[size];for (int i = 0; i < size; i++) {mArray[i] = (ScadaVariableComplexType) _variableList.get(i);}return mArray;}
   public int   getVariableCount() {return _variableList.size();}
   public boolean isValid() {try {validate();}catch (ValidationException vex) {return false;}return true;}
   public void marshal(java.io.Writer out) throws MarshalException, ValidationException {Marshaller.marshal(this, out);}
   public void marshal(ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {Marshaller.marshal(this, handler);}
   public boolean removeVariable(ScadaVariableComplexType vVariable) {boolean removed = _variableList.remove(vVariable);return removed;}
   public void setTitle(String title) {_title = title;}
   public void setVariable(int index, ScadaVariableComplexType vVariable) throws IndexOutOfBoundsException {if ((index < 0) || (index > _variableList.size())) {throw new IndexOutOfBoundsException();}_variableList.set(index, vVariable);}
   /**
    * Replaces the whole list: it is cleared first and then filled from the array in order, and
    * later changes to the array do not reach the list.
    */
   public void setVariable(ScadaVariableComplexType[] variableArray) {_variableList.clear();for (int i = 0; i < variableArray.length; i++) {_variableList.add(variableArray[i]);}}
   public static nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexType unmarshalOpenTimeSeriesDisplayComplexType(java.io.Reader reader) throws MarshalException, ValidationException {return (nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.OpenTimeSeriesDisplayComplexType.class, reader);}
   public void validate() throws ValidationException {org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();validator.validate(this);}
}
