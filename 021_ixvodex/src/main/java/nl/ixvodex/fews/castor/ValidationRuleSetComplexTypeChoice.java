/*
 * Holds one choice group of a validation rule set: an ordered list of extreme values entries and a
 * single extreme values functions object, which are set and read independently. The list is a raw
 * ArrayList shared by the add, set, get, remove, clear and enumerate methods, and it keeps
 * insertion order throughout. Instances go to and from XML through Castor's Marshaller and
 * Unmarshaller, and validate and isValid delegate to a Castor Validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Unchecked warnings are suppressed because the list is raw, so adds and sets run without generic
 * type checks. The element type is kept only by the method parameters and by the casts in the
 * getters.
 */
@SuppressWarnings({"unchecked", "JavaDoc"})
public class ValidationRuleSetComplexTypeChoice implements java.io.Serializable {

    private java.util.ArrayList _extremeValuesList = new java.util.ArrayList();

    private nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType _extremeValuesFunctions;


    public void addExtremeValues(nl.ixvodex.fews.castor.ExtremeValuesComplexType vExtremeValues) throws java.lang.IndexOutOfBoundsException {
        _extremeValuesList.add(vExtremeValues);
    }

    // ArrayList.add with an index accepts 0 through size. With 2 entries, index 2 appends and
    // index 5 throws IndexOutOfBoundsException.
    public void addExtremeValues(int index, nl.ixvodex.fews.castor.ExtremeValuesComplexType vExtremeValues) throws java.lang.IndexOutOfBoundsException {
        _extremeValuesList.add(index, vExtremeValues);
    }

    public void clearExtremeValues() {
        _extremeValuesList.clear();
    }

    // Backed by the live list iterator, so changing the list during enumeration makes that
    // iterator throw ConcurrentModificationException.
    public java.util.Enumeration enumerateExtremeValues() {
        return new org.exolab.castor.util.IteratorEnumeration(_extremeValuesList.iterator());
    }

    public nl.ixvodex.fews.castor.ExtremeValuesComplexType getExtremeValues(int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _extremeValuesList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ExtremeValuesComplexType) _extremeValuesList.get(index);
    }

    // Returns a new array of the current count holding the same element references. An empty list
    // gives a zero-length array, never null.
    public nl.ixvodex.fews.castor.ExtremeValuesComplexType[] getExtremeValues() {
        int size = _extremeValuesList.size();
        nl.ixvodex.fews.castor.ExtremeValuesComplexType[] mArray = new nl.ixvodex.fews.castor.ExtremeValuesComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ExtremeValuesComplexType) _extremeValuesList.get(index);
        }
        return mArray;
    }

    public int getExtremeValuesCount() {
        return _extremeValuesList.size();
    }

    public nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType getExtremeValuesFunctions() {
        return _extremeValuesFunctions;
    }

    // Only a ValidationException maps to false; other exceptions pass through to the caller.
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    // Removes only the first entry equal to the argument and reports whether one was found.
    public boolean removeExtremeValues(nl.ixvodex.fews.castor.ExtremeValuesComplexType vExtremeValues) {
        boolean removed = _extremeValuesList.remove(vExtremeValues);
        return removed;
    }

    public void setExtremeValues(
            int index,
            nl.ixvodex.fews.castor.ExtremeValuesComplexType vExtremeValues)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _extremeValuesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _extremeValuesList.set(index, vExtremeValues);
    }

    // Clears before copying, so the list ends up matching the array exactly and in order. Passing
    // null throws NullPointerException after the clear has already run.
    public void setExtremeValues(nl.ixvodex.fews.castor.ExtremeValuesComplexType[] extremeValuesArray) {
        //-- copy array
        _extremeValuesList.clear();

        for (int i = 0; i < extremeValuesArray.length; i++) {
            _extremeValuesList.add(extremeValuesArray[i]);
        }
    }

    public void setExtremeValuesFunctions(nl.ixvodex.fews.castor.ExtremeValuesFunctionsComplexType extremeValuesFunctions) {
        this._extremeValuesFunctions = extremeValuesFunctions;
    }

    // Builds a new instance from XML read from the reader through Castor and casts it to this
    // class.
    public static nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice unmarshalValidationRuleSetComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
