package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class FlagConversionsComplexType.
 */
@SuppressWarnings("serial")
public class FlagConversionsComplexType implements Serializable {


      // ------------------
      // ---- members -----
      // ------------------

    private ArrayList _flagConversionList;

    /**
     * The XML element name "defaultOuputFlag" is a separate string in the descriptor. Keep that
     * spelling when renaming Java members, or existing files stop matching.
     */
    private FlagComplexType _defaultOuputFlag;

    /**
     * Required by the descriptor, so validate() fails while this is null.
     */
    private FlagComplexType _missingValueFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagConversionsComplexType() {
        super();
        // Created here so that count, clear and enumerate work on a new instance. A document with
        // no flagConversion elements leaves it empty, not null.
        this._flagConversionList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

      /**
     * 
     * 
     * @param vFlagConversion
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagConversion(final FlagConversionComplexType vFlagConversion)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given, and order is kept when
        // marshaling.
        _flagConversionList.add(vFlagConversion);
    } //-- void addFlagConversion(FlagConversionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vFlagConversion
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagConversion(final int index, final FlagConversionComplexType vFlagConversion)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive, and size appends. Inserting at 0 into a list
        // of 2 shifts both existing entries up by one.
        _flagConversionList.add(index, vFlagConversion);
    } //-- void addFlagConversion(int, FlagConversionComplexType) 

    /**
     * Method clearFlagConversion.
     */
    public void clearFlagConversion() {
        _flagConversionList.clear();
    } //-- void clearFlagConversion() 

    /**
     * Method enumerateFlagConversion.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public Enumeration enumerateFlagConversion() {
        // Backed by the live list's iterator. Changing the list while enumerating makes the next
        // step throw ConcurrentModificationException.
        return new IteratorEnumeration(_flagConversionList.iterator());
    } //-- java.util.Enumeration enumerateFlagConversion() 

    /**
     * Returns the value of field 'defaultOuputFlag'.
     * 
     * @return the value of field 'DefaultOuputFlag'.
     */
    public FlagComplexType getDefaultOuputFlag(
    ) {
        return this._defaultOuputFlag;
    } //-- FlagComplexType getDefaultOuputFlag() 

    /**
     * Method getFlagConversion.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the FlagConversionComplexType at the
     * given index
     */
    public FlagConversionComplexType getFlagConversion(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _flagConversionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (FlagConversionComplexType) _flagConversionList.get(index);
    } //-- FlagConversionComplexType getFlagConversion(int) 

    /**
     * Method getFlagConversion.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public FlagConversionComplexType[] getFlagConversion() {
        int size = _flagConversionList.size();
        // A new array on every call, so edits to it do not change this object. The descriptor's
        // list handler reads the collection through this getter.
        FlagConversionComplexType[] mArray = new FlagConversionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FlagConversionComplexType) _flagConversionList.get(index);
        }
        return mArray;
    } //-- FlagConversionComplexType[] getFlagConversion() 

    /**
     * Method getFlagConversionCount.
     * 
     * @return the size of this collection
     */
    public int getFlagConversionCount(
    ) {
        return this._flagConversionList.size();
    } //-- int getFlagConversionCount() 

    /**
     * Returns the value of field 'missingValueFlag'.
     * 
     * @return the value of field 'MissingValueFlag'.
     */
    public FlagComplexType getMissingValueFlag(
    ) {
        return this._missingValueFlag;
    } //-- FlagComplexType getMissingValueFlag() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException, such as a missing missingValueFlag, becomes false and its
            // message is lost.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final Writer out)
    throws MarshalException, ValidationException {
        // Children are written in the sequence the descriptor sets: flagConversion elements, then
        // defaultOuputFlag, then missingValueFlag.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeFlagConversion.
     * 
     * @param vFlagConversion
     * @return true if the object was removed from the collection.
     */
    public boolean removeFlagConversion(final FlagConversionComplexType vFlagConversion) {
        // Removes the first element for which equals returns true. Returns false and changes
        // nothing when none matches.
        boolean removed = _flagConversionList.remove(vFlagConversion);
        return removed;
    } //-- boolean removeFlagConversion(FlagConversionComplexType) 

    /**
     * Sets the value of field 'defaultOuputFlag'.
     * 
     * @param defaultOuputFlag the value of field 'defaultOuputFlag'
     */
    public void setDefaultOuputFlag(final FlagComplexType defaultOuputFlag) {
        this._defaultOuputFlag = defaultOuputFlag;
    } //-- void setDefaultOuputFlag(FlagComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vFlagConversion
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFlagConversion(final int index, final FlagConversionComplexType vFlagConversion)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= _flagConversionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size is unchanged.
        _flagConversionList.set(index, vFlagConversion);
    } //-- void setFlagConversion(int, FlagConversionComplexType) 

    public void setFlagConversion(final FlagConversionComplexType[] vFlagConversionArray) {
        //-- copy array
        _flagConversionList.clear();

        // Cleared first, so a null array throws NullPointerException after the old entries are
        // gone. The array's elements are shared, while the array itself is not kept.
        for (int i = 0; i < vFlagConversionArray.length; i++) {
                this._flagConversionList.add(vFlagConversionArray[i]);
        }
    } //-- void setFlagConversion(FlagConversionComplexType[]) 

    /**
     * Sets the value of field 'missingValueFlag'.
     * 
     * @param missingValueFlag the value of field 'missingValueFlag'
     */
    public void setMissingValueFlag(
            final FlagComplexType missingValueFlag) {
        this._missingValueFlag = missingValueFlag;
    } //-- void setMissingValueFlag(FlagComplexType) 

    /**
     * Method unmarshalFlagConversionsComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled FlagConversionsComplexType
     */
    public static FlagConversionsComplexType unmarshalFlagConversionsComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because Castor instantiates the class passed in.
        return (FlagConversionsComplexType) Unmarshaller.unmarshal(FlagConversionsComplexType.class, reader);
    } //-- FlagConversionsComplexType unmarshalFlagConversionsComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws ValidationException {
        // Fails when missingValueFlag is null, because the descriptor marks it required with
        // minOccurs 1.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
