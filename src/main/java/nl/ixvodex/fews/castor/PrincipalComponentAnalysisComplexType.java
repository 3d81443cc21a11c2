package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.RmseCalculationMethodSimpleType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PrincipalComponentAnalysisComplexType.
 */
@SuppressWarnings("all")
public class PrincipalComponentAnalysisComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements Serializable {
    /**
     * Historical observed inputs in insertion order, which is the order they are marshalled in.
     * This list is kept separate from the current observed list below.
     */
    private ArrayList _historicalObservedList;
    /**
     * Null until set. Unlike the observed inputs, only one historical simulated input is held.
     */
    private InputVariableComplexType _historicalSimulated;
    /**
     * Current observed inputs in insertion order. This list is kept separate from the historical
     * list above.
     */
    private ArrayList _currentObservedList;
    private InputVariableComplexType _currentSimulated;
    /**
     * Defaults to true, but the has-flag stays false until the setter runs. An unset value
     * therefore reads as enabled while hasEnableCombinationAnalysis reports it as absent.
     */
    private boolean _enableCombinationAnalysis = true;
    private boolean _has_enableCombinationAnalysis;
    /**
     * Null means no method was given.
     */
    private RmseCalculationMethodSimpleType _rmseCalculationMethod;
    /**
     * Paired with the has-flag below, because a float alone cannot express absence.
     */
    private float _maxEstimatedValue;
    private boolean _has_maxEstimatedValue;
    /**
     * Both outputs stay null until set.
     */
    private OutputVariableComplexType _estimatedCurrentSimulated;
    private OutputVariableComplexType _errorStatistics;
    /**
     * Defaults to the implementing function class name. The constructor assigns the same string
     * again.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.PCAFunction";

    public PrincipalComponentAnalysisComplexType() {
        // The superclass constructor runs before the field initializers above. During it, this
        // class's fields still hold Java defaults.
        super();
        _historicalObservedList = new ArrayList();
        _currentObservedList = new ArrayList();
        // Same value as the field initializer. Because setClassName is public and not final, a
        // subclass override would run here, before that subclass's own fields are initialised.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.PCAFunction");
    }

    /**
     * Method addCurrentObserved.
     * @param vCurrentObserved
     */
    public void addCurrentObserved(InputVariableComplexType vCurrentObserved)
            throws IndexOutOfBoundsException {
        // Appends at the end. Duplicates and nulls are kept.
        _currentObservedList.add(vCurrentObserved);
        }

    /**
     * Method addCurrentObserved.
     * @param index
     * @param vCurrentObserved
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCurrentObserved(int index, InputVariableComplexType vCurrentObserved)
            throws IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right. The list accepts 0..size and throws for
        // anything else.
        _currentObservedList.add(index, vCurrentObserved);
    }

    /**
     * Method addHistoricalObserved.
     * @param vHistoricalObserved
     */
    public void addHistoricalObserved(InputVariableComplexType vHistoricalObserved)
            throws IndexOutOfBoundsException {
        // Appends at the end. Duplicates and nulls are kept.
        _historicalObservedList.add(vHistoricalObserved);
        }

    /**
     * Method addHistoricalObserved.
     * @param index
     * @param vHistoricalObserved
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addHistoricalObserved(int index, InputVariableComplexType vHistoricalObserved)
            throws IndexOutOfBoundsException {
        // Inserts at index and shifts later entries right. The list accepts 0..size and throws for
        // anything else.
        _historicalObservedList.add(index, vHistoricalObserved);
    }

    public void clearCurrentObserved() {
        _currentObservedList.clear();
    }

    public void clearHistoricalObserved() {
        _historicalObservedList.clear();
    }

    public void deleteMaxEstimatedValue() {
        // Clears only the flag. The stored float is kept, so getMaxEstimatedValue still returns
        // the old number.
        this._has_maxEstimatedValue= false;
    }

    /**
     * Method enumerateCurrentObserved.
     * @return an Enumeration over all possible elements of this collection
     */
    public java.util.Enumeration enumerateCurrentObserved() {
        // Wraps a live iterator. Changing the list during enumeration makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_currentObservedList.iterator());
    }

    /**
     * Method enumerateHistoricalObserved.
     * @return an Enumeration over all possible elements of this collection
     */
    public java.util.Enumeration enumerateHistoricalObserved() {
        // Wraps a live iterator. Changing the list during enumeration makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_historicalObservedList.iterator());
    }

    /**
     * Returns the value of field 'className'.
     * @return the value of field 'ClassName'.
     */
    public String getClassName() {
        return this._className;
    }

    /**
     * Method getCurrentObserved.
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.InputVariableComplexType at
     * the given index
     */
    public InputVariableComplexType getCurrentObserved(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _currentObservedList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (InputVariableComplexType) _currentObservedList.get(index);
    }

    /**
     * Method getCurrentObserved.Returns the contents of the collection in
     * an Array.
     * @return this collection as an Array
     */
    public InputVariableComplexType[] getCurrentObserved() {
        int size = _currentObservedList.size();
        // The array is new, but its elements are the same input objects held in the list. An empty
        // list gives a zero-length array.
        InputVariableComplexType[] mArray = new InputVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (InputVariableComplexType) _currentObservedList.get(index);
        }
        return mArray;
    }

    /**
     * Method getCurrentObservedCount.
     * @return the size of this collection
     */
    public int getCurrentObservedCount() {
        return _currentObservedList.size();
    }

    /**
     * Returns the value of field 'currentSimulated'.
     * @return the value of field 'CurrentSimulated'.
     */
    public InputVariableComplexType getCurrentSimulated() {
        return this._currentSimulated;
    }

    /**
     * Returns the value of field 'enableCombinationAnalysis'.
     * @return the value of field 'EnableCombinationAnalysis'.
     */
    public boolean getEnableCombinationAnalysis() {
        // Returns true when never set, because of the field default.
        return this._enableCombinationAnalysis;
    }

    /**
     * Returns the value of field 'errorStatistics'.
     * @return the value of field 'ErrorStatistics'.
     */
    public OutputVariableComplexType getErrorStatistics() {
        return this._errorStatistics;
    }

    /**
     * Returns the value of field 'estimatedCurrentSimulated'.
     * @return the value of field 'EstimatedCurrentSimulated'.
     */
    public OutputVariableComplexType getEstimatedCurrentSimulated() {
        return this._estimatedCurrentSimulated;
    }

    /**
     * Method getHistoricalObserved.
     * @param index
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.InputVariableComplexType at
     * the given index
     */
    public InputVariableComplexType getHistoricalObserved(int index)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _historicalObservedList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (InputVariableComplexType) _historicalObservedList.get(index);
    }

    /**
     * Method getHistoricalObserved.Returns the contents of the collection in
     * an Array.
     * @return this collection as an Array
     */
    public InputVariableComplexType[] getHistoricalObserved() {
        int size = _historicalObservedList.size();
        // The array is new, but its elements are the same input objects held in the list.
        InputVariableComplexType[] mArray = new InputVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (InputVariableComplexType) _historicalObservedList.get(index);
        }
        return mArray;
    }

    /**
     * Method getHistoricalObservedCount.
     * @return the size of this collection
     */
    public int getHistoricalObservedCount() {
        return _historicalObservedList.size();
    }

    /**
     * Returns the value of field 'historicalSimulated'.
     * @return the value of field 'HistoricalSimulated'.
     */
    public InputVariableComplexType getHistoricalSimulated() {
        return this._historicalSimulated;
    }

    /**
     * Returns the value of field 'maxEstimatedValue'.
     * @return the value of field 'MaxEstimatedValue'.
     */
    public float getMaxEstimatedValue() {
        // Returns 0.0f if never set, or the last set value after deleteMaxEstimatedValue. Check
        // hasMaxEstimatedValue first.
        return this._maxEstimatedValue;
    }

    /**
     * Returns the value of field 'rmseCalculationMethod'.
     * @return the value of field 'RmseCalculationMethod'.
     */
    public RmseCalculationMethodSimpleType getRmseCalculationMethod() {
        return this._rmseCalculationMethod;
    }

    /**
     * Method hasEnableCombinationAnalysis.
     * @return true if EnableCombinationAnalysis has been set
     */
    public boolean hasEnableCombinationAnalysis() {
        return this._has_enableCombinationAnalysis;
    }

    /**
     * Method hasMaxEstimatedValue.
     * @return true if MaxEstimatedValue has been set
     */
    public boolean hasMaxEstimatedValue() {
        return this._has_maxEstimatedValue;
    }

    /**
     * Method isValid.
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeCurrentObserved.
     * @param vCurrentObserved
     * @return true if the object was removed from the collection.
     */
    public boolean removeCurrentObserved(InputVariableComplexType vCurrentObserved) {
        // Removes only the first entry equal to the argument by its equals method.
        boolean removed = _currentObservedList.remove(vCurrentObserved);
        return removed;
    }

    /**
     * Method removeHistoricalObserved.
     * @param vHistoricalObserved
     * @return true if the object was removed from the collection.
     */
    public boolean removeHistoricalObserved(InputVariableComplexType vHistoricalObserved) {
        // Removes only the first entry equal to the argument by its equals method.
        boolean removed = _historicalObservedList.remove(vHistoricalObserved);
        return removed;
    }

    /**
     * Sets the value of field 'className'.
     * @param className the value of field 'className'.
     */
    public void setClassName(String className) {
        // Accepts any string, including null. Nothing here checks that it names an existing class.
        this._className = className;
    }

    /**
     * Method setCurrentObserved.
     * @param index
     * @param vCurrentObserved
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setCurrentObserved(int index, InputVariableComplexType vCurrentObserved)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _currentObservedList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _currentObservedList.set(index, vCurrentObserved);
    }

    /**
     * Method setCurrentObserved.
     * @param currentObservedArray
     */
    public void setCurrentObserved(InputVariableComplexType[] currentObservedArray) {
        //-- copy array
        _currentObservedList.clear();
        // The list is already cleared here. A null array empties it and then throws
        // NullPointerException.
        for (int i = 0; i < currentObservedArray.length; i++) {
                _currentObservedList.add(currentObservedArray[i]);
        }
    }

    /**
     * Sets the value of field 'currentSimulated'.
     * @param currentSimulated the value of field 'currentSimulated'
     */
    public void setCurrentSimulated(InputVariableComplexType currentSimulated) {
        this._currentSimulated = currentSimulated;
    }

    /**
     * Sets the value of field 'enableCombinationAnalysis'.
     * @param enableCombinationAnalysis the value of field
     * 'enableCombinationAnalysis'.
     */
    public void setEnableCombinationAnalysis(boolean enableCombinationAnalysis) {
        this._enableCombinationAnalysis = enableCombinationAnalysis;
        // Setting false also marks the value present, so hasEnableCombinationAnalysis then tells
        // an explicit false from the default.
        this._has_enableCombinationAnalysis = true;
    }

    /**
     * Sets the value of field 'errorStatistics'.
     * @param errorStatistics the value of field 'errorStatistics'.
     */
    public void setErrorStatistics(OutputVariableComplexType errorStatistics) {
        this._errorStatistics = errorStatistics;
    }

    /**
     * Sets the value of field 'estimatedCurrentSimulated'.
     * @param estimatedCurrentSimulated the value of field
     * 'estimatedCurrentSimulated'.
     */
    public void setEstimatedCurrentSimulated(OutputVariableComplexType estimatedCurrentSimulated) {
        this._estimatedCurrentSimulated = estimatedCurrentSimulated;
    }

    /**
     * Method setHistoricalObserved.
     * @param index
     * @param vHistoricalObserved
     * @throws IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setHistoricalObserved(int index, InputVariableComplexType vHistoricalObserved)
            throws IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _historicalObservedList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _historicalObservedList.set(index, vHistoricalObserved);
    }

    /**
     * Method setHistoricalObserved.
     * @param historicalObservedArray
     */
    public void setHistoricalObserved(InputVariableComplexType[] historicalObservedArray) {
        //-- copy array
        _historicalObservedList.clear();
        // The list is already cleared here. A null array empties it and then throws
        // NullPointerException.
        for (int i = 0; i < historicalObservedArray.length; i++) {
                _historicalObservedList.add(historicalObservedArray[i]);
        }
    }

    /**
     * Sets the value of field 'historicalSimulated'.
     * @param historicalSimulated the value of field
     * 'historicalSimulated'.
     */
    public void setHistoricalSimulated(InputVariableComplexType historicalSimulated) {
        this._historicalSimulated = historicalSimulated;
    }

    /**
     * Sets the value of field 'maxEstimatedValue'.
     * @param maxEstimatedValue the value of field 'maxEstimatedValue'.
     */
    public void setMaxEstimatedValue(float maxEstimatedValue) {
        this._maxEstimatedValue = maxEstimatedValue;
        // Setting 0.0f still marks the value present. Only deleteMaxEstimatedValue clears the
        // flag.
        this._has_maxEstimatedValue = true;
    }

    /**
     * Sets the value of field 'rmseCalculationMethod'.
     * @param rmseCalculationMethod the value of field
     * 'rmseCalculationMethod'.
     */
    public void setRmseCalculationMethod(RmseCalculationMethodSimpleType rmseCalculationMethod) {
        this._rmseCalculationMethod = rmseCalculationMethod;
    }

    /**
     * Method unmarshalPrincipalComponentAnalysisComplexType.
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.PrincipalComponentAnalysisComplexType
     */
    public static nl.ixvodex.fews.castor.PrincipalComponentAnalysisComplexType unmarshalPrincipalComponentAnalysisComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the instance from the reader using the descriptor registered for this
        // class.
        return (nl.ixvodex.fews.castor.PrincipalComponentAnalysisComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PrincipalComponentAnalysisComplexType.class, reader);
    }

    /**
     * Method validate.
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        // Checks the object against the rules in its class descriptor, including inherited fields.
        validator.validate(this);
    }
}
