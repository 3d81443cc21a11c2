/*
 * Holds one simple user function as Castor reads and writes it: an expression string, an ordered
 * list of input variable definitions, an output variable, a choice object for its coefficients and
 * a copyComment flag. It extends FunctionWithCoefficientSetBaseComplexType and overrides that
 * base's class name accessors and its validate, isValid and marshal methods, each of which hands
 * the whole object to Castor. Castor fills it through the setters and adders and reads it back
 * through the getters. The list is created in the constructor and never replaced, so it is empty
 * rather than null when nothing was read.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

@SuppressWarnings({ "serial" })
public class UserSimpleComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements Serializable {
    // Raw list of InputVariableExpressionBasedFunctionComplexType elements; every read casts back.
    private java.util.ArrayList _inputVariableDefinitionList;
    private String _expression;
    private UserSimpleComplexTypeChoice _userSimpleComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;
    // False until set. Read it together with _has_copyComment, because false here cannot tell an
    // explicit false from a value never given.
    private boolean _copyComment = false;

    // True only after setCopyComment. deleteCopyComment clears it again without touching
    // _copyComment.
    private boolean _has_copyComment;

    // Starts at the same string the constructor later passes to setClassName.
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user.UserSimpleFunction";

    public UserSimpleComplexType() {
        super();
        this._inputVariableDefinitionList = new java.util.ArrayList<InputVariableExpressionBasedFunctionComplexType>();
        // Dispatches to the overriding setClassName below, so the value lands in this class's
        // _className rather than in any state of the base.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.user.UserSimpleFunction");

    }

    public void addInputVariableDefinition(InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition)
            throws IndexOutOfBoundsException {
        // Appends, keeping the document order of the input variable definitions.
        this._inputVariableDefinitionList.add(vInputVariableDefinition);
    }

    public void addInputVariableDefinition(int index, InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition)
            throws IndexOutOfBoundsException {
        // ArrayList shifts later elements one place right. An index below 0 or above the size
        // throws IndexOutOfBoundsException.
        this._inputVariableDefinitionList.add(index, vInputVariableDefinition);
    }

    public void clearInputVariableDefinition() {
        this._inputVariableDefinitionList.clear();
    }

    public void deleteCopyComment() {
        // Only the presence flag is cleared. getCopyComment still returns the last value set, so
        // check hasCopyComment first.
        this._has_copyComment = false;
    }

    public Enumeration enumerateInputVariableDefinition() {
        // Wraps the list's live iterator. Changing the list while enumerating makes ArrayList
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._inputVariableDefinitionList.iterator());
    }

    @Override
    public String getClassName() {
        // Reads this class's own _className, not anything kept by the base.
        return this._className;
    }

    public boolean getCopyComment() {
        return this._copyComment;
    }

    public String getExpression() {
        return this._expression;
    }

    public InputVariableExpressionBasedFunctionComplexType getInputVariableDefinition(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputVariableDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is raw.
        return (InputVariableExpressionBasedFunctionComplexType) _inputVariableDefinitionList.get(index);
    }

    // Builds a fresh array of the same references. Resizing the array does not touch the list, but
    // changing an element changes the object the list holds.
    public InputVariableExpressionBasedFunctionComplexType[] getInputVariableDefinition() {
        int size = _inputVariableDefinitionList.size();
        InputVariableExpressionBasedFunctionComplexType[] mArray = new InputVariableExpressionBasedFunctionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (InputVariableExpressionBasedFunctionComplexType) _inputVariableDefinitionList.get(index);
        }
        return mArray;
    }

    public int getInputVariableDefinitionCount() {
        return this._inputVariableDefinitionList.size();
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public UserSimpleComplexTypeChoice getUserSimpleComplexTypeChoice() {
        return this._userSimpleComplexTypeChoice;
    }

    public boolean hasCopyComment() {
        return _has_copyComment;
    }

    @Override
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    @Override
    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor locates this class's descriptor and writes the whole function, choice object
        // included.
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeInputVariableDefinition(InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition) {
        // Removes the first element equal to the argument by equals. Returns false and changes
        // nothing when none matches.
        return _inputVariableDefinitionList.remove(vInputVariableDefinition);
    }

    @Override
    public void setClassName(String className) {
        // Overrides the base setter, so the value is stored in this class's _className.
        this._className = className;
    }

    public void setCopyComment(boolean copyComment) {
        // Setting the value always marks it present, including when the value is false.
        this._copyComment = copyComment;
        this._has_copyComment = true;
    }

    public void setExpression(String expression) {
        this._expression = expression;
    }

    public void setInputVariableDefinition(int index, InputVariableExpressionBasedFunctionComplexType vInputVariableDefinition)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _inputVariableDefinitionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _inputVariableDefinitionList.set(index, vInputVariableDefinition);
    }

    public void setInputVariableDefinition(InputVariableExpressionBasedFunctionComplexType[] vInputVariableDefinitionArray) {
        // Clears before copying, so the array replaces the whole list. With a null array, the
        // NullPointerException comes after the list is already empty.
        _inputVariableDefinitionList.clear();

        for (int i = 0; i < vInputVariableDefinitionArray.length; i++) {
            _inputVariableDefinitionList.add(vInputVariableDefinitionArray[i]);
        }
    }

    public void setOutputVariable(nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setUserSimpleComplexTypeChoice(UserSimpleComplexTypeChoice userSimpleComplexTypeChoice) {
        this._userSimpleComplexTypeChoice = userSimpleComplexTypeChoice;
    }

    public static UserSimpleComplexType unmarshalUserSimpleComplexType(Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Unmarshals a new instance from the reader. The cast holds because this class is passed
        // to Castor.
        return (UserSimpleComplexType)
                Unmarshaller.unmarshal(UserSimpleComplexType.class, reader);
    }

    @Override
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call checks this object against its Castor descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
