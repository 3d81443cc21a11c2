package nl.ixvodex.fews.castor;

/**
 * Configuration for "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SeriesComparisonCheck"
 * secondary validation function
 */
@SuppressWarnings("all")
public class SeriesComparisonCheckComplexType extends nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * optional identifier of this secondary validation function.
	 */
	private java.lang.String _id;

	/**
	 * Definition of secondary validation variables that are used in this function.
	 */
	private java.util.ArrayList _variableDefinitionList;

	/**
	 * Expression used to compare validating variables
	 */
	private java.lang.String _expression;

	/**
	 * List of references to the variables that are used for validation.
	 */
	private java.util.ArrayList _validatingVariableIdList;

	/**
	 * flag to be set for a value that fails the comparison check
	 */
	private nl.ixvodex.fews.castor.types.FlagEnumStringType _outputFlag = nl.ixvodex.fews.castor.types.FlagEnumStringType.valueOf("unreliable");

	/**
	 * mode of output of this secondary validation function
	 */
	private nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType _outputMode = nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.valueOf("flags_and_logs");

	/**
	 * configuration of the event groups and log texts.
	 */
	private nl.ixvodex.fews.castor.LogEventGroup _logEventGroup;

	/**
	 * Field _className
	 */
	private java.lang.String _className = "nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SeriesComparisonCheck";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SeriesComparisonCheckComplexType() {
		// Both lists are created here and never reassigned, so the collection methods never meet a
		// null list.
		super();
		this._variableDefinitionList = new java.util.ArrayList();
		this._validatingVariableIdList = new java.util.ArrayList();
		// Reapplies the defaults from the field declarations. If a default changes, update both
		// places so they stay equal.
		setOutputFlag(nl.ixvodex.fews.castor.types.FlagEnumStringType.valueOf("unreliable"));
		setOutputMode(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType.valueOf("flags_and_logs"));
		// className defaults to the implementing function class. setClassName may replace it with
		// any value, including null.
		setClassName("nl.ixvodex.fews.system.plugin.secondaryValidation.function.implementation.SeriesComparisonCheck");
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addValidatingVariableId
	 * 
	 * @param vValidatingVariableId
	 */
	public void addValidatingVariableId(String vValidatingVariableId) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. ArrayList accepts null and duplicate ids, and this overload never
		// throws IndexOutOfBoundsException.
		this._validatingVariableIdList.add(vValidatingVariableId);
	}

	/**
	 * Method addValidatingVariableId
	 * 
	 * @param index
	 * @param vValidatingVariableId
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 */
	public void addValidatingVariableId(int index, String vValidatingVariableId) throws java.lang.IndexOutOfBoundsException {
		// index must lie in 0..size inclusive, otherwise ArrayList throws
		// IndexOutOfBoundsException. With 2 ids, index 2 appends and index 0 inserts at the front.
		this._validatingVariableIdList.add(index, vValidatingVariableId);
	}

	/**
	 * Method addVariableDefinition
	 * 
	 * @param vVariableDefinition
	 */
	public void addVariableDefinition(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition) throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. Null and repeated definitions are accepted.
		this._variableDefinitionList.add(vVariableDefinition);
	}

	/**
	 * Method addVariableDefinition
	 * 
	 * @param index
	 * @param vVariableDefinition
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 */
	public void addVariableDefinition(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition) throws java.lang.IndexOutOfBoundsException {
		// index must lie in 0..size inclusive. Later definitions shift up by one.
		this._variableDefinitionList.add(index, vVariableDefinition);
	}

	/**
	 * Method clearValidatingVariableId
	 */
	public void clearValidatingVariableId() {
		this._validatingVariableIdList.clear();
	}

	/**
	 * Method clearVariableDefinition
	 */
	public void clearVariableDefinition() {
		this._variableDefinitionList.clear();
	}

	/**
	 * Method enumerateValidatingVariableId
	 * 
	 * @return an Enumeration of all the
	 *         java.lang.String elements
	 */
	public java.util.Enumeration enumerateValidatingVariableId() {
		// The enumeration walks the live list. Adding or removing ids while enumerating makes the
		// ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(this._validatingVariableIdList.iterator());
	}

	/**
	 * Method enumerateVariableDefinition
	 * 
	 * @return an Enumeration of all the
	 *         nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType elements
	 */
	public java.util.Enumeration enumerateVariableDefinition() {
		return new org.exolab.castor.util.IteratorEnumeration(this._variableDefinitionList.iterator());
	}

	/**
	 * Method getClassName
	 * 
	 * @return the value of field 'ClassName'.
	 */
	@Override
	public java.lang.String getClassName() {
		return this._className;
	}

	/**
	 * Returns the value of field 'expression'. The field 'expression' has the
	 * following description: Expression used to compare validating variables
	 * 
	 * @return the value of field 'Expression'.
	 */
	public java.lang.String getExpression() {
		return this._expression;
	}

	/**
	 * Returns the value of field 'id'. The field 'id' has the following
	 * description: optional identifier of this secondary validation function.
	 * 
	 * @return the value of field 'Id'.
	 */
	public java.lang.String getId() {
		return this._id;
	}

	/**
	 * Returns the value of field 'logEventGroup'. The field 'logEventGroup' has
	 * the following description: configuration of the event groups and log
	 * texts.
	 * 
	 * @return the value of field 'LogEventGroup'.
	 */
	public nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup() {
		return this._logEventGroup;
	}

	/**
	 * Returns the value of field 'outputFlag'. The field 'outputFlag' has the
	 * following description: flag to be set for a value that fails the
	 * comparison check
	 * 
	 * @return the value of field 'OutputFlag'.
	 */
	public nl.ixvodex.fews.castor.types.FlagEnumStringType getOutputFlag() {
		return this._outputFlag;
	}

	/**
	 * Returns the value of field 'outputMode'. The field 'outputMode' has the
	 * following description: mode of output of this secondary validation
	 * function
	 * 
	 * @return the value of field 'OutputMode'.
	 */
	public nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType getOutputMode() {
		return this._outputMode;
	}

	/**
	 * Method getValidatingVariableId
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 * @return the value of the java.lang.String at the given
	 *         index
	 */
	public java.lang.String getValidatingVariableId(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._validatingVariableIdList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because the typed add and set methods only ever store Strings.
		return (String) _validatingVariableIdList.get(index);
	}

	/**
	 * Method getValidatingVariableId
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getValidatingVariableId() {
		// Builds a new array on every call. An empty list gives a zero-length array, never null,
		// and writing to the array leaves the list unchanged.
		int size = this._validatingVariableIdList.size();
		java.lang.String[] mArray = new java.lang.String[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _validatingVariableIdList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getValidatingVariableIdCount
	 * 
	 * @return the size of this collection
	 */
	public int getValidatingVariableIdCount() {
		return this._validatingVariableIdList.size();
	}

	/**
	 * Method getVariableDefinition
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType at the
	 *         given index
	 */
	public nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType getVariableDefinition(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._variableDefinitionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType) _variableDefinitionList.get(index);
	}

	/**
	 * Method getVariableDefinition
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[] getVariableDefinition() {
		// The array is new, but the definition objects are the same instances held in the list, so
		// editing one edits this object's configuration.
		int size = this._variableDefinitionList.size();
		nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[] mArray = new nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType) _variableDefinitionList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getVariableDefinitionCount
	 * 
	 * @return the size of this collection
	 */
	public int getVariableDefinitionCount() {
		return this._variableDefinitionList.size();
	}

	/**
	 * Method isValid
	 * 
	 * @return true if this object is valid according to the schema
	 */
	@Override
	public boolean isValid() {
		// Only ValidationException is turned into false. Runtime exceptions thrown during
		// validation still propagate.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	@Override
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 */
	@Override
	public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeValidatingVariableId
	 * 
	 * @param vValidatingVariableId
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeValidatingVariableId(String vValidatingVariableId) {
		// Removes only the first element equal to the argument. Duplicates stay, and false means
		// no equal element was found.
		boolean removed = _validatingVariableIdList.remove(vValidatingVariableId);
		return removed;
	}

	/**
	 * Method removeVariableDefinition
	 * 
	 * @param vVariableDefinition
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeVariableDefinition(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition) {
		// Matching uses equals, so it falls back to instance identity unless the definition type
		// overrides equals.
		boolean removed = _variableDefinitionList.remove(vVariableDefinition);
		return removed;
	}

	/**
	 * Sets the value of field 'ClassName'.
	 * 
	 * @param className
	 *            the value of field 'ClassName'.
	 */
	@Override
	public void setClassName(java.lang.String className) {
		this._className = className;
	}

	/**
	 * Sets the value of field 'expression'. The field 'expression' has the
	 * following description: Expression used to compare validating variables
	 * 
	 * @param expression
	 *            the value of field 'expression'.
	 */
	public void setExpression(java.lang.String expression) {
		this._expression = expression;
	}

	/**
	 * Sets the value of field 'id'. The field 'id' has the following
	 * description: optional identifier of this secondary validation function.
	 * 
	 * @param id
	 *            the value of field 'id'.
	 */
	public void setId(java.lang.String id) {
		this._id = id;
	}

	/**
	 * Sets the value of field 'logEventGroup'. The field 'logEventGroup' has
	 * the following description: configuration of the event groups and log
	 * texts.
	 * 
	 * @param logEventGroup
	 *            the value of field 'logEventGroup'.
	 */
	public void setLogEventGroup(nl.ixvodex.fews.castor.LogEventGroup logEventGroup) {
		this._logEventGroup = logEventGroup;
	}

	/**
	 * Sets the value of field 'outputFlag'. The field 'outputFlag' has the
	 * following description: flag to be set for a value that fails the
	 * comparison check
	 * 
	 * @param outputFlag
	 *            the value of field 'outputFlag'.
	 */
	public void setOutputFlag(nl.ixvodex.fews.castor.types.FlagEnumStringType outputFlag) {
		// No null check. Passing null removes the "unreliable" default, and nothing here restores
		// it.
		this._outputFlag = outputFlag;
	}

	/**
	 * Sets the value of field 'outputMode'. The field 'outputMode' has the
	 * following description: mode of output of this secondary validation
	 * function
	 * 
	 * @param outputMode
	 *            the value of field 'outputMode'.
	 */
	public void setOutputMode(nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType outputMode) {
		this._outputMode = outputMode;
	}

	/**
	 * Method setValidatingVariableId
	 * 
	 * @param index
	 * @param vValidatingVariableId
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 */
	public void setValidatingVariableId(int index, java.lang.String vValidatingVariableId) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._validatingVariableIdList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// set replaces an existing element and never grows the list.
		this._validatingVariableIdList.set(index, vValidatingVariableId);
	}

	/**
	 * Method setValidatingVariableId
	 * 
	 * @param vValidatingVariableIdArray
	 */
	public void setValidatingVariableId(java.lang.String[] vValidatingVariableIdArray) {
		// -- copy array
		_validatingVariableIdList.clear();

		// Replaces the whole contents. A null array throws NullPointerException after the clear
		// above, leaving the list empty. Null elements are copied as they are.
		for (int i = 0; i < vValidatingVariableIdArray.length; i++) {
			this._validatingVariableIdList.add(vValidatingVariableIdArray[i]);
		}
	}

	/**
	 * Method setVariableDefinition
	 * 
	 * @param index
	 * @param vVariableDefinition
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given outside the bounds of the collection
	 */
	public void setVariableDefinition(int index, nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType vVariableDefinition) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._variableDefinitionList.size()) {
			throw new IndexOutOfBoundsException();
		}
		this._variableDefinitionList.set(index, vVariableDefinition);
	}

	/**
	 * Method setVariableDefinition
	 * 
	 * @param vVariableDefinitionArray
	 */
	public void setVariableDefinition(nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType[] vVariableDefinitionArray) {
		// -- copy array
		_variableDefinitionList.clear();

		// Same contract as setValidatingVariableId(String[]): the old contents are gone before
		// copying starts.
		for (int i = 0; i < vVariableDefinitionArray.length; i++) {
			this._variableDefinitionList.add(vVariableDefinitionArray[i]);
		}
	}

	/**
	 * Method unmarshal
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or if any SAXException is thrown during
	 *             marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType
	 */
	public static nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType unmarshalSeriesComparisonCheckComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast relies on Unmarshaller returning an instance of the class passed to it.
		return (nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType.class, reader);
	}

	/**
	 * Method validate
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid instance according to the schema
	 */
	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call. Field rules come from this type's class descriptor, so the
		// element rules live there, not here.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
