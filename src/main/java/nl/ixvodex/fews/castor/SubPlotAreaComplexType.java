package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Primitive attributes are paired with _has_ flags so an absent attribute can be told apart from
 * one explicitly set to its default value.
 */
public class SubPlotAreaComplexType implements java.io.Serializable {
	/**
	 * Internal storage for attribute viewPermission
	 * 
	 */
	private java.lang.String _viewPermission;

	/**
	 * Internal storage for element visibilityGroup
	 * 
	 */
	private java.util.ArrayList _visibilityGroupList;

	/**
	 * Internal storage for element fillLineElements
	 * 
	 */
	private FillLineElements _fillLineElements;

	/**
	 * Internal storage for attribute visibleInTable
	 * 
	 */
	private boolean _visibleInTable = true;

	/**
	 * keeps track of state for field: _visibleInTable
	 */
	private boolean _has_visibleInTable;

	/**
	 * Internal storage for attribute visibleInPlot
	 * 
	 */
	private boolean _visibleInPlot = true;

	/**
	 * keeps track of state for field: _visibleInPlot
	 */
	private boolean _has_visibleInPlot;

	/**
	 * Internal storage for attribute color
	 * 
	 */
	private java.lang.String _color;

	/**
	 * Internal storage for attribute opaquenessPercentage
	 * 
	 */
	private int _opaquenessPercentage;

	/**
	 * keeps track of state for field: _opaquenessPercentage
	 */
	private boolean _has_opaquenessPercentage;

	/**
	 * Internal storage for attribute defaultReferenceValue
	 * 
	 */
	private float _defaultReferenceValue;

	/**
	 * keeps track of state for field: _defaultReferenceValue
	 */
	private boolean _has_defaultReferenceValue;

	/**
	 * Internal storage for attribute includesZeros
	 * 
	 */
	private boolean _includesZeros;

	/**
	 * keeps track of state for field: _includesZeros
	 */
	private boolean _has_includesZeros;

	/**
	 * Internal storage for attribute label
	 * 
	 */
	private java.lang.String _label;

	/**
	 * Internal storage for element DescriptiveFunction
	 * 
	 */
	private java.util.ArrayList _descriptiveFunctionList;

	/**
	 * Internal storage for element timeSeriesSet
	 * 
	 */
	private java.util.ArrayList _timeSeriesSetList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public SubPlotAreaComplexType() {
		// The lists are created here so every accessor works on a fresh instance. Counts start at
		// 0, and the array getters return empty arrays.
		_visibilityGroupList = new ArrayList();
		_descriptiveFunctionList = new ArrayList();
		_timeSeriesSetList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vDescriptiveFunction
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addDescriptiveFunction(
			DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
			throws java.lang.IndexOutOfBoundsException {
		// There is no check for null or duplicates, so the same object may be added twice.
		_descriptiveFunctionList.add(vDescriptiveFunction);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vDescriptiveFunction
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addDescriptiveFunction(int index,
			DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts at index and shifts later entries right. The index must be between 0 and the
		// current size; ArrayList throws otherwise.
		_descriptiveFunctionList.add(index, vDescriptiveFunction);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		_timeSeriesSetList.add(vTimeSeriesSet);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		_timeSeriesSetList.add(index, vTimeSeriesSet);
	}

	/**
	 * 
	 * 
	 * @param vVisibilityGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addVisibilityGroup(java.lang.String vVisibilityGroup)
			throws java.lang.IndexOutOfBoundsException {
		_visibilityGroupList.add(vVisibilityGroup);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vVisibilityGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void addVisibilityGroup(int index, java.lang.String vVisibilityGroup)
			throws java.lang.IndexOutOfBoundsException {
		_visibilityGroupList.add(index, vVisibilityGroup);
	}

	public void clearDescriptiveFunction() {
		_descriptiveFunctionList.clear();
	}

	public void clearTimeSeriesSet() {
		_timeSeriesSetList.clear();
	}

	public void clearVisibilityGroup() {
		_visibilityGroupList.clear();
	}

	public void deleteDefaultReferenceValue() {
		// Clears only the flag. The stored value stays, so after setDefaultReferenceValue(2.5f)
		// and this call, hasDefaultReferenceValue() is false but getDefaultReferenceValue() still
		// returns 2.5f.
		this._has_defaultReferenceValue = false;
	}

	public void deleteIncludesZeros() {
		this._has_includesZeros = false;
	}

	public void deleteOpaquenessPercentage() {
		this._has_opaquenessPercentage = false;
	}

	public void deleteVisibleInPlot() {
		// The value is not reset to its initial true. After setVisibleInPlot(false) and this call,
		// getVisibleInPlot() still returns false.
		this._has_visibleInPlot = false;
	}

	public void deleteVisibleInTable() {
		this._has_visibleInTable = false;
	}

	/**
	 * Method enumerateDescriptiveFunction.
	 * 
	 * @return an Enumeration over all
	 *         possible elements of this
	 *         vector
	 */
	public java.util.Enumeration enumerateDescriptiveFunction() {
		// This enumerates the live list. Adding or removing entries during enumeration makes the
		// ArrayList iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_descriptiveFunctionList.iterator());
	}

	/**
	 * Method enumerateTimeSeriesSet.
	 * 
	 * @return an Enumeration over all
	 *         possible elements of this
	 *         vector
	 */
	public java.util.Enumeration enumerateTimeSeriesSet() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_timeSeriesSetList.iterator());
	}

	/**
	 * Method enumerateVisibilityGroup.
	 * 
	 * @return an Enumeration over all
	 *         possible elements of this
	 *         vector
	 */
	public java.util.Enumeration enumerateVisibilityGroup() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_visibilityGroupList.iterator());
	}

	/**
	 * Returns the value of field 'color'.
	 * 
	 * @return the value of field 'Color'.
	 */
	public java.lang.String getColor() {
		return this._color;
	}

	/**
	 * Returns the value of field 'defaultReferenceValue'.
	 * 
	 * @return the value of field 'DefaultReferenceValue'.
	 */
	public float getDefaultReferenceValue() {
		return this._defaultReferenceValue;
	}

	/**
	 * Method getDescriptiveFunction.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 * @return the value of the
	 *         DescriptiveStatisticalFunctionComplexType at the given
	 *         index
	 */
	public DescriptiveStatisticalFunctionComplexType getDescriptiveFunction(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _descriptiveFunctionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (DescriptiveStatisticalFunctionComplexType) _descriptiveFunctionList
				.get(index);
	}

	/**
	 * Method getDescriptiveFunction.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return this collection as an Array
	 */
	public DescriptiveStatisticalFunctionComplexType[] getDescriptiveFunction() {
		// A new array is built on each call. Writing into it does not change the list, but the
		// elements themselves are shared with this object.
		int size = _descriptiveFunctionList.size();
		DescriptiveStatisticalFunctionComplexType[] mArray = new DescriptiveStatisticalFunctionComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (DescriptiveStatisticalFunctionComplexType) _descriptiveFunctionList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getDescriptiveFunctionCount.
	 * 
	 * @return the size of this collection
	 */
	public int getDescriptiveFunctionCount() {
		return _descriptiveFunctionList.size();
	}

	/**
	 * Returns the value of field 'fillLineElements'.
	 * 
	 * @return the value of field 'FillLineElements'.
	 */
	public FillLineElements getFillLineElements() {
		return this._fillLineElements;
	}

	/**
	 * Returns the value of field 'includesZeros'.
	 * 
	 * @return the value of field 'IncludesZeros'.
	 */
	public boolean getIncludesZeros() {
		// This returns false both when the attribute is absent and when it is set false;
		// hasIncludesZeros tells the two apart.
		return this._includesZeros;
	}

	/**
	 * Returns the value of field 'label'.
	 * 
	 * @return the value of field 'Label'.
	 */
	public java.lang.String getLabel() {
		return this._label;
	}

	/**
	 * Returns the value of field 'opaquenessPercentage'.
	 * 
	 * @return the value of field 'OpaquenessPercentage'.
	 */
	public int getOpaquenessPercentage() {
		// This returns 0 when the attribute was never set; hasOpaquenessPercentage distinguishes
		// that case from an explicit 0.
		return this._opaquenessPercentage;
	}

	/**
	 * Method getTimeSeriesSet.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 * @return the value of the
	 *         TimeSeriesSetComplexType at the given index
	 */
	public TimeSeriesSetComplexType getTimeSeriesSet(int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
	}

	/**
	 * Method getTimeSeriesSet.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public TimeSeriesSetComplexType[] getTimeSeriesSet() {
		int size = _timeSeriesSetList.size();
		TimeSeriesSetComplexType[] mArray = new TimeSeriesSetComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TimeSeriesSetComplexType) _timeSeriesSetList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getTimeSeriesSetCount.
	 * 
	 * @return the size of this collection
	 */
	public int getTimeSeriesSetCount() {
		return _timeSeriesSetList.size();
	}

	/**
	 * Returns the value of field 'viewPermission'.
	 * 
	 * @return the value of field 'ViewPermission'.
	 */
	public java.lang.String getViewPermission() {
		return this._viewPermission;
	}

	/**
	 * Method getVisibilityGroup.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getVisibilityGroup(int index) throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _visibilityGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _visibilityGroupList.get(index);
	}

	/**
	 * Method getVisibilityGroup.Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getVisibilityGroup() {
		int size = _visibilityGroupList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _visibilityGroupList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getVisibilityGroupCount.
	 * 
	 * @return the size of this collection
	 */
	public int getVisibilityGroupCount() {
		return _visibilityGroupList.size();
	}

	/**
	 * Returns the value of field 'visibleInPlot'.
	 * 
	 * @return the value of field 'VisibleInPlot'.
	 */
	public boolean getVisibleInPlot() {
		return this._visibleInPlot;
	}

	/**
	 * Returns the value of field 'visibleInTable'.
	 * 
	 * @return the value of field 'VisibleInTable'.
	 */
	public boolean getVisibleInTable() {
		// This returns true when the attribute was never set, because the field starts as true.
		return this._visibleInTable;
	}

	/**
	 * Method hasDefaultReferenceValue.
	 * 
	 * @return true if DefaultReferenceValue has been set
	 */
	public boolean hasDefaultReferenceValue() {
		return this._has_defaultReferenceValue;
	}

	/**
	 * Method hasIncludesZeros.
	 * 
	 * @return true if IncludesZeros has been set
	 */
	public boolean hasIncludesZeros() {
		return this._has_includesZeros;
	}

	/**
	 * Method hasOpaquenessPercentage.
	 * 
	 * @return true if OpaquenessPercentage has been set
	 */
	public boolean hasOpaquenessPercentage() {
		return this._has_opaquenessPercentage;
	}

	/**
	 * Method hasVisibleInPlot.
	 * 
	 * @return true if VisibleInPlot has been set
	 */
	public boolean hasVisibleInPlot() {
		return this._has_visibleInPlot;
	}

	/**
	 * Method hasVisibleInTable.
	 * 
	 * @return true if VisibleInTable has been set
	 */
	public boolean hasVisibleInTable() {
		return this._has_visibleInTable;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false. Any other exception from validate
			// propagates to the caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or
	 *             if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid
	 *             instance according to the schema
	 */
	public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor looks up this class's descriptor to write the XML. An invalid instance can stop
		// marshalling with ValidationException.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 * @throws java.io.IOException
	 *             if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid
	 *             instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or
	 *             if any SAXException is thrown during marshaling
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeDescriptiveFunction.
	 * 
	 * @param vDescriptiveFunction
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeDescriptiveFunction(
			DescriptiveStatisticalFunctionComplexType vDescriptiveFunction) {
		// Removes only the first element equal to the argument. Further duplicates remain, and the
		// method returns false if nothing matched.
		boolean removed = _descriptiveFunctionList.remove(vDescriptiveFunction);
		return removed;
	}

	/**
	 * Method removeTimeSeriesSet.
	 * 
	 * @param vTimeSeriesSet
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeTimeSeriesSet(TimeSeriesSetComplexType vTimeSeriesSet) {
		boolean removed = _timeSeriesSetList.remove(vTimeSeriesSet);
		return removed;
	}

	/**
	 * Method removeVisibilityGroup.
	 * 
	 * @param vVisibilityGroup
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeVisibilityGroup(java.lang.String vVisibilityGroup) {
		// Strings are compared by value, so any equal string removes the first matching group.
		boolean removed = _visibilityGroupList.remove(vVisibilityGroup);
		return removed;
	}

	/**
	 * Sets the value of field 'color'.
	 * 
	 * @param color
	 *            the value of field 'color'.
	 */
	public void setColor(java.lang.String color) {
		this._color = color;
	}

	/**
	 * Sets the value of field 'defaultReferenceValue'.
	 * 
	 * @param defaultReferenceValue
	 *            the value of field 'defaultReferenceValue'.
	 */
	public void setDefaultReferenceValue(float defaultReferenceValue) {
		this._defaultReferenceValue = defaultReferenceValue;
		// The flag is set together with the value, so hasDefaultReferenceValue() becomes true even
		// for 0.0f.
		this._has_defaultReferenceValue = true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vDescriptiveFunction
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setDescriptiveFunction(int index,
			DescriptiveStatisticalFunctionComplexType vDescriptiveFunction)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _descriptiveFunctionList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_descriptiveFunctionList.set(index, vDescriptiveFunction);
	}

	/**
	 * 
	 * 
	 * @param vDescriptiveFunctionArray
	 */
	public void setDescriptiveFunction(
			DescriptiveStatisticalFunctionComplexType[] vDescriptiveFunctionArray) {
		// -- copy array
		_descriptiveFunctionList.clear();

		// The list is cleared before copying, so a null array throws NullPointerException and
		// leaves the list empty. Passing the array from getDescriptiveFunction() is fine because
		// that array is a copy.
		for (int i = 0; i < vDescriptiveFunctionArray.length; i++) {
			this._descriptiveFunctionList.add(vDescriptiveFunctionArray[i]);
		}
	}

	/**
	 * Sets the value of field 'fillLineElements'.
	 * 
	 * @param fillLineElements
	 *            the value of field 'fillLineElements'.
	 */
	public void setFillLineElements(FillLineElements fillLineElements) {
		this._fillLineElements = fillLineElements;
	}

	/**
	 * Sets the value of field 'includesZeros'.
	 * 
	 * @param includesZeros
	 *            the value of field 'includesZeros'.
	 */
	public void setIncludesZeros(boolean includesZeros) {
		this._includesZeros = includesZeros;
		this._has_includesZeros = true;
	}

	/**
	 * Sets the value of field 'label'.
	 * 
	 * @param label
	 *            the value of field 'label'.
	 */
	public void setLabel(java.lang.String label) {
		this._label = label;
	}

	/**
	 * Sets the value of field 'opaquenessPercentage'.
	 * 
	 * @param opaquenessPercentage
	 *            the value of field 'opaquenessPercentage'.
	 */
	public void setOpaquenessPercentage(int opaquenessPercentage) {
		// No range check is made here. Any int, including negatives or values above 100, is
		// stored.
		this._opaquenessPercentage = opaquenessPercentage;
		this._has_opaquenessPercentage = true;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vTimeSeriesSet
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setTimeSeriesSet(int index, TimeSeriesSetComplexType vTimeSeriesSet)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _timeSeriesSetList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_timeSeriesSetList.set(index, vTimeSeriesSet);
	}

	/**
	 * 
	 * 
	 * @param vTimeSeriesSetArray
	 */
	public void setTimeSeriesSet(TimeSeriesSetComplexType[] vTimeSeriesSetArray) {
		// -- copy array
		_timeSeriesSetList.clear();

		// This has the same clear-then-copy behaviour as setDescriptiveFunction: a null array
		// empties the list before failing.
		for (int i = 0; i < vTimeSeriesSetArray.length; i++) {
			this._timeSeriesSetList.add(vTimeSeriesSetArray[i]);
		}
	}

	/**
	 * Sets the value of field 'viewPermission'.
	 * 
	 * @param viewPermission
	 *            the value of field 'viewPermission'.
	 */
	public void setViewPermission(java.lang.String viewPermission) {
		this._viewPermission = viewPermission;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vVisibilityGroup
	 * @throws java.lang.IndexOutOfBoundsException
	 */
	public void setVisibilityGroup(int index, java.lang.String vVisibilityGroup)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _visibilityGroupList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_visibilityGroupList.set(index, vVisibilityGroup);
	}

	/**
	 * 
	 * 
	 * @param vVisibilityGroupArray
	 */
	public void setVisibilityGroup(java.lang.String[] vVisibilityGroupArray) {
		// -- copy array
		_visibilityGroupList.clear();

		// Null entries in the array are copied into the list as they are.
		for (int i = 0; i < vVisibilityGroupArray.length; i++) {
			this._visibilityGroupList.add(vVisibilityGroupArray[i]);
		}
	}

	/**
	 * Sets the value of field 'visibleInPlot'.
	 * 
	 * @param visibleInPlot
	 *            the value of field 'visibleInPlot'.
	 */
	public void setVisibleInPlot(boolean visibleInPlot) {
		this._visibleInPlot = visibleInPlot;
		this._has_visibleInPlot = true;
	}

	/**
	 * Sets the value of field 'visibleInTable'.
	 * 
	 * @param visibleInTable
	 *            the value of field 'visibleInTable'.
	 */
	public void setVisibleInTable(boolean visibleInTable) {
		this._visibleInTable = visibleInTable;
		// After this call, hasVisibleInTable() reports true even if the value equals the initial
		// true.
		this._has_visibleInTable = true;
	}

	/**
	 * Method unmarshalSubPlotAreaComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException
	 *             if object is null or
	 *             if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object is an invalid
	 *             instance according to the schema
	 * @return the unmarshaled
	 *         SubPlotAreaComplexType
	 */
	public static SubPlotAreaComplexType unmarshalSubPlotAreaComplexType(java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Builds and returns a new instance. It does not fill an existing one.
		return (SubPlotAreaComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.SubPlotAreaComplexType.class,
						reader);
	}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException
	 *             if this object
	 *             is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on each call. It checks this object against the rules in its
		// descriptor.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
