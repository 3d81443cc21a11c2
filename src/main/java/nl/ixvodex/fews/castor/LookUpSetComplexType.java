/*
 * Describes one lookup set: an identifier, ordered lists of input and output VariableComplexType
 * entries, one LookUpSetComplexTypeChoice object, a RuleCriteriasComplexType default value and a
 * comment, and the object is read and written as XML through Castor. The two variable lists are
 * separate ArrayLists created in the constructor and handled by parallel methods, so an input call
 * never touches the output list and the reverse. The single-valued fields are plain references
 * with no checks, so any of them may be null. validate and isValid check the whole object with a
 * Castor Validator, while marshal and the static unmarshal method convert it to and from XML.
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

public class LookUpSetComplexType implements Serializable
{
    /**
     * Plain string with no format or uniqueness check in this class.
     */
    private String _lookupSetId;
    private java.util.ArrayList _inputVariableList;
    /**
     * Stored and returned as one object; this class neither builds nor inspects it.
     */
    private LookUpSetComplexTypeChoice _lookUpSetComplexTypeChoice;
    /**
     * Held by reference, so changes made to the returned object show up in this lookup set.
     */
    private RuleCriteriasComplexType _defaultValue;
    private java.util.ArrayList _outputVariableList;
    private String _comment;

    public LookUpSetComplexType()
    {
        super();
        // Both lists are built here so the list methods never meet a null list; neither has a size
        // limit.
        _inputVariableList = new ArrayList();
        _outputVariableList = new ArrayList();
    }

    public void addInputVariable(VariableComplexType vInputVariable)
            throws IndexOutOfBoundsException
    {
        _inputVariableList.add(vInputVariable);
    }

    public void addInputVariable(int index, VariableComplexType vInputVariable)
            throws IndexOutOfBoundsException
    {
        // Valid indexes run from 0 to the input list's current size; with two inputs, index 2
        // appends and index 3 throws IndexOutOfBoundsException.
        _inputVariableList.add(index, vInputVariable);
    }

    public void addOutputVariable(VariableComplexType vOutputVariable)
            throws IndexOutOfBoundsException
    {
        _outputVariableList.add(vOutputVariable);
    }

    public void addOutputVariable(int index, VariableComplexType vOutputVariable)
            throws IndexOutOfBoundsException
    {
        // Inserts into the output list only; the input list and its indexes are unaffected.
        _outputVariableList.add(index, vOutputVariable);
    }

    public void clearInputVariable()
    {
        _inputVariableList.clear();
    }

    public void clearOutputVariable()
    {
        _outputVariableList.clear();
    }

    public Enumeration enumerateInputVariable()
    {
        // Enumerates the live input list, so adding or removing inputs before the enumeration is
        // finished makes the ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    }

    public Enumeration enumerateOutputVariable()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_outputVariableList.iterator());
    }

    public String getComment()
    {
        return _comment;
    }

    public RuleCriteriasComplexType getDefaultValue()
    {
        return _defaultValue;
    }

    public VariableComplexType getInputVariable(int index)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (VariableComplexType) _inputVariableList.get(index);
    }

    public VariableComplexType[] getInputVariable()
    {
        int size = _inputVariableList.size();
        // A new array per call holds the same VariableComplexType objects as the list, so editing
        // an element edits this lookup set too.
        VariableComplexType[] mArray = new VariableComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) _inputVariableList.get(index);
        }

        return mArray;
    }

    public int getInputVariableCount()
    {
        return _inputVariableList.size();
    }

    public LookUpSetComplexTypeChoice getLookUpSetComplexTypeChoice()
    {
        return _lookUpSetComplexTypeChoice;
    }

    public String getLookupSetId()
    {
        return _lookupSetId;
    }

    public VariableComplexType getOutputVariable(int index)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _outputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (VariableComplexType) _outputVariableList.get(index);
    }

    public VariableComplexType[] getOutputVariable()
    {
        int size = _outputVariableList.size();
        VariableComplexType[] mArray = new VariableComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (VariableComplexType) _outputVariableList.get(index);
        }

        return mArray;
    }

    public int getOutputVariableCount()
    {
        return _outputVariableList.size();
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (ValidationException vex) {
            // Only the outcome survives; the ValidationException and its message are discarded.
            return false;
        }

        return true;
    }

    public void marshal(Writer out)
            throws MarshalException, ValidationException
    {

        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {

        Marshaller.marshal(this, handler);
    }

    public boolean removeInputVariable(VariableComplexType vInputVariable)
    {
        // Removes the first input equal to the argument by its equals method and returns false
        // when none matches.
        boolean removed = _inputVariableList.remove(vInputVariable);

        return removed;
    }

    public boolean removeOutputVariable(VariableComplexType vOutputVariable)
    {
        boolean removed = _outputVariableList.remove(vOutputVariable);

        return removed;
    }

    public void setComment(String comment)
    {
        _comment = comment;
    }

    public void setDefaultValue(RuleCriteriasComplexType defaultValue)
    {
        _defaultValue = defaultValue;
    }

    public void setInputVariable(int index, VariableComplexType vInputVariable)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _inputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The input previously at this index is returned by ArrayList.set and dropped.
        _inputVariableList.set(index, vInputVariable);
    }

    public void setInputVariable(VariableComplexType[] inputVariableArray)
    {
        //-- copy array
        _inputVariableList.clear();

        // Copies the array's references in order into the emptied list; a null array throws
        // NullPointerException after the clear, leaving no inputs.
        for (int i = 0; i < inputVariableArray.length; i++) {
            _inputVariableList.add(inputVariableArray[i]);
        }
    }

    public void setLookUpSetComplexTypeChoice(LookUpSetComplexTypeChoice lookUpSetComplexTypeChoice)
    {
        _lookUpSetComplexTypeChoice = lookUpSetComplexTypeChoice;
    }

    public void setLookupSetId(String lookupSetId)
    {
        _lookupSetId = lookupSetId;
    }

    public void setOutputVariable(int index, VariableComplexType vOutputVariable)
            throws IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _outputVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        _outputVariableList.set(index, vOutputVariable);
    }

    public void setOutputVariable(VariableComplexType[] outputVariableArray)
    {
        //-- copy array
        _outputVariableList.clear();

        // Same replace-all behaviour as setInputVariable(array), applied to the output list alone.
        for (int i = 0; i < outputVariableArray.length; i++) {
            _outputVariableList.add(outputVariableArray[i]);
        }
    }

    public static LookUpSetComplexType unmarshalLookUpSetComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor creates and fills a new LookUpSetComplexType from the Reader's XML.
        return (LookUpSetComplexType) Unmarshaller.unmarshal(LookUpSetComplexType.class,
                reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
