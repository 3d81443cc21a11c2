/*
 * Holds the data of a segment element and binds it to XML through Castor. It keeps optional lower
 * and upper float limits, a function type or user-defined function text, an optional float
 * constant, an ordered coefficient list, table column data, an output variable id and a flag, plus
 * two independent lists of choice entries. Each primitive float is paired with a has-flag, because
 * a float cannot be null. Set methods raise that flag, delete methods lower it, and has methods
 * report it. The list, marshal, unmarshal and validate methods work the same way for every list.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.FlagEnumStringType;
import nl.ixvodex.fews.castor.types.FunctionEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SegmentComplexType implements Serializable {
	private float _limitLower;
	/**
	 * Records whether limitLower was set; without it a default 0.0f could not be told apart from
	 * an explicit 0.0f.
	 */
	private boolean _has_limitLower;
	private float _limitUpper;
	/**
	 * Presence flag for limitUpper, raised only by setLimitUpper and lowered only by
	 * deleteLimitUpper.
	 */
	private boolean _has_limitUpper;
	/**
	 * The two choice lists are separate raw ArrayLists; entries in one have no link to entries in
	 * the other.
	 */
	private ArrayList _segmentComplexTypeChoiceList = new ArrayList();
	private ArrayList _segmentComplexTypeChoice2List = new ArrayList();
	private FunctionEnumStringType _functionType;
	private String _userDefinedFunction;
	private float _constant;
	/**
	 * Presence flag for _constant; only the flag, not the value, shows whether a constant is in
	 * effect.
	 */
	private boolean _has_constant;
	/**
	 * Coefficients keep their insertion order, and duplicates and nulls are allowed.
	 */
	private ArrayList _coefficientList = new ArrayList();
	private TableComplexType _tableColumnData;
	private String _outputVariableId;
	private FlagEnumStringType _flag;

	public SegmentComplexType() {

	}

	public void addCoefficient(final CoefficientComplexType vCoefficient)
			throws IndexOutOfBoundsException {
		this._coefficientList.add(vCoefficient);
	}

	/**
	 * Inserts at index from 0 to size inclusive, shifting later coefficients; for example, with 2
	 * coefficients index 2 appends and index 3 throws.
	 */
	public void addCoefficient(final int index, final CoefficientComplexType vCoefficient)
			throws IndexOutOfBoundsException {
		this._coefficientList.add(index, vCoefficient);
	}

	public void addSegmentComplexTypeChoice(final SegmentComplexTypeChoice vSegmentComplexTypeChoice)
			throws IndexOutOfBoundsException {
		this._segmentComplexTypeChoiceList.add(vSegmentComplexTypeChoice);
	}

	public void addSegmentComplexTypeChoice(
			final int index,
			final SegmentComplexTypeChoice vSegmentComplexTypeChoice)
			throws IndexOutOfBoundsException {
		this._segmentComplexTypeChoiceList.add(index,
				vSegmentComplexTypeChoice);
	}

	public void addSegmentComplexTypeChoice2(
			final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2)
			throws IndexOutOfBoundsException {
		this._segmentComplexTypeChoice2List.add(vSegmentComplexTypeChoice2);
	}

	public void addSegmentComplexTypeChoice2(
			final int index,
			final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2)
			throws IndexOutOfBoundsException {
		this._segmentComplexTypeChoice2List.add(index,
				vSegmentComplexTypeChoice2);
	}

	public void clearCoefficient() {
		this._coefficientList.clear();
	}

	public void clearSegmentComplexTypeChoice() {
		this._segmentComplexTypeChoiceList.clear();
	}

	public void clearSegmentComplexTypeChoice2() {
		this._segmentComplexTypeChoice2List.clear();
	}

	/**
	 * Clears only the flag and keeps the old value, so after setConstant(2.5f) and
	 * deleteConstant(), getConstant() still returns 2.5f while hasConstant() returns false.
	 */
	public void deleteConstant() {
		this._has_constant = false;
	}

	/**
	 * Lowers only the presence flag; getLimitLower keeps returning the last value that was set.
	 */
	public void deleteLimitLower() {
		this._has_limitLower = false;
	}

	/**
	 * As with the lower limit, the stored upper value stays and only hasLimitUpper changes.
	 */
	public void deleteLimitUpper() {
		this._has_limitUpper = false;
	}

	/**
	 * Gives a live, fail-fast view of the coefficient list; adding or removing coefficients while
	 * it is in use leads to ConcurrentModificationException.
	 */
	public Enumeration enumerateCoefficient() {
		return new IteratorEnumeration(this._coefficientList.iterator());
	}

	public Enumeration enumerateSegmentComplexTypeChoice() {
		return new IteratorEnumeration(
				this._segmentComplexTypeChoiceList.iterator());
	}

	public Enumeration enumerateSegmentComplexTypeChoice2() {
		return new IteratorEnumeration(
				this._segmentComplexTypeChoice2List.iterator());
	}

	public CoefficientComplexType getCoefficient(final int index) throws IndexOutOfBoundsException {
		// Negative indices fail here, and indices at or past the size fail inside ArrayList.get;
		// both cases throw IndexOutOfBoundsException.
		if ((index < 0) || (index > this._coefficientList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (CoefficientComplexType) this._coefficientList.get(index);
	}

	/**
	 * Returns a new array of the current size, empty when there are no coefficients; the
	 * coefficient objects themselves are shared with the list.
	 */
	public CoefficientComplexType[] getCoefficient() {
		final int size = this._coefficientList.size();
		final CoefficientComplexType[] mArray = new CoefficientComplexType[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (CoefficientComplexType) this._coefficientList.get(index);
		}

		return mArray;
	}

	public int getCoefficientCount() {
		return this._coefficientList.size();
	}

	/**
	 * Returns 0.0f when no constant was ever set; call hasConstant to tell that apart from a real
	 * zero.
	 */
	public float getConstant() {
		return this._constant;
	}

	public FlagEnumStringType getFlag() {
		return this._flag;
	}

	public FunctionEnumStringType getFunctionType() {
		return this._functionType;
	}

	/**
	 * Returns 0.0f if no lower limit was ever set, or the last value set even after
	 * deleteLimitLower, so check hasLimitLower first.
	 */
	public float getLimitLower() {
		return this._limitLower;
	}

	public float getLimitUpper() {
		return this._limitUpper;
	}

	public String getOutputVariableId() {
		return this._outputVariableId;
	}

	public SegmentComplexTypeChoice getSegmentComplexTypeChoice(final int index)
			throws IndexOutOfBoundsException {
		// Valid indices run from 0 to size minus 1; anything else throws
		// IndexOutOfBoundsException, either here or in ArrayList.get.
		if ((index < 0) || (index > this._segmentComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (SegmentComplexTypeChoice) this._segmentComplexTypeChoiceList.get(index);
	}

	public SegmentComplexTypeChoice[] getSegmentComplexTypeChoice() {
		final int size = this._segmentComplexTypeChoiceList.size();
		final SegmentComplexTypeChoice[] mArray = new SegmentComplexTypeChoice[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (SegmentComplexTypeChoice) this._segmentComplexTypeChoiceList.get(index);
		}

		return mArray;
	}

	/**
	 * Reads from the second choice list; the bounds rules are the same as for the first list.
	 */
	public SegmentComplexTypeChoice2 getSegmentComplexTypeChoice2(final int index)
			throws IndexOutOfBoundsException {
		if ((index < 0) || (index > this._segmentComplexTypeChoice2List.size())) {
			throw new IndexOutOfBoundsException();
		}

		return (SegmentComplexTypeChoice2) this._segmentComplexTypeChoice2List.get(index);
	}

	public SegmentComplexTypeChoice2[] getSegmentComplexTypeChoice2() {
		final int size = this._segmentComplexTypeChoice2List.size();
		final SegmentComplexTypeChoice2[] mArray = new SegmentComplexTypeChoice2[size];

		for (int index = 0; index < size; index++) {
			mArray[index] = (SegmentComplexTypeChoice2) this._segmentComplexTypeChoice2List.get(index);
		}

		return mArray;
	}

	public int getSegmentComplexTypeChoice2Count() {
		return this._segmentComplexTypeChoice2List.size();
	}

	public int getSegmentComplexTypeChoiceCount() {
		return this._segmentComplexTypeChoiceList.size();
	}

	public TableComplexType getTableColumnData() {
		return this._tableColumnData;
	}

	public String getUserDefinedFunction() {
		return this._userDefinedFunction;
	}

	/**
	 * True only after setConstant and before any later deleteConstant.
	 */
	public boolean hasConstant() {
		return this._has_constant;
	}

	public boolean hasLimitLower() {
		return this._has_limitLower;
	}

	public boolean hasLimitUpper() {
		return this._has_limitUpper;
	}

	/**
	 * Returns false only on ValidationException; other exceptions from validate propagate.
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (final ValidationException vex) {
			return false;
		}

		return true;
	}

	/**
	 * Castor writes the whole segment as XML to the writer, and the caller keeps ownership of the
	 * writer.
	 */
	public void marshal(final Writer out) throws MarshalException,
			ValidationException {
		Marshaller.marshal(this, out);
	}

	public void marshal(final ContentHandler handler)
			throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes the first coefficient equal to the argument, leaves later duplicates in place, and
	 * returns false when none matches.
	 */
	public boolean removeCoefficient(final CoefficientComplexType vCoefficient) {
		final boolean removed = this._coefficientList.remove(vCoefficient);
		return removed;
	}

	public boolean removeSegmentComplexTypeChoice(
			final SegmentComplexTypeChoice vSegmentComplexTypeChoice) {
		final boolean removed = this._segmentComplexTypeChoiceList.remove(vSegmentComplexTypeChoice);
		return removed;
	}

	public boolean removeSegmentComplexTypeChoice2(
			final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2) {
		final boolean removed = this._segmentComplexTypeChoice2List.remove(vSegmentComplexTypeChoice2);
		return removed;
	}

	public void setCoefficient(final int index, final CoefficientComplexType vCoefficient)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > this._coefficientList.size())) {
			throw new IndexOutOfBoundsException();
		}

		this._coefficientList.set(index, vCoefficient);
	}

	/**
	 * Rebuilds the list from the array in order; the list is cleared first, so a null array throws
	 * NullPointerException and leaves no coefficients.
	 */
	public void setCoefficient(final CoefficientComplexType[] coefficientArray) {
		// -- copy array
		this._coefficientList.clear();

		for (int i = 0; i < coefficientArray.length; i++) {
			this._coefficientList.add(coefficientArray[i]);
		}
	}

	/**
	 * Stores the value and raises the flag together, so hasConstant turns true even when the value
	 * is 0.0f.
	 */
	public void setConstant(final float constant) {
		this._constant = constant;
		this._has_constant = true;
	}

	public void setFlag(final FlagEnumStringType flag) {
		this._flag = flag;
	}

	public void setFunctionType(final FunctionEnumStringType functionType) {
		this._functionType = functionType;
	}

	/**
	 * Setting the value also marks it present, which undoes any earlier deleteLimitLower.
	 */
	public void setLimitLower(final float limitLower) {
		this._limitLower = limitLower;
		this._has_limitLower = true;
	}

	public void setLimitUpper(final float limitUpper) {
		this._limitUpper = limitUpper;
		this._has_limitUpper = true;
	}

	public void setOutputVariableId(final String outputVariableId) {
		this._outputVariableId = outputVariableId;
	}

	/**
	 * set cannot append; it only overwrites an index below the current size.
	 */
	public void setSegmentComplexTypeChoice(
			final int index,
			final SegmentComplexTypeChoice vSegmentComplexTypeChoice)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > this._segmentComplexTypeChoiceList.size())) {
			throw new IndexOutOfBoundsException();
		}

		this._segmentComplexTypeChoiceList.set(index,
				vSegmentComplexTypeChoice);
	}

	/**
	 * Clears the first choice list before reading the array, so a null argument empties the list
	 * and then throws NullPointerException.
	 */
	public void setSegmentComplexTypeChoice(final SegmentComplexTypeChoice[] segmentComplexTypeChoiceArray) {
		// -- copy array
		this._segmentComplexTypeChoiceList.clear();

		for (int i = 0; i < segmentComplexTypeChoiceArray.length; i++) {
			this._segmentComplexTypeChoiceList.add(segmentComplexTypeChoiceArray[i]);
		}
	}

	public void setSegmentComplexTypeChoice2(
			final int index,
			final SegmentComplexTypeChoice2 vSegmentComplexTypeChoice2)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if ((index < 0) || (index > this._segmentComplexTypeChoice2List.size())) {
			throw new IndexOutOfBoundsException();
		}

		this._segmentComplexTypeChoice2List.set(index,
				vSegmentComplexTypeChoice2);
	}

	/**
	 * Replaces the second choice list wholesale, in array order; the first choice list is left
	 * untouched.
	 */
	public void setSegmentComplexTypeChoice2(final SegmentComplexTypeChoice2[] segmentComplexTypeChoice2Array) {
		// -- copy array
		this._segmentComplexTypeChoice2List.clear();

		for (int i = 0; i < segmentComplexTypeChoice2Array.length; i++) {
			this._segmentComplexTypeChoice2List.add(segmentComplexTypeChoice2Array[i]);
		}
	}

	public void setTableColumnData(final TableComplexType tableColumnData) {
		this._tableColumnData = tableColumnData;
	}

	public void setUserDefinedFunction(final String userDefinedFunction) {
		this._userDefinedFunction = userDefinedFunction;
	}

	/**
	 * Castor reads the XML from the reader and builds the segment; the result is cast to this
	 * type.
	 */
	public static SegmentComplexType unmarshalSegmentComplexType(
			final Reader reader) throws MarshalException,
			ValidationException {
		return (SegmentComplexType) Unmarshaller.unmarshal(
				SegmentComplexType.class, reader);
	}

	public void validate() throws ValidationException {
		// A fresh Validator is used on every call; errors surface as ValidationException.
		final Validator validator = new Validator();
		validator.validate(this);
	}
}
