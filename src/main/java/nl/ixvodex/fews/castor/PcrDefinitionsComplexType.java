/*
 * Describes how variables are exchanged with a PCRaster model. It keeps a data-exchange mode and
 * three separate ordered lists of internal, input and output variables, each with its own add,
 * remove, clear, indexed get and set, whole-array get and set, count and enumerate methods. The
 * three lists are independent, so clearing or replacing one never touches the others. The exchange
 * mode starts as the value named memory and stays so unless setDataExchange or unmarshalling
 * changes it. The object is read from XML by unmarshalPcrDefinitionsComplexType, written by either
 * marshal method, and checked by validate or isValid through the Castor Validator.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.PcrDataExchangeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Element definitions PCRaster
 */
public class PcrDefinitionsComplexType implements java.io.Serializable {

    /**
     * Data exchange type PCRaster. Either exchange between the memory of
     * model and fews or through files
     */
    private PcrDataExchangeEnumStringType _dataExchange;
    /**
     * These raw lists hold PcrInternalVariableComplexType, PcrInputVariableComplexType and
     * PcrOutputVariableComplexType entries respectively, and the getters cast each entry on the
     * way out.
     */
    private ArrayList _internalVariableList;
    private ArrayList _inputVariableList;
    private ArrayList _outputVariableList;


    public PcrDefinitionsComplexType()
    {
        super();
        // Sets the default mode through the setter by looking the value up by its text, before the
        // lists exist; a later unmarshal or setDataExchange call overrides it.
        setDataExchange(PcrDataExchangeEnumStringType.valueOf("memory"));
        // All three lists are created here, so no list method ever meets a null list on a
        // constructed object.
        _internalVariableList = new ArrayList();
        _inputVariableList = new ArrayList();
        _outputVariableList = new ArrayList();
    }

    public void addInputVariable(PcrInputVariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends after the existing input variables; null and duplicates are kept as given.
        _inputVariableList.add(vInputVariable);
    }

    public void addInputVariable(int index, PcrInputVariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at an index from 0 to the current count and shifts later entries right; with 3
        // inputs, index 0 puts the new one first and index 4 throws from the list.
        _inputVariableList.add(index, vInputVariable);
    }

    public void addInternalVariable(PcrInternalVariableComplexType vInternalVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the internal list only; the input and output lists are unaffected.
        _internalVariableList.add(vInternalVariable);
    }

    public void addInternalVariable(int index, PcrInternalVariableComplexType vInternalVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        // Same index rule as for inputs: 0 to the count inclusive, where an index equal to the
        // count appends.
        _internalVariableList.add(index, vInternalVariable);
    }

    public void addOutputVariable(PcrOutputVariableComplexType vOutputVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the output list; the order here is the order that enumerate and the array
        // getter return.
        _outputVariableList.add(vOutputVariable);
    }

    public void addOutputVariable(int index, PcrOutputVariableComplexType vOutputVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        _outputVariableList.add(index, vOutputVariable);
    }

    /**
     * Empties only the input list; the internal and output variables and the exchange mode are
     * kept.
     */
    public void clearInputVariable()
    {
        _inputVariableList.clear();
    }

    public void clearInternalVariable()
    {
        _internalVariableList.clear();
    }

    public void clearOutputVariable()
    {
        _outputVariableList.clear();
    }

    /**
     * Each enumeration reads its live list, so changing a list while enumerating it makes the next
     * element read throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateInputVariable()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_inputVariableList.iterator());
    }

    public java.util.Enumeration enumerateInternalVariable()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_internalVariableList.iterator());
    }

    public java.util.Enumeration enumerateOutputVariable()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_outputVariableList.iterator());
    }

    public PcrDataExchangeEnumStringType getDataExchange()
    {
        return this._dataExchange;
    }

    public PcrInputVariableComplexType getInputVariable(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _inputVariableList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (PcrInputVariableComplexType) _inputVariableList.get(index);
    }

    /**
     * Copies the input references into a new array sized to the current count; an empty list gives
     * an empty array, and the elements stay shared with the list.
     */
    public PcrInputVariableComplexType[] getInputVariable()
    {
        int size = _inputVariableList.size();
        PcrInputVariableComplexType[] mArray = new PcrInputVariableComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (PcrInputVariableComplexType) _inputVariableList.get(index);
        }

        return mArray;
    }

    public int getInputVariableCount()
    {
        return _inputVariableList.size();
    }

    public PcrInternalVariableComplexType getInternalVariable(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _internalVariableList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (PcrInternalVariableComplexType) _internalVariableList.get(index);
    }

    /**
     * Same copy rule as for inputs: a new array on each call, holding shared elements.
     */
    public PcrInternalVariableComplexType[] getInternalVariable()
    {
        int size = _internalVariableList.size();
        PcrInternalVariableComplexType[] mArray = new PcrInternalVariableComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (PcrInternalVariableComplexType) _internalVariableList.get(index);
        }

        return mArray;
    }

    public int getInternalVariableCount()
    {
        return _internalVariableList.size();
    }

    public PcrOutputVariableComplexType getOutputVariable(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputVariableList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        return (PcrOutputVariableComplexType) _outputVariableList.get(index);
    }

    public PcrOutputVariableComplexType[] getOutputVariable()
    {
        int size = _outputVariableList.size();
        PcrOutputVariableComplexType[] mArray = new PcrOutputVariableComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (PcrOutputVariableComplexType) _outputVariableList.get(index);
        }

        return mArray;
    }

    public int getOutputVariableCount()
    {
        return _outputVariableList.size();
    }

    /**
     * Returns false only when validate throws ValidationException; anything else the validator
     * throws is not caught.
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * Castor's static Marshaller writes the whole object, with all three lists in their current
     * order.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first input variable equal to the argument under equals, and returns false when
     * no entry matches.
     */
    public boolean removeInputVariable(PcrInputVariableComplexType vInputVariable)
    {
        boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }

    public boolean removeInternalVariable(PcrInternalVariableComplexType vInternalVariable)
    {
        boolean removed = _internalVariableList.remove(vInternalVariable);
        return removed;
    }

    public boolean removeOutputVariable(PcrOutputVariableComplexType vOutputVariable)
    {
        boolean removed = _outputVariableList.remove(vOutputVariable);
        return removed;
    }

    /**
     * No check is made here, so passing null replaces the default mode with null.
     */
    public void setDataExchange(PcrDataExchangeEnumStringType dataExchange)
    {
        this._dataExchange = dataExchange;
    }

    public void setInputVariable(int index, PcrInputVariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _inputVariableList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place; the count is unchanged.
        _inputVariableList.set(index, vInputVariable);
    }

    /**
     * Clears the input list before reading the array, so a null array leaves it empty and throws
     * NullPointerException; otherwise the array's order becomes the list order.
     */
    public void setInputVariable(PcrInputVariableComplexType[] vInputVariableArray)
    {
        //-- copy array
        _inputVariableList.clear();

        for (int i = 0; i < vInputVariableArray.length; i++)
        {
            _inputVariableList.add(vInputVariableArray[i]);
        }
    }

    public void setInternalVariable(int index, PcrInternalVariableComplexType vInternalVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _internalVariableList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _internalVariableList.set(index, vInternalVariable);
    }

    /**
     * Same replace-all rule, applied to the internal list.
     */
    public void setInternalVariable(PcrInternalVariableComplexType[] vInternalVariableArray)
    {
        //-- copy array
        _internalVariableList.clear();

        for (int i = 0; i < vInternalVariableArray.length; i++)
        {
            _internalVariableList.add(vInternalVariableArray[i]);
        }
    }

    public void setOutputVariable(int index, PcrOutputVariableComplexType vOutputVariable)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _outputVariableList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _outputVariableList.set(index, vOutputVariable);
    }

    /**
     * Same replace-all rule, applied to the output list.
     */
    public void setOutputVariable(PcrOutputVariableComplexType[] vOutputVariableArray)
    {
        //-- copy array
        _outputVariableList.clear();

        for (int i = 0; i < vOutputVariableArray.length; i++)
        {
            _outputVariableList.add(vOutputVariableArray[i]);
        }
    }

    /**
     * Castor builds a new instance from the reader's XML; the constructor's default mode remains
     * unless the XML supplies another.
     */
    public static PcrDefinitionsComplexType unmarshalPcrDefinitionsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (PcrDefinitionsComplexType) Unmarshaller.unmarshal(PcrDefinitionsComplexType.class, reader);
    }

    /**
     * A new Castor Validator checks the object as a whole on each call.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
