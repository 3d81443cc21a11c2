/*
 * Holds a description, one defaults object and an ordered list of per-parameter display options,
 * to be turned into XML and back. The list methods only wrap the backing list, which is created in
 * the constructor. The marshal, unmarshal and validate methods hand the whole object to Castor's
 * static Marshaller, Unmarshaller and Validator. isValid turns a validation failure into false.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

@SuppressWarnings({ "serial", "unchecked" })
public class ParametersDisplayConfigComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    // Single optional child object, replaced as a whole by setDefaults rather than merged.
    private DefaultDisplayOptionsComplexType _defaults;

    // Raw list that is populated only through the typed methods below, which is why the casts in
    // the getters hold.
    private java.util.ArrayList _parameterDisplayOptionsList;

    //----------------/
    //- Constructors -/
    //----------------/

    public ParametersDisplayConfigComplexType() {
        super();
        // Created here so that every list method can rely on a non-null list, and a new object
        // starts with zero options.
        _parameterDisplayOptionsList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @param vParameterDisplayOptions
     */
    public void addParameterDisplayOptions(final ParameterDisplayOptionsComplexType vParameterDisplayOptions) throws java.lang.IndexOutOfBoundsException {
        // Appends at the end, so the list keeps insertion order, and duplicates and null are
        // accepted.
        _parameterDisplayOptionsList.add(vParameterDisplayOptions);
    }

    /**
     * @param index
     * @param vParameterDisplayOptions
     */
    public void addParameterDisplayOptions(final int index, final ParameterDisplayOptionsComplexType vParameterDisplayOptions) throws java.lang.IndexOutOfBoundsException {
        // Inserts at the position and shifts later items right, and the list throws
        // IndexOutOfBoundsException for an index below 0 or above the size.
        _parameterDisplayOptionsList.add(index, vParameterDisplayOptions);
    }

    public void clearParameterDisplayOptions() {
        _parameterDisplayOptionsList.clear();
    }

    public java.util.Enumeration enumerateParameterDisplayOptions() {
        // Wraps a live iterator over the list, so changing the list while enumerating makes the
        // next step fail with ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_parameterDisplayOptionsList.iterator());
    }

    /**
     * Returns the value of field 'defaults'.
     * 
     * @return the value of field 'Defaults'.
     */
    public DefaultDisplayOptionsComplexType getDefaults() {
        return _defaults;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return _description;
    }

    /**
     * @param index
     */
    public ParameterDisplayOptionsComplexType getParameterDisplayOptions(final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _parameterDisplayOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ParameterDisplayOptionsComplexType) _parameterDisplayOptionsList.get(index);
    }

    public ParameterDisplayOptionsComplexType[] getParameterDisplayOptions() {
        // Copies into a new array of exactly the current size, for example 3 entries give a
        // length-3 array and an empty list gives length 0. Changing the array does not change the
        // list, but both share the same element objects.
        final int size = _parameterDisplayOptionsList.size();
        final ParameterDisplayOptionsComplexType[] mArray = new ParameterDisplayOptionsComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ParameterDisplayOptionsComplexType) _parameterDisplayOptionsList.get(index);
        }

        return mArray;
    }

    public int getParameterDisplayOptionsCount() {
        return _parameterDisplayOptionsList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Validation is run only to detect failure, and the exception detail is discarded.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The static Marshaller finds the mapping for this class on its own and writes the whole
        // object tree to the writer.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * @param vParameterDisplayOptions
     */
    public boolean removeParameterDisplayOptions(final ParameterDisplayOptionsComplexType vParameterDisplayOptions) {
        // Removes only the first element equal to the argument and returns false if there is none.
        return _parameterDisplayOptionsList.remove(vParameterDisplayOptions);
    }

    /**
     * Sets the value of field 'defaults'.
     * 
     * @param defaults the value of field 'defaults'.
     */
    public void setDefaults(final DefaultDisplayOptionsComplexType defaults) {
        this._defaults = defaults;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        this._description = description;
    }

    /**
     * @param index
     * @param vParameterDisplayOptions
     */
    public void setParameterDisplayOptions(final int index, final ParameterDisplayOptionsComplexType vParameterDisplayOptions) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _parameterDisplayOptionsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element at the position, so the list size does not change.
        _parameterDisplayOptionsList.set(index, vParameterDisplayOptions);
    }

    /**
     * @param vParameterDisplayOptionsArray
     */
    public void setParameterDisplayOptions(final ParameterDisplayOptionsComplexType[] vParameterDisplayOptionsArray) {
        //-- copy array
        _parameterDisplayOptionsList.clear();

        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list already empty. Null entries are copied over as
        // they are.
        for (int i = 0; i < vParameterDisplayOptionsArray.length; i++) {
            _parameterDisplayOptionsList.add(vParameterDisplayOptionsArray[i]);
        }
    }

    /**
     * Method unmarshalParametersDisplayConfigComplexType.
     * 
     * @param reader
     */
    public static ParametersDisplayConfigComplexType unmarshalParametersDisplayConfigComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class is passed to the Unmarshaller as the target type.
        return (ParametersDisplayConfigComplexType) Unmarshaller.unmarshal(ParametersDisplayConfigComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no validation state carries over between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
