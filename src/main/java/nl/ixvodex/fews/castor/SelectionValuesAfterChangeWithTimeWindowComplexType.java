package nl.ixvodex.fews.castor;

/**
 * Function configuration whose className is fixed to the name of the Java class that runs the
 * function.
 */
public class SelectionValuesAfterChangeWithTimeWindowComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType
         implements java.io.Serializable {
   /**
    * Raw list. Only the typed add and set methods below put elements into it, which is why the
    * casts when reading are expected to hold.
    */
   private java.util.ArrayList _variableDefinitionList;

   private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

   private nl.ixvodex.fews.castor.InputVariableComplexType _conditionVariable;

   private java.lang.String _timeWindowLengthExpression;

   private nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexTypeChoice _selectionValuesAfterChangeWithTimeWindowComplexTypeChoice;

   private nl.ixvodex.fews.castor.types.SelectionValuesAfterChangeWithTimeWindowSelectionEnumStringType _selectionType;

   private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

   /**
    * This field initializer already holds the fixed name before the constructor body runs.
    */
   private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionValuesAfterChangeWithTimeWindowFunction";

   public SelectionValuesAfterChangeWithTimeWindowComplexType() {
      super();
      _variableDefinitionList = new java.util.ArrayList();
      // Stores the same fixed name again through the overridden setter, so the field declared here
      // keeps that value.
      setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionValuesAfterChangeWithTimeWindowFunction");
   }

   /**
    * 
    * 
    * @param vVariableDefinition
    * @throws java.lang.IndexOutOfBoundsException if the index
    * given is outside the bounds of the collection
    */
   public void addVariableDefinition(
         nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType vVariableDefinition)
            throws java.lang.IndexOutOfBoundsException {
      // Appends at the end. Null elements are accepted and kept.
      _variableDefinitionList.add(vVariableDefinition);
   }

   /**
    * 
    * 
    * @param index
    * @param vVariableDefinition
    * @throws java.lang.IndexOutOfBoundsException if the index
    * given is outside the bounds of the collection
    */
   public void addVariableDefinition(
         final int index,
         final nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType vVariableDefinition)
            throws java.lang.IndexOutOfBoundsException {
      // ArrayList accepts an index from 0 to size inclusive, where size means append. Any other
      // index throws IndexOutOfBoundsException.
      _variableDefinitionList.add(index, vVariableDefinition);
   }

   /**
    * Removes all variable definitions.
    */
   public void clearVariableDefinition(
         ) {
      // Empties the list. getVariableDefinitionCount then returns 0.
      _variableDefinitionList.clear();
   }

   /**
    * Method enumerateVariableDefinition.
    * 
    * @return an Enumeration over all
    * InputVariableExpressionBasedFunctionComplexType elements
    */
   public java.util.Enumeration enumerateVariableDefinition(
         ) {
      // Wraps a live iterator over the list, not a copy. Changing the list while enumerating can
      // make the underlying iterator fail.
      return new org.exolab.castor.util.IteratorEnumeration(_variableDefinitionList.iterator());
   }

   /**
    * Overrides the getter for className.<br/> This (fixed) value
    * identifies the Java class that implements this function.
    * 
    * @return the value of field 'ClassName'.
    */
   @Override
   public java.lang.String getClassName(
         ) {
      // Returns the field declared in this class, whatever setClassName last stored there.
      return this._className;
   }

   /**
    * Returns the value of field 'conditionVariable'.
    * 
    * @return the value of field 'ConditionVariable'.
    */
   public nl.ixvodex.fews.castor.InputVariableComplexType getConditionVariable(
         ) {
      return this._conditionVariable;
   }

   /**
    * Returns the value of field 'inputVariable'.
    * 
    * @return the value of field 'InputVariable'.
    */
   public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(
         ) {
      return this._inputVariable;
   }

   /**
    * Returns the value of field 'outputVariable'.
    * 
    * @return the value of field 'OutputVariable'.
    */
   public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(
         ) {
      return this._outputVariable;
   }

   /**
    * Returns the value of field 'selectionType'.
    * 
    * @return the value of field 'SelectionType'.
    */
   public nl.ixvodex.fews.castor.types.SelectionValuesAfterChangeWithTimeWindowSelectionEnumStringType getSelectionType(
         ) {
      return this._selectionType;
   }

   /**
    * Returns the value of field
    * 'selectionValuesAfterChangeWithTimeWindowComplexTypeChoice'.
    * 
    * @return the value of field
    * 'SelectionValuesAfterChangeWithTimeWindowComplexTypeChoice'.
    */
   public nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexTypeChoice getSelectionValuesAfterChangeWithTimeWindowComplexTypeChoice(
         ) {
      return this._selectionValuesAfterChangeWithTimeWindowComplexTypeChoice;
   }

   /**
    * Returns the value of field 'timeWindowLengthExpression'.
    * 
    * @return the value of field 'TimeWindowLengthExpression'.
    */
   public java.lang.String getTimeWindowLengthExpression(
         ) {
      return this._timeWindowLengthExpression;
   }

   /**
    * Method getVariableDefinition.Returns the value of the named,
    * indexed fields value.
    * 
    * @param index
    * @throws java.lang.IndexOutOfBoundsException if the index
    * given is outside the bounds of the collection
    * @return the value of the named, indexed fields value
    */
   public nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType getVariableDefinition(
         final int index)
            throws java.lang.IndexOutOfBoundsException {
      //-- check bounds for index
      if (index < 0 || index > _variableDefinitionList.size()) {
         // Negative indexes are rejected here. ArrayList.get then rejects any index at or past the
         // size, so an index equal to the size still ends in IndexOutOfBoundsException.
         throw new IndexOutOfBoundsException();
      }
      
      // The cast holds because only InputVariableExpressionBasedFunctionComplexType values are
      // added.
      return (nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType) _variableDefinitionList.get(index);
   }

   /**
    * Method getVariableDefinition.Returns all values of the
    * variable definition list as an array.
    * 
    * @return the values of the variable definition list
    */
   public nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType[] getVariableDefinition(
         ) {
      // The zero-length array only fixes the element type. toArray returns a new array of the
      // list's size, so an empty list gives an empty array, never null.
      nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType[] array = new nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType[0];
      return (nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType[]) this._variableDefinitionList.toArray(array);
   }

   /**
    * Method getVariableDefinitionCount.
    * 
    * @return the size of this collection
    */
   public int getVariableDefinitionCount(
         ) {
      // Counts stored elements, including any null entries.
      return this._variableDefinitionList.size();
   }

   /**
    * Method isValid.
    * 
    * @return true if this object is valid according to the schema
    */
   @Override
   public boolean isValid(
         ) {
      try {
         validate();
      }
      catch (org.exolab.castor.xml.ValidationException vex) {
         // Any ValidationException becomes false and its message is lost; call validate() to see
         // the reason.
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
   @Override
   public void marshal(
         final java.io.Writer out)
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
   @Override
   public void marshal(
         final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      org.exolab.castor.xml.Marshaller.marshal(this, handler);
   }

   /**
    * Method removeVariableDefinition.
    * 
    * @param vVariableDefinition
    * @return true if the object was removed from the collection.
    */
   public boolean removeVariableDefinition(
         final nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType vVariableDefinition) {
      // Removes only the first element that equals the argument. Returns false when there is none,
      // and the list is then unchanged.
      boolean removed = _variableDefinitionList.remove(vVariableDefinition);
      return removed;
   }

   /**
    * Overrides the setter for className.<br/> This (fixed) value
    * identifies the Java class that implements this function.
    * 
    * @param className the value of field 'className'.
    */
   @Override
   public void setClassName(
         final java.lang.String className) {
      // Can replace the fixed name with any string, null included. getClassName returns whatever
      // was stored last.
      this._className = className;
   }

   /**
    * Sets the value of field 'conditionVariable'.
    * 
    * @param conditionVariable the value of field
    * 'conditionVariable'.
    */
   public void setConditionVariable(
         final nl.ixvodex.fews.castor.InputVariableComplexType conditionVariable) {
      this._conditionVariable = conditionVariable;
   }

   /**
    * Sets the value of field 'inputVariable'.
    * 
    * @param inputVariable the value of field 'inputVariable'.
    */
   public void setInputVariable(
         final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
      this._inputVariable = inputVariable;
   }

   /**
    * Sets the value of field 'outputVariable'.
    * 
    * @param outputVariable the value of field 'outputVariable'.
    */
   public void setOutputVariable(
         final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
      this._outputVariable = outputVariable;
   }

   /**
    * Sets the value of field 'selectionType'.
    * 
    * @param selectionType the value of field 'selectionType'.
    */
   public void setSelectionType(
         final nl.ixvodex.fews.castor.types.SelectionValuesAfterChangeWithTimeWindowSelectionEnumStringType selectionType) {
      this._selectionType = selectionType;
   }

   /**
    * Sets the value of field
    * 'selectionValuesAfterChangeWithTimeWindowComplexTypeChoice'.
    * 
    * @param selectionValuesAfterChangeWithTimeWindowComplexTypeChoice
    * the value of field
    * 'selectionValuesAfterChangeWithTimeWindowComplexTypeChoice'
    * .
    */
   public void setSelectionValuesAfterChangeWithTimeWindowComplexTypeChoice(
         final nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexTypeChoice selectionValuesAfterChangeWithTimeWindowComplexTypeChoice) {
      this._selectionValuesAfterChangeWithTimeWindowComplexTypeChoice = selectionValuesAfterChangeWithTimeWindowComplexTypeChoice;
   }

   /**
    * Sets the value of field 'timeWindowLengthExpression'.
    * 
    * @param timeWindowLengthExpression the value of field
    * 'timeWindowLengthExpression'.
    */
   public void setTimeWindowLengthExpression(
         final java.lang.String timeWindowLengthExpression) {
      this._timeWindowLengthExpression = timeWindowLengthExpression;
   }

   /**
    * 
    * 
    * @param index
    * @param vVariableDefinition
    * @throws java.lang.IndexOutOfBoundsException if the index
    * given is outside the bounds of the collection
    */
   public void setVariableDefinition(
         final int index,
         final nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType vVariableDefinition)
            throws java.lang.IndexOutOfBoundsException {
      //-- check bounds for index
      if (index < 0 || index > _variableDefinitionList.size()) {
         // Negative indexes are rejected here. ArrayList.set rejects an index equal to the size,
         // so set can only replace an element, never append one.
         throw new IndexOutOfBoundsException();
      }
      _variableDefinitionList.set(index, vVariableDefinition);
   }

   /**
    * 
    * 
    * @param variableDefinitionArray
    */
   public void setVariableDefinition(
         final nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType[] variableDefinitionArray) {
      //-- copy array
      _variableDefinitionList.clear();
      // The list is cleared first, so a null array throws NullPointerException only after the old
      // contents are gone. The copy takes references, so later changes to the array do not reach
      // the list.
      for (int i = 0; i < variableDefinitionArray.length; i++) {
            _variableDefinitionList.add(variableDefinitionArray[i]);
      }
   }

   /**
    * Method
    * unmarshalSelectionValuesAfterChangeWithTimeWindowComplexType.
    * 
    * @param reader
    * @throws org.exolab.castor.xml.MarshalException if object is
    * null or if any SAXException is thrown during marshaling
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    * @return the unmarshaled
    * SelectionValuesAfterChangeWithTimeWindowComplexType
    */
   public static nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexType unmarshalSelectionValuesAfterChangeWithTimeWindowComplexType(
         final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
      // The cast holds because this class is passed to unmarshal as the target type.
      return (nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectionValuesAfterChangeWithTimeWindowComplexType.class, reader);
   }

   /**
    * 
    * 
    * @throws org.exolab.castor.xml.ValidationException if this
    * object is an invalid instance according to the schema
    */
   @Override
   public void validate(
         ) throws org.exolab.castor.xml.ValidationException {
      // A new Validator is made on every call, so no validator state is shared between calls.
      org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
      validator.validate(this);
   }

}
