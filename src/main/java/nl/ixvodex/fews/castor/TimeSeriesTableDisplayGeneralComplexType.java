/*
 * Holds the general section of a table display: a display name, a description, an optional
 * forecast filter and an ordered list of variable definitions. Single values are plain fields that
 * stay null until set. The variable list follows the same add, get, set and remove pattern as the
 * tab and workflow id lists. Marshal, unmarshal and validate delegate to Castor, which works from
 * this class's descriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class TimeSeriesTableDisplayGeneralComplexType implements Serializable {
   /**
    * Each of these three fields stays null until its setter is called or Castor fills it during
    * unmarshalling.
    */
   private String _displayName;
   private String _description;
   private TimeSeriesTableDisplayForecastFilterComplexType _forecastFilter;
   /**
    * The variable definitions are kept in a raw ArrayList in insertion order, so the getters cast
    * each element back to TimeSeriesTableDisplayVariableDefinitionComplexType.
    */
   private ArrayList _variableList = new ArrayList();

   public TimeSeriesTableDisplayGeneralComplexType() {
   }

   public void addVariable(TimeSeriesTableDisplayVariableDefinitionComplexType variable) throws IndexOutOfBoundsException {
      this._variableList.add(variable);
   }

   /**
    * Existing variables from the index onward shift right; ArrayList throws
    * IndexOutOfBoundsException when the index is negative or larger than the size.
    */
   public void addVariable(int index, TimeSeriesTableDisplayVariableDefinitionComplexType variable) throws IndexOutOfBoundsException {
      this._variableList.add(index, variable);
   }

   public void clearVariable() {
      this._variableList.clear();
   }

   /**
    * The enumeration iterates the live list, so adding or removing variables during enumeration
    * makes the iterator throw ConcurrentModificationException.
    */
   public Enumeration enumerateVariable() {
      return new IteratorEnumeration(this._variableList.iterator());
   }

   public String getDescription() {
      return this._description;
   }

   public String getDisplayName() {
      return this._displayName;
   }

   public TimeSeriesTableDisplayForecastFilterComplexType getForecastFilter() {
      return this._forecastFilter;
   }

   public TimeSeriesTableDisplayVariableDefinitionComplexType getVariable(int index) throws IndexOutOfBoundsException {
      // A negative index is refused here; an index equal to the size passes this check but
      // ArrayList.get then throws IndexOutOfBoundsException, so both cases end in the same
      // exception.
      if (index >= 0 && index <= this._variableList.size()) {
         return (TimeSeriesTableDisplayVariableDefinitionComplexType)this._variableList.get(index);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   /**
    * A new array is built on each call, so changing the array leaves the list as it was, though
    * the variable objects are shared with it.
    */
   public TimeSeriesTableDisplayVariableDefinitionComplexType[] getVariable() {
      int size = this._variableList.size();
      TimeSeriesTableDisplayVariableDefinitionComplexType[] variables = new TimeSeriesTableDisplayVariableDefinitionComplexType[size];

      for(int i = 0; i < size; ++i) {
         variables[i] = (TimeSeriesTableDisplayVariableDefinitionComplexType)this._variableList.get(i);
      }

      return variables;
   }

   public int getVariableCount() {
      return this._variableList.size();
   }

   /**
    * Validation failures turn into false, while any other unchecked exception from Castor still
    * reaches the caller.
    */
   public boolean isValid() {
      try {
         this.validate();
         return true;
      } catch (ValidationException e) {
         return false;
      }
   }

   public void marshal(Writer writer) throws MarshalException, ValidationException {
      Marshaller.marshal(this, writer);
   }

   public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
      Marshaller.marshal(this, handler);
   }

   /**
    * The first element equal to the argument is removed; with no match the list is unchanged and
    * the method returns false.
    */
   public boolean removeVariable(TimeSeriesTableDisplayVariableDefinitionComplexType variable) {
      return this._variableList.remove(variable);
   }

   public void setDescription(String description) {
      this._description = description;
   }

   public void setDisplayName(String displayName) {
      this._displayName = displayName;
   }

   /**
    * Passing null clears the filter, and the display then has no forecast filter.
    */
   public void setForecastFilter(TimeSeriesTableDisplayForecastFilterComplexType forecastFilter) {
      this._forecastFilter = forecastFilter;
   }

   /**
    * Only positions that already exist can be overwritten; an index equal to the size passes this
    * check but fails inside ArrayList.set.
    */
   public void setVariable(int index, TimeSeriesTableDisplayVariableDefinitionComplexType variable) throws IndexOutOfBoundsException {
      if (index >= 0 && index <= this._variableList.size()) {
         this._variableList.set(index, variable);
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public void setVariable(TimeSeriesTableDisplayVariableDefinitionComplexType[] variables) {
      // The list is emptied before copying, so a null array throws NullPointerException after
      // every variable has been dropped; for a three-element array the list ends with exactly
      // those three, in array order.
      this._variableList.clear();

      for(int i = 0; i < variables.length; ++i) {
         this._variableList.add(variables[i]);
      }

   }

   /**
    * Castor builds the object from the reader using this class's descriptor, and the cast relies
    * on Unmarshaller returning an instance of the requested class.
    */
   public static TimeSeriesTableDisplayGeneralComplexType unmarshalTimeSeriesTableDisplayGeneralComplexType(Reader reader) throws MarshalException, ValidationException {
      return (TimeSeriesTableDisplayGeneralComplexType)Unmarshaller.unmarshal(TimeSeriesTableDisplayGeneralComplexType.class, reader);
   }

   /**
    * A new Validator checks this object and its children against their descriptors and throws
    * ValidationException on the first rule broken.
    */
   public void validate() throws ValidationException {
      Validator validator = new Validator();
      validator.validate(this);
   }
}
