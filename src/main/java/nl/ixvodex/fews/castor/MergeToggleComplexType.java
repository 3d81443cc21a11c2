package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class MergeToggleComplexType.
 */
public class MergeToggleComplexType extends FunctionBaseComplexType implements
		java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _inputVariableList.
	 */
	private java.util.ArrayList _inputVariableList;

	/**
	 * Field _maxGapLength.
	 */
	private TimeSpanComplexType _maxGapLength;

	/**
	 * Field _fillGapConstant.
	 */
	private float _fillGapConstant;

	/**
	 * keeps track of state for field: _fillGapConstant
	 */
	private boolean _has_fillGapConstant;

	/**
	 * Field _indexUsedInputTimeSeries.
	 */
	private OutputVariableComplexType _indexUsedInputTimeSeries;

	/**
	 * Field _mergedTimeSeries.
	 */
	private OutputVariableComplexType _mergedTimeSeries;

	/**
	 * Field _className: name of the function implementation class.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeToggleFunction";

	// ----------------/
	// - Constructors -/
	// ----------------/

	public MergeToggleComplexType() {
		super();
		// Elements are always InputVariableComplexType, because only the add and set methods fill
		// the list. The casts in the getters rely on this.
		_inputVariableList = new ArrayList<InputVariableComplexType>();
		// This is the same value as the field initializer, passed through the setter so an
		// override also receives it.
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeToggleFunction");

	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addInputVariable.
	 * 
	 * @param vInputVariable
	 */
	public void addInputVariable(final InputVariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// This class sets no upper limit, so any number of input variables can be added.
		_inputVariableList.add(vInputVariable);
	}

	/**
	 * Method addInputVariable.
	 * 
	 * @param index
	 * @param vInputVariable
	 * @throws java.lang.IndexOutOfBoundsException if the index given is outside
	 *             the bounds of the collection
	 */
	public void addInputVariable(final int index,
			final InputVariableComplexType vInputVariable) throws java.lang.IndexOutOfBoundsException {
		// The index must lie in 0..size, otherwise ArrayList.add throws.
		_inputVariableList.add(index, vInputVariable);
	}

	/**
	 * Method clearInputVariable.
	 */
	public void clearInputVariable() {
		_inputVariableList.clear();
	}

	/**
	 * Marks field 'fillGapConstant' as unset.
	 */
	public void deleteFillGapConstant() {
		// Only the flag is cleared. The stored value stays, and getFillGapConstant still returns
		// it, so check hasFillGapConstant first.
		_has_fillGapConstant = false;
	}

	/**
	 * Method enumerateInputVariable.
	 * 
	 * @return an Enumeration over all InputVariableComplexType elements
	 */
	public java.util.Enumeration enumerateInputVariable() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_inputVariableList.iterator());
	}

	/**
	 * Returns the value of field 'className'.
	 * 
	 * @return the value of field 'ClassName'.
	 */
	@Override
	public String getClassName() {
		return _className;
	}

	/**
	 * Returns the value of field 'fillGapConstant'.
	 * 
	 * @return the value of field 'FillGapConstant'.
	 */
	public float getFillGapConstant() {
		// Returns 0.0 when the field was never set. Without hasFillGapConstant this cannot be told
		// apart from an explicit 0.
		return _fillGapConstant;
	}

	/**
	 * Returns the value of field 'indexUsedInputTimeSeries'.
	 * 
	 * @return the value of field 'IndexUsedInputTimeSeries'.
	 */
	public OutputVariableComplexType getIndexUsedInputTimeSeries() {
		return _indexUsedInputTimeSeries;
	}

	/**
	 * Method getInputVariable.
	 * 
	 * @param vIndex
	 * @throws java.lang.IndexOutOfBoundsException if the index given is outside
	 *             the bounds of the collection
	 * @return the value of the InputVariableComplexType at the given index
	 */
	public InputVariableComplexType getInputVariable(final int vIndex)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((vIndex < 0) || (vIndex > _inputVariableList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// The cast relies on the list holding only InputVariableComplexType elements.
		return (InputVariableComplexType) _inputVariableList.get(vIndex);
	}

	/**
	 * Method getInputVariable. Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public InputVariableComplexType[] getInputVariable() {
		final int size = _inputVariableList.size();
		// A new array is built on each call, so edits to it do not reach the list. An empty list
		// gives an empty array.
		final InputVariableComplexType[] mArray = new InputVariableComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (InputVariableComplexType) _inputVariableList
					.get(index);
		}
		return mArray;
	}

	/**
	 * Method getInputVariableCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInputVariableCount() {
		return _inputVariableList.size();
	}

	/**
	 * Returns the value of field 'maxGapLength'.
	 * 
	 * @return the value of field 'MaxGapLength'.
	 */
	public TimeSpanComplexType getMaxGapLength() {
		return _maxGapLength;
	}

	/**
	 * Returns the value of field 'mergedTimeSeries'.
	 * 
	 * @return the value of field 'MergedTimeSeries'.
	 */
	public OutputVariableComplexType getMergedTimeSeries() {
		return _mergedTimeSeries;
	}

	/**
	 * Method hasFillGapConstant.
	 * 
	 * @return true if field 'fillGapConstant' has been set
	 */
	public boolean hasFillGapConstant() {
		return _has_fillGapConstant;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// The exception detail is discarded; call validate() to see which rule failed.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	@Override
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 */
	@Override
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeInputVariable.
	 * 
	 * @param vInputVariable
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeInputVariable(
			final InputVariableComplexType vInputVariable) {
		// Removal uses equals and drops only the first matching entry.
		final boolean removed = _inputVariableList.remove(vInputVariable);
		return removed;
	}

	/**
	 * Sets the value of field 'className'.
	 * 
	 * @param className the value of field 'className'.
	 */
	@Override
	public void setClassName(final String className) {
		_className = className;
	}

	/**
	 * Sets the value of field 'fillGapConstant'.
	 * 
	 * @param fillGapConstant the value of field 'fillGapConstant'.
	 */
	public void setFillGapConstant(final float fillGapConstant) {
		_fillGapConstant = fillGapConstant;
		// The value and its flag are set together, so hasFillGapConstant becomes true even for
		// 0.0.
		_has_fillGapConstant = true;
	}

	/**
	 * Sets the value of field 'indexUsedInputTimeSeries'.
	 * 
	 * @param indexUsedInputTimeSeries the value of field
	 *            'indexUsedInputTimeSeries'.
	 */
	public void setIndexUsedInputTimeSeries(
			final OutputVariableComplexType indexUsedInputTimeSeries) {
		_indexUsedInputTimeSeries = indexUsedInputTimeSeries;
	}

	/**
	 * Method setInputVariable.
	 * 
	 * @param vIndex
	 * @param vInputVariable
	 * @throws java.lang.IndexOutOfBoundsException if the index given is outside
	 *             the bounds of the collection
	 */
	public void setInputVariable(final int vIndex,
			final InputVariableComplexType vInputVariable)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if ((vIndex < 0) || (vIndex > _inputVariableList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// set only replaces an existing entry; it never grows the list.
		_inputVariableList.set(vIndex, vInputVariable);
	}

	/**
	 * Method setInputVariable.
	 * 
	 * @param vInputVariableArray
	 */
	public void setInputVariable(
			final InputVariableComplexType[] vInputVariableArray) {
		// -- copy array
		_inputVariableList.clear();

		// The array is copied element by element, with no upper limit. A null array throws
		// NullPointerException after the list has already been cleared.
		for (int i = 0; i < vInputVariableArray.length; i++) {
			_inputVariableList.add(vInputVariableArray[i]);
		}
	}

	/**
	 * Sets the value of field 'maxGapLength'.
	 * 
	 * @param maxGapLength the value of field 'maxGapLength'.
	 */
	public void setMaxGapLength(final TimeSpanComplexType maxGapLength) {
		// Stored as given; null clears the gap length.
		_maxGapLength = maxGapLength;
	}

	/**
	 * Sets the value of field 'mergedTimeSeries'.
	 * 
	 * @param mergedTimeSeries the value of field 'mergedTimeSeries'.
	 */
	public void setMergedTimeSeries(
			final OutputVariableComplexType mergedTimeSeries) {
		_mergedTimeSeries = mergedTimeSeries;
	}

	/**
	 * Method unmarshalMergeToggleComplexType
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is null or if
	 *             any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.MergeToggleComplexType
	 */
	public static nl.ixvodex.fews.castor.MergeToggleComplexType unmarshalMergeToggleComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The cast holds because this class is passed to the Unmarshaller as the target type.
		return (nl.ixvodex.fews.castor.MergeToggleComplexType) Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.MergeToggleComplexType.class,
						reader);
	}

	/**
	 * Method validate
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is created on every call, so validation keeps no state between calls.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
