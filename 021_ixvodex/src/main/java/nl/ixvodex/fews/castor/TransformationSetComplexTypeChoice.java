/*
 * Holds the alternatives a transformation set can use. These are two ordered lists, of arithmetic
 * and of hydro-meteorological functions, and five single references: a rule-based transformation,
 * an aggregation, a disaggregation, a non-equidistant to equidistant conversion and statistics.
 * Every member has its own independent accessors, so the class itself does not stop several
 * alternatives from being set at once. The lists are created at declaration and follow the same
 * add, set, get, remove, clear, count and enumerate pattern as the other bound types. The single
 * references start null.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class TransformationSetComplexTypeChoice implements java.io.Serializable {

	/**
	 * Created at declaration since the class has no constructor, so the list methods work on a new
	 * instance.
	 */
	private ArrayList _arithmeticFunctionList = new ArrayList();
	private ArrayList _hydroMeteoFunctionList = new ArrayList();
	/**
	 * Each single-valued alternative starts null, and its getter returns null until its setter is
	 * called.
	 */
	private RuleBasedTransformationComplexType _ruleBasedTransformation;
	private AggregationComplexType _aggregate;
	private DisaggregationComplexType _disaggregate;
	private NonequidistantToEquidistantComplexType _nonequidistantToEquidistant;
	private StatisticalMethodsComplexType _statistics;

	public void addArithmeticFunction(
			ArithmeticFunctionComplexType vArithmeticFunction)
			throws java.lang.IndexOutOfBoundsException {
		_arithmeticFunctionList.add(vArithmeticFunction);
	}

	public void addArithmeticFunction(
			int index,
			ArithmeticFunctionComplexType vArithmeticFunction)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later functions right. With two functions, index 2 appends, while
		// index 3 makes ArrayList throw IndexOutOfBoundsException.
		_arithmeticFunctionList.add(index, vArithmeticFunction);
	}

	public void addHydroMeteoFunction(
			HydroMeteoFunctionComplexType vHydroMeteoFunction)
			throws java.lang.IndexOutOfBoundsException {
		_hydroMeteoFunctionList.add(vHydroMeteoFunction);
	}

	public void addHydroMeteoFunction(
			int index,
			HydroMeteoFunctionComplexType vHydroMeteoFunction)
			throws java.lang.IndexOutOfBoundsException {
		_hydroMeteoFunctionList.add(index, vHydroMeteoFunction);
	}

	public void clearArithmeticFunction() {
		_arithmeticFunctionList.clear();
	}

	public void clearHydroMeteoFunction() {
		_hydroMeteoFunctionList.clear();
	}

	public java.util.Enumeration enumerateArithmeticFunction() {
		// Uses the list's live, fail-fast iterator, so modifying the arithmetic functions while
		// enumerating throws ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(
				_arithmeticFunctionList.iterator());
	}

	public java.util.Enumeration enumerateHydroMeteoFunction() {
		return new org.exolab.castor.util.IteratorEnumeration(
				_hydroMeteoFunctionList.iterator());
	}

	public AggregationComplexType getAggregate() {
		return this._aggregate;
	}

	public ArithmeticFunctionComplexType getArithmeticFunction(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _arithmeticFunctionList.size()) {
			// A negative index is rejected here before the list is read.
			throw new IndexOutOfBoundsException();
		}

		return (ArithmeticFunctionComplexType) _arithmeticFunctionList
				.get(index);
	}

	public ArithmeticFunctionComplexType[] getArithmeticFunction() {
		int size = _arithmeticFunctionList.size();
		// Copies the current references into a new array sized to the list; the caller may change
		// the array without affecting this object.
		ArithmeticFunctionComplexType[] mArray = new ArithmeticFunctionComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ArithmeticFunctionComplexType) _arithmeticFunctionList
					.get(index);
		}
		return mArray;
	}

	public int getArithmeticFunctionCount() {
		return _arithmeticFunctionList.size();
	}

	public DisaggregationComplexType getDisaggregate() {
		return this._disaggregate;
	}

	public HydroMeteoFunctionComplexType getHydroMeteoFunction(
			int index)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _hydroMeteoFunctionList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (HydroMeteoFunctionComplexType) _hydroMeteoFunctionList
				.get(index);
	}

	public HydroMeteoFunctionComplexType[] getHydroMeteoFunction() {
		int size = _hydroMeteoFunctionList.size();
		// Same copy as for the arithmetic functions, so an empty list yields a zero-length array,
		// not null.
		HydroMeteoFunctionComplexType[] mArray = new HydroMeteoFunctionComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (HydroMeteoFunctionComplexType) _hydroMeteoFunctionList
					.get(index);
		}
		return mArray;
	}

	public int getHydroMeteoFunctionCount() {
		return _hydroMeteoFunctionList.size();
	}

	public NonequidistantToEquidistantComplexType getNonequidistantToEquidistant() {
		return this._nonequidistantToEquidistant;
	}

	public RuleBasedTransformationComplexType getRuleBasedTransformation() {
		return this._ruleBasedTransformation;
	}

	public StatisticalMethodsComplexType getStatistics() {
		return this._statistics;
	}

	public boolean isValid() {
		try {
			// Only ValidationException becomes false; other runtime failures in validate reach the
			// caller.
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor's static Marshaller writes this object, with whichever alternatives are set, as
		// XML on the writer.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public boolean removeArithmeticFunction(
			ArithmeticFunctionComplexType vArithmeticFunction) {
		// Removes only the first function equal to the argument and returns false when none is
		// found.
		boolean removed = _arithmeticFunctionList.remove(vArithmeticFunction);
		return removed;
	}

	public boolean removeHydroMeteoFunction(
			HydroMeteoFunctionComplexType vHydroMeteoFunction) {
		boolean removed = _hydroMeteoFunctionList.remove(vHydroMeteoFunction);
		return removed;
	}

	public void setAggregate(AggregationComplexType aggregate) {
		// Setting one alternative leaves the other four references and both lists unchanged.
		this._aggregate = aggregate;
	}

	public void setArithmeticFunction(
			int index,
			ArithmeticFunctionComplexType vArithmeticFunction)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _arithmeticFunctionList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Overwrites in place, so the list keeps its size and the other functions their positions.
		_arithmeticFunctionList.set(index, vArithmeticFunction);
	}

	public void setArithmeticFunction(
			ArithmeticFunctionComplexType[] arithmeticFunctionArray) {
		// -- copy array
		_arithmeticFunctionList.clear();

		// The list was cleared first, so the array replaces the previous functions instead of
		// extending them.
		for (int i = 0; i < arithmeticFunctionArray.length; i++) {
			_arithmeticFunctionList.add(arithmeticFunctionArray[i]);
		}
	}

	public void setDisaggregate(DisaggregationComplexType disaggregate) {
		this._disaggregate = disaggregate;
	}

	public void setHydroMeteoFunction(
			int index,
			HydroMeteoFunctionComplexType vHydroMeteoFunction)
			throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _hydroMeteoFunctionList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_hydroMeteoFunctionList.set(index, vHydroMeteoFunction);
	}

	public void setHydroMeteoFunction(
			HydroMeteoFunctionComplexType[] hydroMeteoFunctionArray) {
		// -- copy array
		_hydroMeteoFunctionList.clear();

		// As with the arithmetic list, clearing first means the result holds exactly the array's
		// elements in order.
		for (int i = 0; i < hydroMeteoFunctionArray.length; i++) {
			_hydroMeteoFunctionList.add(hydroMeteoFunctionArray[i]);
		}
	}

	public void setNonequidistantToEquidistant(
			NonequidistantToEquidistantComplexType nonequidistantToEquidistant) {
		this._nonequidistantToEquidistant = nonequidistantToEquidistant;
	}

	public void setRuleBasedTransformation(
			RuleBasedTransformationComplexType ruleBasedTransformation) {
		this._ruleBasedTransformation = ruleBasedTransformation;
	}

	public void setStatistics(StatisticalMethodsComplexType statistics) {
		this._statistics = statistics;
	}

	public static TransformationSetComplexTypeChoice unmarshalTransformationSetComplexTypeChoice(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor creates and fills a new instance from the XML read through the reader, then it is
		// cast back to this type.
		return (TransformationSetComplexTypeChoice) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.TransformationSetComplexTypeChoice.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is made per call, so repeated checks share no state.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
