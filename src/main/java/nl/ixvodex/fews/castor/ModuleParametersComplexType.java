package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ModuleParametersComplexType.
 *
 */
@SuppressWarnings("serial")
public class ModuleParametersComplexType implements java.io.Serializable {

    // --------------------------/
    // - Class/Memeber Variables -
    // --------------------------/

    private java.lang.String _id;

    private java.lang.String _description;

    /**
     * The list is created in the constructor and afterwards only cleared or refilled, so it is
     * never null. The descriptor requires at least one entry before the object counts as valid.
     */
    private java.util.ArrayList<ModuleParameterComplexType> _paramList;

    public ModuleParametersComplexType() {
        super();
        _paramList = new ArrayList<ModuleParameterComplexType>();
    }

    /**
     *
     * @param vParam
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index
     *             given is outside the bounds of the collection
     */
    public void addParam(final ModuleParameterComplexType vParam) throws IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null entries are accepted here and are only caught,
        // if at all, by validation.
        _paramList.add(vParam);
    }

    /**
     *
     * @param index
     * @param vParam
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index
     *             given is outside the bounds of the collection
     */
    public void addParam(final int index, final ModuleParameterComplexType vParam) throws IndexOutOfBoundsException {
        // Inserts at the index and shifts later entries up. ArrayList accepts indexes 0 through
        // size, so index == size appends.
        _paramList.add(index, vParam);
    }

    /**
     * Method clearParam.
     */
    public void clearParam() {
        _paramList.clear();
    }

    /**
     * Method enumerateParam.
     *
     * @return an Enumeration over all ModuleParameterComplexType
     *         elements
     */
    public java.util.Enumeration enumerateParam() {
        // The enumeration wraps a live iterator over the list. Adding or removing params while
        // enumerating makes the next step throw ConcurrentModificationException.
        return new IteratorEnumeration(_paramList.iterator());
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return String
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription() {
        return _description;
    }

    /**
     * Returns the value of field 'id'.
     *
     * @return String
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return _id;
    }

    /**
     * Method getParam.
     *
     * @param index
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index
     *             given is outside the bounds of the collection
     * @return the value of the ModuleParameterComplexType at the
     *         given index
     */
    public ModuleParameterComplexType getParam(final int index) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _paramList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return _paramList.get(index);
    }

    /**
     * Method getParam.Returns the contents of the collection in
     * an Array.
     *
     * @return this collection as an Array
     */
    public ModuleParameterComplexType[] getParam() {
        // The zero-length array only fixes the element type. toArray allocates a new array of the
        // list's size, so 3 params yield a new 3-element array, and writing to it does not change
        // the list.
        final ModuleParameterComplexType[] array = new ModuleParameterComplexType[0];
        return _paramList.toArray(array);
    }

    /**
     * Method getParamCount.
     *
     * @return the size of this collection
     */
    public int getParamCount() {
        return _paramList.size();
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException
     *             if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     */
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     *
     * @param vParam
     * @return true if the object was removed from the collection.
     */
    public boolean removeParam(final ModuleParameterComplexType vParam) {
        // Removes only the first element equal to vParam. Returns false and leaves the list
        // unchanged when there is no match.
        final boolean removed = _paramList.remove(vParam);
        return removed;
    }

    /**
     * Sets the value of field 'description'.
     *
     * @param description
     *            the value of field 'description'.
     */
    public void setDescription(final java.lang.String description) {
        _description = description;
    }

    /**
     * Sets the value of field 'id'.
     *
     * @param id
     *            the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        _id = id;
    }

    /**
     *
     * @param index
     * @param vParam
     * @throws java.lang.IndexOutOfBoundsException
     *             if the index
     *             given is outside the bounds of the collection
     */
    public void setParam(final int index, final ModuleParameterComplexType vParam) throws IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _paramList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _paramList.set(index, vParam);
    }

    /**
     *
     * @param vParamArray
     */
    public void setParam(final ModuleParameterComplexType[] vParamArray) {
        //-- copy array
        _paramList.clear();

        // The list is cleared before the loop, so passing null empties the list and then throws
        // NullPointerException. Elements are copied by reference, and the array itself is not
        // kept.
        for (int i = 0; i < vParamArray.length; i++) {
                _paramList.add(vParamArray[i]);
        }
    }

    /**
     * Method unmarshalModuleParametersComplexType.
     *
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @return the unmarshaled ModuleParametersComplexType
     */
    public static ModuleParametersComplexType unmarshalModuleParametersComplexType(final java.io.Reader reader)
                throws MarshalException, ValidationException {
        // The class argument selects the target type, which makes the cast of the returned Object
        // hold.
        return (ModuleParametersComplexType) Unmarshaller.unmarshal(ModuleParametersComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // Checks the id length, at least one param and the other descriptor rules. A new Validator
        // is created per call.
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
