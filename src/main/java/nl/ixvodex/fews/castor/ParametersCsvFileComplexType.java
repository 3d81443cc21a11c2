package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.CharsetEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound holder for one parametersCsvFile element: a file name, its charset, one resource
 * sequence and an ordered list of attribute files.
 */
@SuppressWarnings({ "serial", "unchecked" })
public class ParametersCsvFileComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _file;

    // ISO-8859-1 is the charset used when the XML supplies none. The constructor assigns the same
    // value again through setCharset.
    private CharsetEnumStringType _charset = CharsetEnumStringType.valueOf("ISO-8859-1");

    private ParametersResourceSequence _parametersResourceSequence;

    private java.util.ArrayList _attributeFileList;

    //----------------/
    //- Constructors -/
    //----------------/

    public ParametersCsvFileComplexType() {
        super();
        setCharset(CharsetEnumStringType.valueOf("ISO-8859-1"));
        // The list is created up front, so the count, array and enumeration accessors work on a
        // fresh object and report it as empty.
        _attributeFileList = new ArrayList();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * @param vAttributeFile
     */
    public void addAttributeFile(final ParameterAttributeFileComplexType vAttributeFile) throws java.lang.IndexOutOfBoundsException {
        _attributeFileList.add(vAttributeFile);
    }

    /**
     * @param index
     * @param vAttributeFile
     */
    public void addAttributeFile(final int index, final ParameterAttributeFileComplexType vAttributeFile) throws java.lang.IndexOutOfBoundsException {
        // Inserts at the given position and shifts later entries right. An index equal to the
        // current count appends.
        _attributeFileList.add(index, vAttributeFile);
    }

    public void clearAttributeFile() {
        _attributeFileList.clear();
    }

    public java.util.Enumeration enumerateAttributeFile() {
        // The enumeration walks the live list. Changing the list while enumerating makes the
        // ArrayList iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_attributeFileList.iterator());
    }

    /**
     * @param index
     */
    public ParameterAttributeFileComplexType getAttributeFile(final int index) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _attributeFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ParameterAttributeFileComplexType) _attributeFileList.get(index);
    }

    // Returns a new array each call. Changing the array leaves the list alone, but the element
    // objects are shared with it.
    public ParameterAttributeFileComplexType[] getAttributeFile() {
        final int size = _attributeFileList.size();
        final ParameterAttributeFileComplexType[] mArray = new ParameterAttributeFileComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ParameterAttributeFileComplexType) _attributeFileList.get(index);
        }

        return mArray;
    }

    public int getAttributeFileCount() {
        return _attributeFileList.size();
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public CharsetEnumStringType getCharset() {
        return _charset;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile() {
        return _file;
    }

    /**
     * Returns the value of field 'parametersResourceSequence'.
     * 
     * @return the value of field 'ParametersResourceSequence'.
     */
    public ParametersResourceSequence getParametersResourceSequence() {
        return _parametersResourceSequence;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only ValidationException is turned into false. Runtime exceptions from validation still
        // propagate.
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
     * @param vAttributeFile
     */
    public boolean removeAttributeFile(final ParameterAttributeFileComplexType vAttributeFile) {
        // Removes the first entry equal to the argument by equals and reports whether one was
        // found.
        return _attributeFileList.remove(vAttributeFile);
    }

    /**
     * @param index
     * @param vAttributeFile
     */
    public void setAttributeFile(final int index, final ParameterAttributeFileComplexType vAttributeFile) throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _attributeFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _attributeFileList.set(index, vAttributeFile);
    }

    /**
     * @param vAttributeFileArray
     */
    public void setAttributeFile(final ParameterAttributeFileComplexType[] vAttributeFileArray) {
        //-- copy array
        _attributeFileList.clear();

        // The list is cleared before copying, so a null array throws only after the old entries
        // are gone.
        for (int i = 0; i < vAttributeFileArray.length; i++) {
            _attributeFileList.add(vAttributeFileArray[i]);
        }
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(final CharsetEnumStringType charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'parametersResourceSequence'.
     * 
     * @param parametersResourceSequence the value of field
     * 'parametersResourceSequence'.
     */
    public void setParametersResourceSequence(final ParametersResourceSequence parametersResourceSequence) {
        this._parametersResourceSequence = parametersResourceSequence;
    }

    /**
     * Method unmarshalParametersCsvFileComplexType.
     * 
     * @param reader
     */
    public static ParametersCsvFileComplexType unmarshalParametersCsvFileComplexType(final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor returns Object. The class argument selects the descriptor, which makes the cast
        // hold.
        return (ParametersCsvFileComplexType) Unmarshaller.unmarshal(ParametersCsvFileComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so no validation state is carried between calls.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
