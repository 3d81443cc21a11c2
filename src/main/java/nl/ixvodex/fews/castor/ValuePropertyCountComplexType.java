package nl.ixvodex.fews.castor;

/**
 * Class ValuePropertyCountComplexType.
 * 
 */
public class ValuePropertyCountComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _inputVariable.
	 */
	private nl.ixvodex.fews.castor.InputVariableComplexType							_inputVariable;

	/**
	 * Field _valuePropertyList.
	 */
	private java.util.ArrayList														_valuePropertyList;

	/**
	 * Field _forecastSearchPeriod.
	 */
	private nl.ixvodex.fews.castor.RelativePeriodComplexType						_forecastSearchPeriod;

	/**
	 * Field _outputVariable.
	 */
	private nl.ixvodex.fews.castor.OutputVariableComplexType						_outputVariable;

	/**
	 * Field _className.
	 */
	private java.lang.String														_className	= "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.CountValuePropertiesFunction";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ValuePropertyCountComplexType() {
		super();
		// The list is created here, so a new object has zero value properties and no list method
		// ever sees null.
		_valuePropertyList = new java.util.ArrayList();
		// setClassName is overridden below to assign this class's own field. By this point the
		// field initializer has already run, so the call reassigns the default implementation
		// class name.
		setClassName(_className);
	}

	// -----------/
	// - Methods -/
	// -----------/

	public void addValueProperty(final nl.ixvodex.fews.castor.ValuePropertyComplexType vValueProperty) throws java.lang.IndexOutOfBoundsException {
		// Appends to the end of the list; null is accepted and stored like any other element.
		_valuePropertyList.add(vValueProperty);
	}

	public void addValueProperty(final int index, final nl.ixvodex.fews.castor.ValuePropertyComplexType vValueProperty)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later elements up. Per ArrayList, index may run from 0 to size, and
		// anything else throws IndexOutOfBoundsException.
		_valuePropertyList.add(index, vValueProperty);
	}

	/**
	 * Method clearValueProperty.
	 */
	public void clearValueProperty() {
		_valuePropertyList.clear();
	}

	/**
	 * Method enumerateValueProperty.
	 * 
	 * @return an Enumeration over all
	 *         nl.ixvodex.fews.castor.ValuePropertyComplexType
	 *         elements
	 */
	public java.util.Enumeration enumerateValueProperty() {
		// The enumeration wraps the live list iterator. Changing the list while enumerating is
		// likely to make the ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_valuePropertyList.iterator());
	}

	/**
	 * Returns the value of field 'className', the fully
	 * qualified name of the implementation class of the
	 * Function.
	 * 
	 * @return the value of field 'ClassName'.
	 */
	@Override
	public java.lang.String getClassName() {
		// Returns this class's own field; no class name held by the base type is consulted.
		return this._className;
	}

	/**
	 * Returns the value of field 'forecastSearchPeriod'.
	 * 
	 * @return the value of field 'ForecastSearchPeriod'.
	 */
	public nl.ixvodex.fews.castor.RelativePeriodComplexType getForecastSearchPeriod() {
		return this._forecastSearchPeriod;
	}

	/**
	 * Returns the value of field 'inputVariable'.
	 * 
	 * @return the value of field 'InputVariable'.
	 */
	public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
		return this._inputVariable;
	}

	/**
	 * Returns the value of field 'outputVariable'.
	 * 
	 * @return the value of field 'OutputVariable'.
	 */
	public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
		return this._outputVariable;
	}

	/**
	 * Method getValueProperty.
	 * 
	 * @param index
	 * @return the value of the
	 *         nl.ixvodex.fews.castor.ValuePropertyComplexType
	 *         at the given index
	 */
	public nl.ixvodex.fews.castor.ValuePropertyComplexType getValueProperty(final int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _valuePropertyList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The raw list needs a cast. It holds because the add and set methods here accept only
		// ValuePropertyComplexType.
		return (nl.ixvodex.fews.castor.ValuePropertyComplexType) _valuePropertyList.get(index);
	}

	/**
	 * Method getValueProperty. Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public nl.ixvodex.fews.castor.ValuePropertyComplexType[] getValueProperty() {
		// Copies into a new array: an empty list yields a zero-length array, never null. The
		// elements themselves are shared, not copied.
		final int size = _valuePropertyList.size();
		final nl.ixvodex.fews.castor.ValuePropertyComplexType[] mArray = new nl.ixvodex.fews.castor.ValuePropertyComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.ValuePropertyComplexType) _valuePropertyList.get(index);
		}

		return mArray;
	}

	/**
	 * Method getValuePropertyCount.
	 * 
	 * @return the size of this collection
	 */
	public int getValuePropertyCount() {
		return _valuePropertyList.size();
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 *         schema
	 */
	@Override
	public boolean isValid() {
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	@Override
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	@Override
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeValueProperty(final nl.ixvodex.fews.castor.ValuePropertyComplexType vValueProperty) {
		// ArrayList.remove uses equals, which ValuePropertyComplexType does not override, so only
		// the same instance matches. Only the first match is removed.
		final boolean removed = _valuePropertyList.remove(vValueProperty);
		return removed;
	}

	/**
	 * Sets the value of field 'className', the fully
	 * qualified name of the implementation class of the
	 * Function.
	 * 
	 * @param className
	 *            the value of field 'className'.
	 */
	@Override
	public void setClassName(final java.lang.String className) {
		this._className = className;
	}

	/**
	 * Sets the value of field 'forecastSearchPeriod'.
	 * 
	 * @param forecastSearchPeriod
	 *            the value of field 'forecastSearchPeriod'.
	 */
	public void setForecastSearchPeriod(final nl.ixvodex.fews.castor.RelativePeriodComplexType forecastSearchPeriod) {
		this._forecastSearchPeriod = forecastSearchPeriod;
	}

	/**
	 * Sets the value of field 'inputVariable'.
	 * 
	 * @param inputVariable
	 *            the value of field 'inputVariable'.
	 */
	public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
		this._inputVariable = inputVariable;
	}

	/**
	 * Sets the value of field 'outputVariable'.
	 * 
	 * @param outputVariable
	 *            the value of field 'outputVariable'.
	 */
	public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
		this._outputVariable = outputVariable;
	}

	public void setValueProperty(final int index, final nl.ixvodex.fews.castor.ValuePropertyComplexType vValueProperty)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _valuePropertyList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Replaces the element at index and leaves the list size unchanged.
		_valuePropertyList.set(index, vValueProperty);
	}

	/**
	 * The list is cleared before the array is read, so a null array leaves the list empty and then
	 * throws NullPointerException.
	 */
	public void setValueProperty(final nl.ixvodex.fews.castor.ValuePropertyComplexType[] valuePropertyArray) {
		//-- copy array
		_valuePropertyList.clear();

		for (int i = 0; i < valuePropertyArray.length; i++) {
			_valuePropertyList.add(valuePropertyArray[i]);
		}
	}

	/**
	 * Method unmarshalValuePropertyCountComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ValuePropertyCountComplexType
	 */
	public static nl.ixvodex.fews.castor.ValuePropertyCountComplexType unmarshalValuePropertyCountComplexType(final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is passed to the Unmarshaller as the target type.
		return (nl.ixvodex.fews.castor.ValuePropertyCountComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValuePropertyCountComplexType.class, reader);
	}

	@Override
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator on each call applies the descriptor rules for this type, including those
		// of each ValuePropertyComplexType it contains.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
}
