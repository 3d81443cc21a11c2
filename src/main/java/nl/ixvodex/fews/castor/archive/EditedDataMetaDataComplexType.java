package nl.ixvodex.fews.castor.archive;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Metadata for an edit: user, area, three time stamps, a list of edited file names and a PI XML
 * file name. EditedDataMetaDataComplexTypeDescriptor fixes the element order and which fields are
 * required.
 */
@SuppressWarnings("all")
public class EditedDataMetaDataComplexType implements java.io.Serializable {


    private String _userId;

    private String _areaId;

    private DateTimeComplexType _creationTime;

    private DateTimeComplexType _startTime;

    private DateTimeComplexType _endTime;

    private ArrayList _editedFileList;

    private String _piXmlFile;


    public EditedDataMetaDataComplexType() {
        super();
        // The list is created once here and never reassigned, so it is never null. Every list
        // method relies on that.
        _editedFileList = new ArrayList();
    }


    /**
     * @param _editedFile
     */
    public void addEditedFile(String _editedFile) throws IndexOutOfBoundsException {

        // Duplicates and nulls are appended as given. Unmarshalling calls this once per editedFile
        // element, in document order.
        this._editedFileList.add(_editedFile);
    }

    /**
     * @param index
     * @param _editedFile
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void addEditedFile(int index, String _editedFile) throws IndexOutOfBoundsException {

        // ArrayList accepts an index from 0 up to size inclusive. Any other index throws
        // IndexOutOfBoundsException.
        this._editedFileList.add(index, _editedFile);
    }

    public void clearEditedFile() {

        this._editedFileList.clear();
    }

    /**
     * @return Enumeration
     */
    public Enumeration enumerateEditedFile() {

        // Iterates the live list, not a copy. Adding or removing files during the enumeration
        // makes the ArrayList iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(this._editedFileList.iterator());
    }

    /**
     * Returns the value of field 'areaId'.
     *
     * @return String
     * @return the value of field 'areaId'.
     */
    public String getAreaId() {

        return this._areaId;
    }

    public DateTimeComplexType getCreationTime() {

        return this._creationTime;
    }

    /**
     * @param index
     * @return String
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public String getEditedFile(int index) throws IndexOutOfBoundsException {

        if (index < 0 || index > _editedFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every add path takes a String, so the cast on the raw list holds.
        return (String) _editedFileList.get(index);
    }

    public String[] getEditedFile() {

        int size = _editedFileList.size();
        // Returns a fresh array, so changing it leaves the list untouched. An empty list gives a
        // zero-length array, never null.
        String[] mArray = new String[size];

        for (int index = 0; index < size; index++) {

            mArray[index] = (String) _editedFileList.get(index);
        }

        return mArray;
    }

    public int getEditedFileCount() {

        return this._editedFileList.size();
    }

    public DateTimeComplexType getEndTime() {

        return this._endTime;
    }

    /**
     * Returns the value of field 'piXmlFile'.
     *
     * @return String
     * @return the value of field 'piXmlFile'.
     */
    public String getPiXmlFile() {

        return this._piXmlFile;
    }

    public DateTimeComplexType getStartTime() {

        return this._startTime;
    }

    /**
     * Returns the value of field 'userId'.
     *
     * @return String
     * @return the value of field 'userId'.
     */
    public String getUserId() {

        return this._userId;
    }

    /**
     * Method isValid
     *
     * @return boolean
     */
    public boolean isValid() {

        try {
            // A ValidationException, for example from a missing time element or an empty userId,
            // becomes false.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     *
     * @param out
     */
    public void marshal(java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     *
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {

        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeEditedFile
     *
     * @param _editedFile
     * @return boolean
     */
    public boolean removeEditedFile(String _editedFile) {

        // Removes only the first element equal to the argument and returns false if none matches.
        return _editedFileList.remove(_editedFile);
    }

    /**
     * Sets the value of field 'areaId'.
     *
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(String areaId) {

        this._areaId = areaId;
    }

    public void setCreationTime(DateTimeComplexType creationTime) {

        this._creationTime = creationTime;
    }

    /**
     * @param index
     * @param _editedFile
     * @throws IndexOutOfBoundsException if the index given is outside the bounds of the collection
     */
    public void setEditedFile(int index, String _editedFile) throws IndexOutOfBoundsException {

        if (index < 0 || index > _editedFileList.size()) {
            throw new IndexOutOfBoundsException();
        }

        _editedFileList.set(index, _editedFile);
    }

    /**
     * @param _editedFileArray
     */
    public void setEditedFile(String[] _editedFileArray) {
        //-- copy array
        _editedFileList.clear();

        // A null array throws NullPointerException after the list has already been emptied.
        // Otherwise the list ends up with the array's elements in order, and later changes to the
        // array do not reach it.
        for (int index = 0; index < _editedFileArray.length; index++) {

            _editedFileList.add(_editedFileArray[index]);
        }
    }

    public void setEndTime(DateTimeComplexType endTime) {

        this._endTime = endTime;
    }

    /**
     * Sets the value of field 'piXmlFile'.
     *
     * @param piXmlFile the value of field 'piXmlFile'.
     */
    public void setPiXmlFile(String piXmlFile) {

        this._piXmlFile = piXmlFile;
    }

    public void setStartTime(DateTimeComplexType startTime) {

        this._startTime = startTime;
    }

    /**
     * Sets the value of field 'userId'.
     *
     * @param userId the value of field 'userId'.
     */
    public void setUserId(String userId) {

        this._userId = userId;
    }

    /**
     * Method unmarshalEditedDataMetaDataComplexType
     *
     * @param reader
     * @return Object
     */
    public static EditedDataMetaDataComplexType unmarshalEditedDataMetaDataComplexType(java.io.Reader reader) throws MarshalException, ValidationException {

        return (EditedDataMetaDataComplexType) Unmarshaller.unmarshal(EditedDataMetaDataComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate() throws ValidationException {

        // Applies the descriptor's rules: six required single elements, a 1 to 64 character limit
        // on userId and areaId, and at least one character in each file name.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
