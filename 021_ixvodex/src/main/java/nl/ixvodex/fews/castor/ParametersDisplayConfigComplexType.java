/*
 * Holds an optional description string and an ordered list of parameter display option entries,
 * and moves them to and from XML through Castor. The entries live in one ArrayList that only the
 * constructor assigns, so the list is never null, and every add, insert, get, set, remove and
 * clear method works on that one list. The array getter and array setter copy between it and plain
 * arrays. Marshalling and unmarshalling go through Castor's static Marshaller and Unmarshaller,
 * and validate passes the whole object to a Castor Validator; isValid turns that check's exception
 * into a boolean.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ParametersDisplayConfigComplexType.
 */
@SuppressWarnings({"UnusedDeclaration"})
public class ParametersDisplayConfigComplexType implements java.io.Serializable {

    // Free text that stays null until setDescription stores a value; the setter also accepts null.
    private java.lang.String _description;

    // The list is raw, so element types are enforced only by the typed parameters of the add and
    // set methods and by the casts in the getters.
    private java.util.ArrayList _parameterDisplayOptionsList;

    public ParametersDisplayConfigComplexType() {
        super();
        this._parameterDisplayOptionsList = new java.util.ArrayList();
    }

    // Appends at the end. ArrayList grows as needed, so this form does not throw in practice
    // despite the declared exception.
    public void addParameterDisplayOptions(final ParameterDisplayOptionsComplexType vParameterDisplayOptions)
            throws java.lang.IndexOutOfBoundsException {
        this._parameterDisplayOptionsList.add(vParameterDisplayOptions);
    }

    // Inserts before the element now at index and shifts later entries right. ArrayList throws
    // IndexOutOfBoundsException unless 0 <= index <= size; with 3 entries, index 3 appends and
    // index 4 throws.
    public void addParameterDisplayOptions(final int index, final ParameterDisplayOptionsComplexType vParameterDisplayOptions)
            throws java.lang.IndexOutOfBoundsException {
        this._parameterDisplayOptionsList.add(index, vParameterDisplayOptions);
    }

    public void clearParameterDisplayOptions() {
        this._parameterDisplayOptionsList.clear();
    }

    // Wraps a live iterator over the list for callers that want an Enumeration. Changing the list
    // while enumerating can make the ArrayList iterator fail with ConcurrentModificationException.
    public java.util.Enumeration enumerateParameterDisplayOptions() {
        return new org.exolab.castor.util.IteratorEnumeration(this._parameterDisplayOptionsList.iterator());
    }

    public java.lang.String getDescription() {
        return this._description;
    }

    public ParameterDisplayOptionsComplexType getParameterDisplayOptions(final int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _parameterDisplayOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The cast is needed because the list is untyped.
        return (ParameterDisplayOptionsComplexType) _parameterDisplayOptionsList.get(index);
    }

    // Builds a new array sized to the current count and copies each reference into it. Writing
    // into the returned array does not change the list, but the entry objects themselves are
    // shared. An empty list yields a zero-length array rather than null.
    public ParameterDisplayOptionsComplexType[] getParameterDisplayOptions() {
        final int size = this._parameterDisplayOptionsList.size();
        final ParameterDisplayOptionsComplexType[] mArray = new ParameterDisplayOptionsComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ParameterDisplayOptionsComplexType) this._parameterDisplayOptionsList.get(index);
        }

        return mArray;
    }

    public int getParameterDisplayOptionsCount() {
        return this._parameterDisplayOptionsList.size();
    }

    // Runs validate and reports failure as false instead of throwing. Only ValidationException is
    // caught, so any other runtime exception still propagates.
    public boolean isValid() {
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    // Serialises this object as XML to the writer through Castor's static Marshaller; the caller
    // supplies and owns the writer.
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    // Same as the writer form, but emits SAX events to the handler instead of writing characters.
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    // ArrayList.remove(Object) drops only the first element equal to the argument and returns
    // whether one was found; later duplicates stay in the list.
    public boolean removeParameterDisplayOptions(final ParameterDisplayOptionsComplexType vParameterDisplayOptions) {
        final boolean removed = _parameterDisplayOptionsList.remove(vParameterDisplayOptions);
        return removed;
    }

    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    // Replaces the element at index in place, so the list size does not change.
    public void setParameterDisplayOptions(
            final int index,
            final ParameterDisplayOptionsComplexType vParameterDisplayOptions)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _parameterDisplayOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _parameterDisplayOptionsList.set(index, vParameterDisplayOptions);
    }

    // Replaces the whole list with the array's elements, in array order. The list is cleared
    // before the loop, so a null array throws NullPointerException after the old entries are
    // already gone. Later changes to the array do not affect this object.
    public void setParameterDisplayOptions(final ParameterDisplayOptionsComplexType[] parameterDisplayOptionsArray) {
        //-- copy array
        this._parameterDisplayOptionsList.clear();

        for (int i = 0; i < parameterDisplayOptionsArray.length; i++) {
            this._parameterDisplayOptionsList.add(parameterDisplayOptionsArray[i]);
        }
    }

    // Static factory that builds a new instance from the XML read from reader through Castor's
    // Unmarshaller and casts the returned Object to this class.
    public static ParametersDisplayConfigComplexType unmarshalParametersDisplayConfigComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ParametersDisplayConfigComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(ParametersDisplayConfigComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is created on every call, and any problem it finds surfaces as
        // ValidationException.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
