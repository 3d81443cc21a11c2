/*
 * Holds an ordered list of variables plus a threshold group id and a threshold reference.
 * Accessors for the list can append or insert, replace at an index, remove by equality, clear,
 * read one entry, copy out to an array, enumerate and count. During unmarshalling the descriptor
 * adds parsed elements through addVariable, and during marshalling it reads them through the array
 * getter. validate checks the list against its minimum of one entry and the other fields against
 * their rules.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import nl.ixvodex.fews.castor.types.ThresholdReferenceEnumStringType;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class UseThresholdWarningLevelSymbolsComplexType implements Serializable {
    /**
     * Raw ArrayList. This class only ever adds ScadaVariableComplexType instances, and the casts
     * in the getters rely on that.
     */
    private ArrayList _variableList = new ArrayList();

    private String _thresholdGroupId;
    private ThresholdReferenceEnumStringType _thresholdReference;

    public void addVariable(ScadaVariableComplexType vScada) throws IndexOutOfBoundsException {
        _variableList.add(vScada);
    }

    /**
     * Inserts and shifts later entries right; ArrayList throws when index is below 0 or above the
     * size.
     */
    public void addVariable(int index, ScadaVariableComplexType vScada) throws IndexOutOfBoundsException {
        _variableList.add(index, vScada);
    }

    public void clearVariable() {
        _variableList.clear();
    }

    /**
     * Wraps the live list's iterator, so changing the list during enumeration makes the next step
     * fail fast.
     */
    public Enumeration enumerateVariable() {
        return new IteratorEnumeration(_variableList.iterator());
    }

    public String getThresholdGroupId() {
        return _thresholdGroupId;
    }

    public ThresholdReferenceEnumStringType getThresholdReference() {
        return _thresholdReference;
    }

    public ScadaVariableComplexType getVariable(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _variableList.size())
            throw new IndexOutOfBoundsException();

        return (ScadaVariableComplexType) _variableList.get(index);
    }

    /**
     * Copies into a new array, so changing the array does not alter the list, though the element
     * objects are shared. An empty list yields a zero-length array.
     */
    public ScadaVariableComplexType[] getVariable() {
        int size = _variableList.size();
        ScadaVariableComplexType[] mArray = new ScadaVariableComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ScadaVariableComplexType) _variableList.get(index);
        }
        return mArray;
    }

    public int getVariableCount() {
        return _variableList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first element equal to vScada and reports whether one was found.
     */
    public boolean removeVariable(ScadaVariableComplexType vScada) {
        return _variableList.remove(vScada);
    }

    public void setThresholdGroupId(String thresholdGroupId) {
        _thresholdGroupId = thresholdGroupId;
    }

    public void setThresholdReference(ThresholdReferenceEnumStringType thresholdReference) {
        _thresholdReference = thresholdReference;
    }

    public void setVariable(int index, ScadaVariableComplexType vScada) throws IndexOutOfBoundsException {
        if (index < 0 || index > _variableList.size())
            throw new IndexOutOfBoundsException();

        _variableList.set(index, vScada);
    }

    /**
     * Replaces the whole list with the array's entries in order. An empty array leaves no
     * variables, which then fails the minimum of one at validation. A null array throws only after
     * the list has already been cleared.
     */
    public void setVariable(ScadaVariableComplexType[] variableArray) {
        _variableList.clear();

        for (int i = 0; i < variableArray.length; i++) {
            _variableList.add(variableArray[i]);
        }
    }

    /**
     * Castor builds the instance from the reader, adding each variable element through
     * addVariable.
     */
    public static UseThresholdWarningLevelSymbolsComplexType unmarshalUseThresholdWarningLevelSymbolsComplexType(Reader reader)
            throws MarshalException, ValidationException {
        return (UseThresholdWarningLevelSymbolsComplexType) Unmarshaller.unmarshal(UseThresholdWarningLevelSymbolsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
