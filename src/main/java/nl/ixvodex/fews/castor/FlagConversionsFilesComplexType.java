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
 * Class FlagConversionsFilesComplexType.
 */
@SuppressWarnings("serial")
public class FlagConversionsFilesComplexType implements Serializable {


      // ------------------
      // ---- members -----
      // ------------------

    private ArrayList _flagConversionsFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public FlagConversionsFilesComplexType() {
        super();
        // Created here so that count, clear and enumerate work on a new instance. With no file
        // entries it stays empty, not null.
        this._flagConversionsFileList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

      /**
     * 
     * 
     * @param vFlagConversionsFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagConversionsFile(final ConfigFileComplexType vFlagConversionsFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end and keeps insertion order. Duplicates and null are stored as given.
        _flagConversionsFileList.add(vFlagConversionsFile);
    } //-- void addFlagConversionsFile(ConfigFileComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vFlagConversionsFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFlagConversionsFile(final int index, final ConfigFileComplexType vFlagConversionsFile)
    throws java.lang.IndexOutOfBoundsException {
        // Valid indexes run from 0 to size inclusive, and an index equal to size appends. Later
        // entries shift up by one.
        _flagConversionsFileList.add(index, vFlagConversionsFile);
    } //-- void addFlagConversionsFile(int, ConfigFileComplexType) 

    /**
     * Method clearFlagConversionsFile.
     */
    public void clearFlagConversionsFile() {
        _flagConversionsFileList.clear();
    } //-- void clearFlagConversionsFile() 

    /**
     * Method enumerateFlagConversionsFile.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public Enumeration enumerateFlagConversionsFile() {
        // Backed by the live list's iterator. Adding or removing files while enumerating makes the
        // next step throw ConcurrentModificationException.
        return new IteratorEnumeration(_flagConversionsFileList.iterator());
    } //-- java.util.Enumeration enumerateFlagConversionsFile() 

    /**
     * Method getFlagConversionsFile.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the ConfigFileComplexType at the given
     * index
     */
    public ConfigFileComplexType getFlagConversionsFile(final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _flagConversionsFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (ConfigFileComplexType) _flagConversionsFileList.get(index);
    } //-- ConfigFileComplexType getFlagConversionsFile(int) 

    /**
     * Method getFlagConversionsFile.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public ConfigFileComplexType[] getFlagConversionsFile() {
        int size = _flagConversionsFileList.size();
        // A new array on every call, so changes to it do not change this object. An empty list
        // gives a zero-length array.
        ConfigFileComplexType[] mArray = new ConfigFileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ConfigFileComplexType) _flagConversionsFileList.get(index);
        }
        return mArray;
    } //-- ConfigFileComplexType[] getFlagConversionsFile() 

    /**
     * Method getFlagConversionsFileCount.
     * 
     * @return the size of this collection
     */
    public int getFlagConversionsFileCount(
    ) {
        return this._flagConversionsFileList.size();
    } //-- int getFlagConversionsFileCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false and its message is dropped. Call validate() to
            // see the cause.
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
        // Element names and namespace come from the Castor descriptor for this class, not from
        // this method.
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
     * Method removeFlagConversionsFile.
     * 
     * @param vFlagConversionsFile
     * @return true if the object was removed from the collection.
     */
    public boolean removeFlagConversionsFile(final ConfigFileComplexType vFlagConversionsFile) {
        // Removes the first entry for which equals returns true. Later equal entries stay, and
        // false means nothing was removed.
        boolean removed = _flagConversionsFileList.remove(vFlagConversionsFile);
        return removed;
    } //-- boolean removeFlagConversionsFile(ConfigFileComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vFlagConversionsFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setFlagConversionsFile(final int index, final ConfigFileComplexType vFlagConversionsFile)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > _flagConversionsFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the list size is unchanged.
        _flagConversionsFileList.set(index, vFlagConversionsFile);
    } //-- void setFlagConversionsFile(int, ConfigFileComplexType) 

    public void setFlagConversionsFile(final ConfigFileComplexType[] vFlagConversionsFileArray) {
        //-- copy array
        _flagConversionsFileList.clear();

        // Cleared first, so a null array throws NullPointerException after the old entries are
        // gone. Later changes to the array do not reach this list.
        for (int i = 0; i < vFlagConversionsFileArray.length; i++) {
                this._flagConversionsFileList.add(vFlagConversionsFileArray[i]);
        }
    } //-- void setFlagConversionsFile(ConfigFileComplexType[]) 

    /**
     * Method unmarshalFlagConversionsFilesComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * FlagConversionsFilesComplexType
     */
    public static FlagConversionsFilesComplexType unmarshalFlagConversionsFilesComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because Castor instantiates the class passed in.
        return (FlagConversionsFilesComplexType) Unmarshaller.unmarshal(FlagConversionsFilesComplexType.class, reader);
    } //-- FlagConversionsFilesComplexType unmarshalFlagConversionsFilesComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws ValidationException {
        // A new Validator is made on each call and throws on the first rule that fails.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
