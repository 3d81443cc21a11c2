/*
 * Binds the configuration of a ranked-member selection function to XML via Castor. It extends
 * FunctionBaseComplexType and holds one select variable and an ordered list of input/output
 * variables. It also carries a class name that defaults to a fixed implementation class. Callers
 * fill it through setters and the list methods, then marshal it, or restore it with the static
 * unmarshal method. validate and isValid run Castor's Validator over the whole object.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class SelectRankedMembersTransformationComplexType extends FunctionBaseComplexType implements Serializable {
    private SelectMembersVariableComplexType _selectVariable;
    /**
     * Created in the constructor, so it is never null. It accepts duplicates and nulls, and
     * elements are cast back to InputOutputVariableComplexType on read.
     */
    private ArrayList _inputOutputList;
    /**
     * Both this initializer and the constructor assign the same default name. The overridden
     * getClassName and setClassName read and write this field, not any superclass state.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleSelectWithRankedSeriesFunction";

    public SelectRankedMembersTransformationComplexType() {
        super();
        _inputOutputList = new ArrayList();
        // Assigns the default again through the overridden setter, which writes this class's
        // _className field.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleSelectWithRankedSeriesFunction");
    }

    public void addInputOutput(InputOutputVariableComplexType vInputOutput) throws IndexOutOfBoundsException {
        _inputOutputList.add(vInputOutput);
    }

    public void addInputOutput(int index, InputOutputVariableComplexType vInputOutput) throws IndexOutOfBoundsException {
        // ArrayList inserts before the current element at index: an index equal to the size
        // appends, and a larger or negative one throws.
        _inputOutputList.add(index, vInputOutput);
    }

    public void clearInputOutput() {
        _inputOutputList.clear();
    }

    public Enumeration enumerateInputOutput() {
        // The Enumeration wraps a live iterator, so modifying the list while it is in use causes
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_inputOutputList.iterator());
    }

    @Override
    public String getClassName() {
        // Returns this class's field, which holds the default until setClassName is called.
        return _className;
    }

    public InputOutputVariableComplexType getInputOutput(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputOutputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (InputOutputVariableComplexType)_inputOutputList.get(index);
    }

    public InputOutputVariableComplexType[] getInputOutput() {
        int size = _inputOutputList.size();
        // Fresh array per call; changes to its slots leave the list untouched, while the element
        // objects are shared.
        InputOutputVariableComplexType[] mArray = new InputOutputVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (InputOutputVariableComplexType)_inputOutputList.get(index);
        }
        return mArray;
    }

    public int getInputOutputCount() {
        return _inputOutputList.size();
    }

    public SelectMembersVariableComplexType getSelectVariable() {
        // Null until setSelectVariable is called; nothing here gives it a default.
        return _selectVariable;
    }

    @Override
    public boolean isValid() {
        try {
            // A ValidationException is turned into false; other exceptions still propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeInputOutput(InputOutputVariableComplexType vInputOutput) {
        // Removes the first equal element and returns whether any was found.
        return _inputOutputList.remove(vInputOutput);
    }

    @Override
    public void setClassName(String className) {
        _className = className;
    }

    public void setInputOutput(int index, InputOutputVariableComplexType vInputOutput) throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputOutputList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _inputOutputList.set(index, vInputOutput);
    }

    public void setInputOutput(InputOutputVariableComplexType[] inputOutputArray) {
        // Clearing happens first, so a null array throws NullPointerException after the list has
        // already been emptied.
        _inputOutputList.clear();
        for (int index = 0; index < inputOutputArray.length; index++) {
            _inputOutputList.add(inputOutputArray[index]);
        }
    }

    public void setSelectVariable(SelectMembersVariableComplexType selectVariable) {
        // Stores the given reference as is, null included.
        _selectVariable = selectVariable;
    }

    public static SelectRankedMembersTransformationComplexType unmarshalSelectRankedMembersTransformationComplexType(Reader in) throws MarshalException, ValidationException {
        // Castor selects the target class from the first argument; the cast narrows the result.
        return (SelectRankedMembersTransformationComplexType)Unmarshaller.unmarshal(SelectRankedMembersTransformationComplexType.class, in);
    }

    @Override
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        // A new Validator each call checks this object against the rules in its Castor class
        // descriptor.
        validator.validate(this);
    }

}
