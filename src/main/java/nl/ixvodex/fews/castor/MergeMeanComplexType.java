package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class MergeMeanComplexType.
 */
@SuppressWarnings("serial")
public class MergeMeanComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    /**
     * Field _inputList
     */
    private java.util.ArrayList<InputVariableComplexType> _inputList;

    /**
     * Field _outputPreviousRun
     */
    private InputVariableComplexType _outputPreviousRun;

    /**
     * Field _missingValuesNotAllowed
     */
    private MergeMeanMissingValuesNotAllowedComplexType _missingValuesNotAllowed;

    /**
     * Field _output
     */
    private OutputVariableComplexType _output;

    /**
     * The previous-run output is typed as an input variable, while the current output uses the
     * output variable type. The missing-values setting starts as null until set.
     */
    public MergeMeanComplexType() {
        super();
        // The class name is set after super() returns, so nothing the base constructor does can
        // overwrite it. The string is plain text and is not checked at compile time. It must match
        // the implementation class name exactly.
        super.setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.merge.MergeMeanFunction");
        // The input list is created here and never replaced, so it is never null. An instance with
        // no inputs holds an empty list.
        _inputList = new java.util.ArrayList<InputVariableComplexType>();
    }

    /**
     * Null and duplicate inputs are accepted, and order of insertion is kept.
     */
    public void addInput(final InputVariableComplexType vInput) throws java.lang.IndexOutOfBoundsException {
        this._inputList.add(vInput);
    }

    /**
     * An index equal to the current size appends. A larger or negative index makes the list throw
     * IndexOutOfBoundsException.
     */
    public void addInput(final int index, final InputVariableComplexType vInput) throws java.lang.IndexOutOfBoundsException {
        this._inputList.add(index, vInput);
    }

    /**
     * Method clearInput.
     */
    public void clearInput() {
        // Empties the list but keeps the same list object.
        this._inputList.clear();
    }

    /**
     * Method enumerateInput.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.InputVariableComplexType elements
     */
    public java.util.Enumeration<? extends InputVariableComplexType> enumerateInput() {
        // The enumeration walks the live list. Modifying the list before it is exhausted makes the
        // next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputList.iterator());
    }

    /**
     * Method getInput.
     * 
     * @param index
     * @throws IndexOutOfBoundsException if the index given is outside the
     * bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.InputVariableComplexType
     * at the given index
     */
    public InputVariableComplexType getInput(final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return _inputList.get(index);
    }

    /**
     * Method getInput.Returns the contents of the collection in an Array.
     * 
     * @return this collection as an Array
     */
    public InputVariableComplexType[] getInput() {
        // The returned array is a new copy in list order, so changing the array leaves this object
        // untouched. The element objects are shared.
        final int size = this._inputList.size();
        final InputVariableComplexType[] mArray = new InputVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = _inputList.get(index);
        }
        return mArray;
    }

    /**
     * Method getInputCount.
     * 
     * @return the size of this collection
     */
    public int getInputCount() {
        return this._inputList.size();
    }

    /**
     * Returns the value of field 'missingValuesNotAllowed'.
     * 
     * @return the value of field 'MissingValuesNotAllowed'.
     */
    public MergeMeanMissingValuesNotAllowedComplexType getMissingValuesNotAllowed() {
        // Returns null when the element was never set.
        return this._missingValuesNotAllowed;
    }

    /**
     * Returns the value of field 'output'.
     * 
     * @return the value of field 'Output'.
     */
    public OutputVariableComplexType getOutput() {
        return this._output;
    }

    /**
     * Returns the value of field 'outputPreviousRun'.
     * 
     * @return the value of field 'OutputPreviousRun'.
     */
    public InputVariableComplexType getOutputPreviousRun() {
        return this._outputPreviousRun;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     * @overrides
     * @see nl.ixvodex.fews.castor.FunctionBaseComplexType#isValid()
     */
    @Override
    public boolean isValid() {
        // Only ValidationException maps to false. Other runtime exceptions propagate to the
        // caller.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @overrides
     * @see nl.ixvodex.fews.castor.FunctionBaseComplexType#marshal(java.io.Writer)
     */
    @Override
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        // Because this overrides the base method and marshals this object by its runtime class, a
        // call through a FunctionBaseComplexType reference still writes the merge-specific fields.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @overrides
     * @see nl.ixvodex.fews.castor.FunctionBaseComplexType#marshal(org.xml.sax.ContentHandler)
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first equal element and returns false when none is found.
     */
    public boolean removeInput(final InputVariableComplexType vInput) {
        final boolean removed = _inputList.remove(vInput);
        return removed;
    }

    public void setInput(final int index, final InputVariableComplexType vInput) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._inputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._inputList.set(index, vInput);
    }

    /**
     * The array's elements are copied in order into the existing list. A null array throws
     * NullPointerException after the list has already been cleared, which leaves it empty.
     */
    public void setInput(final InputVariableComplexType[] inputArray) {
        // -- copy array
        _inputList.clear();

        for (int i = 0; i < inputArray.length; i++) {
            this._inputList.add(inputArray[i]);
        }
    }

    /**
     * Sets the value of field 'missingValuesNotAllowed'.
     * 
     * @param missingValuesNotAllowed the value of field
     * 'missingValuesNotAllowed'.
     */
    public void setMissingValuesNotAllowed(final MergeMeanMissingValuesNotAllowedComplexType missingValuesNotAllowed) {
        this._missingValuesNotAllowed = missingValuesNotAllowed;
    }

    /**
     * Sets the value of field 'output'.
     * 
     * @param output the value of field 'output'.
     */
    public void setOutput(final OutputVariableComplexType output) {
        // The output is stored as given, and null removes it from later output.
        this._output = output;
    }

    /**
     * Sets the value of field 'outputPreviousRun'.
     * 
     * @param outputPreviousRun the value of field 'outputPreviousRun'.
     */
    public void setOutputPreviousRun(final InputVariableComplexType outputPreviousRun) {
        this._outputPreviousRun = outputPreviousRun;
    }

    /**
     * Method unmarshalMergeMeanComplexType.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     * thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.MergeMeanComplexType
     */
    public static MergeMeanComplexType unmarshalMergeMeanComplexType(final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the unmarshaller is asked for this exact class. Failures surface
        // as MarshalException or ValidationException.
        return (MergeMeanComplexType) Unmarshaller.unmarshal(MergeMeanComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid instance
     * according to the schema
     * @overrides
     * @see nl.ixvodex.fews.castor.FunctionBaseComplexType#validate()
     */
    @Override
    public void validate() throws ValidationException {
        // A new Validator per call validates this object as its runtime class, so the merge fields
        // are checked and not only the base fields.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
