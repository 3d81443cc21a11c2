/*
 * Holds one threshold-exceedance evaluation function setting as an XML-bound object. It has three
 * input variables, a list of threshold crossings, a forecast search period, start and end sequence
 * value properties, an optional list of forecast select value properties and four output count
 * variables. Single-valued parts are plain get/set pairs. Each list is a private ArrayList reached
 * only through its add, indexed get/set, array get/set, remove, clear, count and enumerate
 * methods. Marshalling, unmarshalling and validation go through Castor's static Marshaller,
 * Unmarshaller and Validator, which apply the element names, order and occurrence rules set in
 * ThresholdExceedanceEvaluationComplexTypeDescriptor.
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

/**
 * Overrides the base type's className accessors, so reading or writing the class name through
 * FunctionBaseComplexType methods uses this class's own _className field.
 */
public class ThresholdExceedanceEvaluationComplexType extends FunctionBaseComplexType implements Serializable {
	private InputVariableComplexType _inputObservedVariable;
	private InputVariableComplexType _inputForecastVariable;
	private InputVariableComplexType _inputForecastSequenceVariable;
	/**
	 * Created empty in the constructor and never reassigned, so it is never null; the descriptor
	 * requires at least one entry for validation to pass.
	 */
	private ArrayList _thresholdCrossingList;
	private RelativePeriodComplexType _forecastSearchPeriod;
	private ValuePropertyComplexType _startSequenceValueProperty;
	private ValuePropertyComplexType _endSequenceValueProperty;
	/**
	 * Created empty in the constructor and never reassigned; the descriptor allows zero entries
	 * here.
	 */
	private ArrayList _forecastSelectValuePropertyList;
	private OutputVariableComplexType _outputFalseAlarmCountVariable;
	private OutputVariableComplexType _outputMissedCrossingsCountVariable;
	private OutputVariableComplexType _outputMissedTimeCountVariable;
	private OutputVariableComplexType _outputHitCountVariable;
	/**
	 * Default className value, which the constructor sets again through setClassName; the
	 * descriptor rejects an empty string here.
	 */
	private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.ThresholdExceedanceEvaluationFunction";

	/**
	 * Both lists start empty, so the count methods return 0 and the array getters return
	 * zero-length arrays until entries are added.
	 */
	public ThresholdExceedanceEvaluationComplexType() {
		super();
		_thresholdCrossingList = new ArrayList();
		_forecastSelectValuePropertyList = new ArrayList();
		setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.ThresholdExceedanceEvaluationFunction");
	}

	public void addForecastSelectValueProperty(ValuePropertyComplexType vValuePropertyComplexType) throws IndexOutOfBoundsException {
		_forecastSelectValuePropertyList.add(vValuePropertyComplexType);
	}

	/**
	 * Inserts at index and shifts later entries right; index may equal the current size to append,
	 * and an index outside 0..size makes ArrayList throw IndexOutOfBoundsException.
	 */
	public void addForecastSelectValueProperty(int index, ValuePropertyComplexType vValuePropertyComplexType) throws IndexOutOfBoundsException {
		_forecastSelectValuePropertyList.add(index, vValuePropertyComplexType);
	}

	public void addThresholdCrossing(ThresholdCrossingAttributesComplexType vThresholdCrossingAttributesComplexType) throws IndexOutOfBoundsException {
		_thresholdCrossingList.add(vThresholdCrossingAttributesComplexType);
	}

	/**
	 * Same insertion rule as the forecast-select variant, e.g. index 2 in a two-entry list appends
	 * and index 3 throws.
	 */
	public void addThresholdCrossing(int index, ThresholdCrossingAttributesComplexType vThresholdCrossingAttributesComplexType) throws IndexOutOfBoundsException {
		_thresholdCrossingList.add(index, vThresholdCrossingAttributesComplexType);
	}

	public void clearForecastSelectValueProperty() {
		_forecastSelectValuePropertyList.clear();
	}

	public void clearThresholdCrossing() {
		_thresholdCrossingList.clear();
	}

	/**
	 * The enumeration wraps a live iterator over the list, so adding or removing entries while
	 * enumerating can make it fail with ConcurrentModificationException.
	 */
	public Enumeration enumerateForecastSelectValueProperty() {
		return new IteratorEnumeration(_forecastSelectValuePropertyList.iterator());
	}

	public Enumeration enumerateThresholdCrossing() {
		return new IteratorEnumeration(_thresholdCrossingList.iterator());
	}

	@Override
	public String getClassName() {
		return _className;
	}

	public ValuePropertyComplexType getEndSequenceValueProperty() {
		return _endSequenceValueProperty;
	}

	public RelativePeriodComplexType getForecastSearchPeriod() {
		return _forecastSearchPeriod;
	}

	/**
	 * Bounds are checked here before the list is touched, so an index below 0 or at or past the
	 * size throws an IndexOutOfBoundsException with no message; e.g. with 3 entries, index 3
	 * throws.
	 */
	public ValuePropertyComplexType getForecastSelectValueProperty(int index) throws IndexOutOfBoundsException {
		if ((index >= 0) && (index < _forecastSelectValuePropertyList.size())) {
			return (ValuePropertyComplexType) _forecastSelectValuePropertyList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Copies the list into a new array of exactly size slots. Changing the array leaves the list
	 * as it is, but the element objects are shared. The descriptor's list handler uses this getter
	 * when writing forecastSelectValueProperty elements.
	 */
	public ValuePropertyComplexType[] getForecastSelectValueProperty() {
		int size = _forecastSelectValuePropertyList.size();
		ValuePropertyComplexType[] mArray = new ValuePropertyComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ValuePropertyComplexType) _forecastSelectValuePropertyList.get(index);
		}
		return mArray;
	}

	public int getForecastSelectValuePropertyCount() {
		return _forecastSelectValuePropertyList.size();
	}

	public InputVariableComplexType getInputForecastSequenceVariable() {
		return _inputForecastSequenceVariable;
	}

	public InputVariableComplexType getInputForecastVariable() {
		return _inputForecastVariable;
	}

	public InputVariableComplexType getInputObservedVariable() {
		return _inputObservedVariable;
	}

	public OutputVariableComplexType getOutputFalseAlarmCountVariable() {
		return _outputFalseAlarmCountVariable;
	}

	public OutputVariableComplexType getOutputHitCountVariable() {
		return _outputHitCountVariable;
	}

	public OutputVariableComplexType getOutputMissedCrossingsCountVariable() {
		return _outputMissedCrossingsCountVariable;
	}

	public OutputVariableComplexType getOutputMissedTimeCountVariable() {
		return _outputMissedTimeCountVariable;
	}

	public ValuePropertyComplexType getStartSequenceValueProperty() {
		return _startSequenceValueProperty;
	}

	/**
	 * Same bounds rule as getForecastSelectValueProperty(int): with 2 entries only indexes 0 and 1
	 * return a value.
	 */
	public ThresholdCrossingAttributesComplexType getThresholdCrossing(int index) throws IndexOutOfBoundsException {
		if ((index >= 0) && (index < _thresholdCrossingList.size())) {
			return (ThresholdCrossingAttributesComplexType) _thresholdCrossingList.get(index);
		}
		throw new IndexOutOfBoundsException();
	}

	/**
	 * Element-by-element copy into a fresh array; this is the getter the descriptor's list handler
	 * uses for thresholdCrossing elements.
	 */
	public ThresholdCrossingAttributesComplexType[] getThresholdCrossing() {
		int size = _thresholdCrossingList.size();
		ThresholdCrossingAttributesComplexType[] mArray = new ThresholdCrossingAttributesComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ThresholdCrossingAttributesComplexType) _thresholdCrossingList.get(index);
		}
		return mArray;
	}

	public int getThresholdCrossingCount() {
		return _thresholdCrossingList.size();
	}

	/**
	 * Only ValidationException becomes false; any other runtime exception thrown by validate()
	 * still propagates to the caller.
	 */
	@Override
	public boolean isValid() {
		try {
			validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	@Override
	public void marshal(Writer out) throws MarshalException, ValidationException {
		// Castor writes this object as XML using its descriptor; the declared ValidationException
		// means an object that breaks the descriptor rules can stop marshalling.
		Marshaller.marshal(this, out);
	}

	@Override
	public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Removes only the first entry equal to the argument and returns true; when nothing matches it
	 * returns false and leaves the list unchanged.
	 */
	public boolean removeForecastSelectValueProperty(ValuePropertyComplexType vValuePropertyComplexType) {
		boolean removed = _forecastSelectValuePropertyList.remove(vValuePropertyComplexType);
		return removed;
	}

	public boolean removeThresholdCrossing(ThresholdCrossingAttributesComplexType vThresholdCrossingAttributesComplexType) {
		boolean removed = _thresholdCrossingList.remove(vThresholdCrossingAttributesComplexType);
		return removed;
	}

	/**
	 * Overrides the base setter so the value lands in this class's _className; the descriptor's
	 * className handler calls it when reading XML.
	 */
	@Override
	public void setClassName(String className) {
		_className = className;
	}

	public void setEndSequenceValueProperty(ValuePropertyComplexType endSequenceValueProperty) {
		_endSequenceValueProperty = endSequenceValueProperty;
	}

	public void setForecastSearchPeriod(RelativePeriodComplexType forecastSearchPeriod) {
		_forecastSearchPeriod = forecastSearchPeriod;
	}

	/**
	 * Replaces an existing entry only. Unlike the insertion add, index equal to size is rejected,
	 * e.g. with 2 entries only 0 and 1 are accepted.
	 */
	public void setForecastSelectValueProperty(int index, ValuePropertyComplexType vValuePropertyComplexType) throws IndexOutOfBoundsException {
		if ((index >= 0) && (index < _forecastSelectValuePropertyList.size())) {
			_forecastSelectValuePropertyList.set(index, vValuePropertyComplexType);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Replaces the whole list with the array's entries in order. The list is cleared before the
	 * array length is read, so passing null empties the list and then throws NullPointerException.
	 * Null elements inside the array are stored as given.
	 */
	public void setForecastSelectValueProperty(ValuePropertyComplexType[] vValuePropertyComplexTypeArray) {
		_forecastSelectValuePropertyList.clear();
		for (int i = 0; i < vValuePropertyComplexTypeArray.length; i++) {
			_forecastSelectValuePropertyList.add(vValuePropertyComplexTypeArray[i]);
		}
	}

	public void setInputForecastSequenceVariable(InputVariableComplexType inputForecastSequenceVariable) {
		_inputForecastSequenceVariable = inputForecastSequenceVariable;
	}

	public void setInputForecastVariable(InputVariableComplexType inputForecastVariable) {
		_inputForecastVariable = inputForecastVariable;
	}

	public void setInputObservedVariable(InputVariableComplexType inputObservedVariable) {
		_inputObservedVariable = inputObservedVariable;
	}

	public void setOutputFalseAlarmCountVariable(OutputVariableComplexType outputFalseAlarmCountVariable) {
		_outputFalseAlarmCountVariable = outputFalseAlarmCountVariable;
	}

	public void setOutputHitCountVariable(OutputVariableComplexType outputHitCountVariable) {
		_outputHitCountVariable = outputHitCountVariable;
	}

	public void setOutputMissedCrossingsCountVariable(OutputVariableComplexType outputMissedCrossingsCountVariable) {
		_outputMissedCrossingsCountVariable = outputMissedCrossingsCountVariable;
	}

	public void setOutputMissedTimeCountVariable(OutputVariableComplexType outputMissedTimeCountVariable) {
		_outputMissedTimeCountVariable = outputMissedTimeCountVariable;
	}

	public void setStartSequenceValueProperty(ValuePropertyComplexType startSequenceValueProperty) {
		_startSequenceValueProperty = startSequenceValueProperty;
	}

	/**
	 * Replace-only rule as in setForecastSelectValueProperty(int, ...): the index must already
	 * hold an entry.
	 */
	public void setThresholdCrossing(int index, ThresholdCrossingAttributesComplexType vThresholdCrossingAttributesComplexType) throws IndexOutOfBoundsException {
		if ((index >= 0) && (index < _thresholdCrossingList.size())) {
			_thresholdCrossingList.set(index, vThresholdCrossingAttributesComplexType);
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Clear-then-copy like the forecast-select array setter, so a null array leaves the list empty
	 * before the NullPointerException.
	 */
	public void setThresholdCrossing(ThresholdCrossingAttributesComplexType[] vThresholdCrossingAttributesComplexTypeArray) {
		_thresholdCrossingList.clear();
		for (int i = 0; i < vThresholdCrossingAttributesComplexTypeArray.length; i++) {
			_thresholdCrossingList.add(vThresholdCrossingAttributesComplexTypeArray[i]);
		}
	}

	/**
	 * Castor creates a new instance from the XML read from reader and fills it through the
	 * descriptor's handlers, so list elements are appended one at a time in document order.
	 */
	public static ThresholdExceedanceEvaluationComplexType unmarshalThresholdExceedanceEvaluationComplexType(Reader reader) throws MarshalException, ValidationException {
		return (ThresholdExceedanceEvaluationComplexType) Unmarshaller.unmarshal(ThresholdExceedanceEvaluationComplexType.class, reader);
	}

	@Override
	public void validate() throws ValidationException {
		// A new Castor Validator checks this object against the descriptor rules, such as at least
		// one thresholdCrossing entry and the presence of each required single-valued element, and
		// throws ValidationException when one fails.
		Validator validator = new Validator();
		validator.validate(this);
	}
}
