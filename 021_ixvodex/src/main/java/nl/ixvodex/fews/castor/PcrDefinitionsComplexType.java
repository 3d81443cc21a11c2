/*
 * Holds a data-exchange setting and three independent ordered lists of internal, input and output
 * variables, and moves the whole structure to and from XML through Castor. The constructor first
 * stores the enumerated value that valueOf returns for the string memory, then creates all three
 * ArrayLists; the lists are assigned nowhere else, so none of them is ever null. Each list has its
 * own family of append, insert, indexed get and set, remove, clear, count, enumerate and
 * array-copy methods, and no method touches more than one list. Validation, marshalling and the
 * static unmarshal factory act on the object as a whole.
 */
package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.PcrDataExchangeEnumStringType;

/**
 * Class PcrDefinitionsComplexType.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class PcrDefinitionsComplexType implements java.io.Serializable {

    // Holds the constructor's default until setDataExchange replaces it; the setter accepts null.
    private PcrDataExchangeEnumStringType _dataExchange;

    private java.util.ArrayList _internalVariableList;

    private java.util.ArrayList _inputVariableList;

    private java.util.ArrayList _outputVariableList;

    public PcrDefinitionsComplexType() {
        super();
        // The default is stored through the same setter that callers use, before any list exists.
        setDataExchange(nl.ixvodex.fews.castor.types.PcrDataExchangeEnumStringType.valueOf("memory"));
        // The three lists are separate ArrayLists, so clearing or filling one leaves the others
        // unchanged.
        this._internalVariableList = new java.util.ArrayList();
        this._inputVariableList = new java.util.ArrayList();
        this._outputVariableList = new java.util.ArrayList();
    }

    // Appends to the end of the input list. ArrayList grows as needed, so this form does not throw
    // in practice.
    public void addInputVariable(final PcrInputVariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException {
        this._inputVariableList.add(vInputVariable);
    }

    // Inserts before the element now at index and shifts later inputs right. ArrayList requires 0
    // <= index <= size; with 2 inputs, index 2 appends and index 3 throws
    // IndexOutOfBoundsException.
    public void addInputVariable(final int index, final PcrInputVariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException {
        this._inputVariableList.add(index, vInputVariable);
    }

    // Appends to the internal list; it has the same growth behaviour as addInputVariable.
    public void addInternalVariable(final PcrInternalVariableComplexType vInternalVariable)
            throws java.lang.IndexOutOfBoundsException {
        this._internalVariableList.add(vInternalVariable);
    }

    // Inserts into the internal list under the same 0 <= index <= size rule as the input insert.
    public void addInternalVariable(final int index, final PcrInternalVariableComplexType vInternalVariable)
            throws java.lang.IndexOutOfBoundsException {
        this._internalVariableList.add(index, vInternalVariable);
    }

    // Appends to the output list.
    public void addOutputVariable(final PcrOutputVariableComplexType vOutputVariable)
            throws java.lang.IndexOutOfBoundsException {
        this._outputVariableList.add(vOutputVariable);
    }

    // Inserts into the output list under the same index rule as the other inserts.
    public void addOutputVariable(final int index, final PcrOutputVariableComplexType vOutputVariable)
            throws java.lang.IndexOutOfBoundsException {
        this._outputVariableList.add(index, vOutputVariable);
    }

    // Empties only the input list; the internal and output lists keep their entries.
    public void clearInputVariable() {
        this._inputVariableList.clear();
    }

    public void clearInternalVariable() {
        this._internalVariableList.clear();
    }

    public void clearOutputVariable() {
        this._outputVariableList.clear();
    }

    // Wraps a live iterator over the input list. Modifying that list while enumerating can make
    // the iterator fail with ConcurrentModificationException. The other two enumerate methods
    // behave the same way for their own lists.
    public java.util.Enumeration enumerateInputVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(this._inputVariableList.iterator());
    }

    public java.util.Enumeration enumerateInternalVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(this._internalVariableList.iterator());
    }

    public java.util.Enumeration enumerateOutputVariable() {
        return new org.exolab.castor.util.IteratorEnumeration(this._outputVariableList.iterator());
    }

    // Returns the constructor default unless the value has been replaced, possibly with null.
    public PcrDataExchangeEnumStringType getDataExchange() {
        return this._dataExchange;
    }

    public PcrInputVariableComplexType getInputVariable(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is required because the list is raw.
        return (PcrInputVariableComplexType) _inputVariableList.get(index);
    }

    // Copies the input references into a new array sized to the current count. Writing into the
    // returned array does not alter the list, but the variable objects are shared. An empty list
    // gives a zero-length array.
    public PcrInputVariableComplexType[] getInputVariable() {
        final int size = this._inputVariableList.size();
        final PcrInputVariableComplexType[] mArray = new PcrInputVariableComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PcrInputVariableComplexType) this._inputVariableList.get(index);
        }

        return mArray;
    }

    // Reports the current size of the input list only.
    public int getInputVariableCount() {
        return this._inputVariableList.size();
    }

    public PcrInternalVariableComplexType getInternalVariable(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _internalVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PcrInternalVariableComplexType) _internalVariableList.get(index);
    }

    // Same copying behaviour as getInputVariable, applied to the internal list.
    public PcrInternalVariableComplexType[] getInternalVariable() {
        final int size = this._internalVariableList.size();
        final PcrInternalVariableComplexType[] mArray = new PcrInternalVariableComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PcrInternalVariableComplexType) this._internalVariableList.get(index);
        }

        return mArray;
    }

    public int getInternalVariableCount() {
        return this._internalVariableList.size();
    }

    public PcrOutputVariableComplexType getOutputVariable(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _outputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (PcrOutputVariableComplexType) _outputVariableList.get(index);
    }

    // Same copying behaviour as getInputVariable, applied to the output list.
    public PcrOutputVariableComplexType[] getOutputVariable() {
        final int size = this._outputVariableList.size();
        final PcrOutputVariableComplexType[] mArray = new PcrOutputVariableComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (PcrOutputVariableComplexType) this._outputVariableList.get(index);
        }

        return mArray;
    }

    public int getOutputVariableCount() {
        return this._outputVariableList.size();
    }

    // Converts a ValidationException from validate into false. Other runtime exceptions are not
    // caught.
    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    // Serialises the whole object, including all three lists, as XML to the caller's writer
    // through Castor's static Marshaller.
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    // Same as the writer form, but delivers the XML as SAX events to the handler.
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    // Removes only the first input equal to the argument, as ArrayList.remove(Object) does, and
    // returns whether one was found.
    public boolean removeInputVariable(final PcrInputVariableComplexType vInputVariable) {
        final boolean removed = _inputVariableList.remove(vInputVariable);
        return removed;
    }

    // Same first-match removal, applied to the internal list.
    public boolean removeInternalVariable(final PcrInternalVariableComplexType vInternalVariable) {
        final boolean removed = _internalVariableList.remove(vInternalVariable);
        return removed;
    }

    // Same first-match removal, applied to the output list.
    public boolean removeOutputVariable(final PcrOutputVariableComplexType vOutputVariable) {
        final boolean removed = _outputVariableList.remove(vOutputVariable);
        return removed;
    }

    // Stores the argument exactly as given, including null, and overwrites the constructor
    // default.
    public void setDataExchange(final PcrDataExchangeEnumStringType dataExchange) {
        this._dataExchange = dataExchange;
    }

    public void setInputVariable(final int index, final PcrInputVariableComplexType vInputVariable)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _inputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at index in place, so the input count does not change.
        this._inputVariableList.set(index, vInputVariable);
    }

    // Replaces the input list with the array's elements, in array order. The list is cleared
    // first, so a null array throws NullPointerException only after the old inputs are gone.
    public void setInputVariable(final PcrInputVariableComplexType[] inputVariableArray) {
        //-- copy array
        this._inputVariableList.clear();

        for (int i = 0; i < inputVariableArray.length; i++) {
            this._inputVariableList.add(inputVariableArray[i]);
        }
    }

    public void setInternalVariable(final int index, final PcrInternalVariableComplexType vInternalVariable)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _internalVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the internal entry at index in place; the list size is unchanged.
        this._internalVariableList.set(index, vInternalVariable);
    }

    // Rebuilds the internal list from the array, under the same clear-then-copy order as
    // setInputVariable.
    public void setInternalVariable(final PcrInternalVariableComplexType[] internalVariableArray) {
        //-- copy array
        this._internalVariableList.clear();

        for (int i = 0; i < internalVariableArray.length; i++) {
            this._internalVariableList.add(internalVariableArray[i]);
        }
    }

    public void setOutputVariable(final int index, final PcrOutputVariableComplexType vOutputVariable)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _outputVariableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the output entry at index in place; the list size is unchanged.
        this._outputVariableList.set(index, vOutputVariable);
    }

    // Rebuilds the output list from the array, under the same clear-then-copy order as the other
    // array setters.
    public void setOutputVariable(final PcrOutputVariableComplexType[] outputVariableArray) {
        //-- copy array
        this._outputVariableList.clear();

        for (int i = 0; i < outputVariableArray.length; i++) {
            this._outputVariableList.add(outputVariableArray[i]);
        }
    }

    // Static factory that reads XML from reader through Castor's Unmarshaller and casts the
    // resulting Object to this class.
    public static PcrDefinitionsComplexType unmarshalPcrDefinitionsComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (PcrDefinitionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(PcrDefinitionsComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // Creates a new Castor Validator on every call and checks this object, reporting problems
        // as ValidationException.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
