/*
 * Holds the settings of a combine-members ensemble transformation as a Castor-bound bean: an
 * ordered list of input variables, one output variable and a class name string. Castor fills the
 * list one element at a time through addInputVariable and reads it back as an array. Callers may
 * also edit it by index, replace it as a whole or iterate it. The validation rules, including the
 * minimum number of inputs, live in the matching descriptor class and are applied by validate.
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

public class CombineMembersEnsembleTransformationComplexType extends FunctionBaseComplexType implements Serializable {
    /**
     * Raw ArrayList filled only through the add and set methods below, so its elements are
     * expected to be InputVariableComplexType; the getters cast on read.
     */
    private ArrayList _inputVariableList;
    private OutputVariableComplexType _outputVariable;
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleCombineMembersFunction";

    public CombineMembersEnsembleTransformationComplexType() {
        _inputVariableList = new ArrayList<>();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleCombineMembersFunction");
    }

    public void addInputVariable(InputVariableComplexType vInputVariable) throws IndexOutOfBoundsException {
        _inputVariableList.add(vInputVariable);
    }

    /**
     * Inserts and shifts later elements right; ArrayList throws IndexOutOfBoundsException for an
     * index below 0 or above the size, while an index equal to the size appends, e.g. index 2 on a
     * list of 2.
     */
    public void addInputVariable(int index, InputVariableComplexType vInputVariable) throws IndexOutOfBoundsException {
        _inputVariableList.add(index, vInputVariable);
    }

    public void clearInputVariable() {
        _inputVariableList.clear();
    }

    public Enumeration enumerateInputVariable() {
        return new IteratorEnumeration(_inputVariableList.iterator());
    }

    public String getClassName() {
        return _className;
    }

    /**
     * Checks the range itself, accepting only 0 to size minus 1; with 3 elements, index 3 throws.
     */
    public InputVariableComplexType getInputVariable(int index) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (InputVariableComplexType) _inputVariableList.get(index);
    }

    /**
     * Copies into a new array of the current size, so writing into the returned array does not
     * change the list, though the elements are the same objects.
     */
    public InputVariableComplexType[] getInputVariable() {
        int size = _inputVariableList.size();
        InputVariableComplexType[] mArray = new InputVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (InputVariableComplexType) _inputVariableList.get(index);
        }
        return mArray;
    }

    public int getInputVariableCount() {
        return _inputVariableList.size();
    }

    public OutputVariableComplexType getOutputVariable() {
        return _outputVariable;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes only the first element equal to the argument and reports whether one was found.
     */
    public boolean removeInputVariable(InputVariableComplexType vInputVariable) {
        return _inputVariableList.remove(vInputVariable);
    }

    public void setClassName(String className) {
        _className = className;
    }

    /**
     * Replaces an existing slot only; unlike the indexed addInputVariable, it cannot append at
     * index size.
     */
    public void setInputVariable(int index, InputVariableComplexType vInputVariable) throws IndexOutOfBoundsException {
        if ((index < 0) || (index >= _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _inputVariableList.set(index, vInputVariable);
    }

    public void setInputVariable(InputVariableComplexType[] inputVariableArray) {

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty.
        _inputVariableList.clear();

        for (int i = 0; i < inputVariableArray.length; i++) {
            _inputVariableList.add(inputVariableArray[i]);
        }
    }

    public void setOutputVariable(OutputVariableComplexType outputVariable) {
        _outputVariable = outputVariable;
    }

    public static CombineMembersEnsembleTransformationComplexType unmarshalCombineMembersEnsembleTransformationComplexType(Reader reader) throws MarshalException, ValidationException {
        return (CombineMembersEnsembleTransformationComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CombineMembersEnsembleTransformationComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
