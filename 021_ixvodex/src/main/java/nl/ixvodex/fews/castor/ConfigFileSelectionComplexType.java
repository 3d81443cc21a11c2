package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class ConfigFileSelectionComplexType.
 */
@SuppressWarnings("all")
public class ConfigFileSelectionComplexType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name
     */
    private java.lang.String _name;

    /**
     * Field _description
     */
    private java.lang.String _description;

    /**
     * Field _captionSelectionBox
     */
    private java.lang.String _captionSelectionBox;

    /**
     * Field _moduleDataSetFilesList
     */
    private java.util.ArrayList _moduleDataSetFilesList;

    /**
     * Field _moduleParameterFilesList
     */
    private java.util.ArrayList _moduleParameterFilesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigFileSelectionComplexType() {
        // name, description and captionSelectionBox stay null until set. The two lists are created
        // only here and never replaced, so the list accessors need no null check.
        super();
        _moduleDataSetFilesList = new ArrayList();
        _moduleParameterFilesList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addModuleDataSetFiles(
            final nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType vModuleDataSetFiles)
    throws java.lang.IndexOutOfBoundsException {
        _moduleDataSetFilesList.add(vModuleDataSetFiles);
    }

    public void addModuleDataSetFiles(
            final int index,
            final nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType vModuleDataSetFiles)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList rejects an index below 0 or above the current size. An index equal to the size
        // appends, and any other index shifts later entries right.
        _moduleDataSetFilesList.add(index, vModuleDataSetFiles);
    }

    public void addModuleParameterFiles(
            final nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType vModuleParameterFiles)
    throws java.lang.IndexOutOfBoundsException {
        _moduleParameterFilesList.add(vModuleParameterFiles);
    }

    public void addModuleParameterFiles(
            final int index,
            final nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType vModuleParameterFiles)
    throws java.lang.IndexOutOfBoundsException {
        // As with the data set files, an index from 0 up to the current size is accepted, and
        // later entries shift right.
        _moduleParameterFilesList.add(index, vModuleParameterFiles);
    }

    public void clearModuleDataSetFiles(
    ) {
        _moduleDataSetFilesList.clear();
    }

    public void clearModuleParameterFiles(
    ) {
        _moduleParameterFilesList.clear();
    }

    /**
     * Method enumerateModuleDataSetFiles.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType
     * elements
     */
    public java.util.Enumeration enumerateModuleDataSetFiles(
    ) {
        // This walks the live list. Changing the list during the walk makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleDataSetFilesList.iterator());
    }

    /**
     * Method enumerateModuleParameterFiles.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType
     * elements
     */
    public java.util.Enumeration enumerateModuleParameterFiles(
    ) {
        // This also walks the live list, with the same rule about changes during the walk.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleParameterFilesList.iterator());
    }

    /**
     * Returns the value of field 'captionSelectionBox'.
     * 
     * @return the value of field 'CaptionSelectionBox'.
     */
    public java.lang.String getCaptionSelectionBox(
    ) {
        return this._captionSelectionBox;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Method getModuleDataSetFiles.
     * 
     * @param index
     * @return the value of the field 'ModuleDataSetFiles'.
     */
    public nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType getModuleDataSetFiles(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _moduleDataSetFilesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType) _moduleDataSetFilesList.get(index);
    }

    /**
     * Method getModuleDataSetFiles.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType[] getModuleDataSetFiles(
    ) {
        // Copies into a fresh typed array of the current size. An empty list gives a zero-length
        // array, and edits to the array do not reach the list.
        nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType[] mArray = new nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType[_moduleDataSetFilesList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType) _moduleDataSetFilesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleDataSetFilesCount.
     * 
     * @return the size of this collection
     */
    public int getModuleDataSetFilesCount(
    ) {
        return _moduleDataSetFilesList.size();
    }

    /**
     * Method getModuleParameterFiles.
     * 
     * @param index
     * @return the value of the field 'ModuleParameterFiles'.
     */
    public nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType getModuleParameterFiles(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _moduleParameterFilesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType) _moduleParameterFilesList.get(index);
    }

    /**
     * Method getModuleParameterFiles.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType[] getModuleParameterFiles(
    ) {
        // This is a fresh copy as well. An empty list gives a zero-length array, not null.
        nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType[] mArray = new nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType[_moduleParameterFilesList.size()];
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType) _moduleParameterFilesList.get(index);
        }
        return mArray;
    }

    /**
     * Method getModuleParameterFilesCount.
     * 
     * @return the size of this collection
     */
    public int getModuleParameterFilesCount(
    ) {
        return _moduleParameterFilesList.size();
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // A validation failure becomes false rather than an exception.
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // As declared, Marshaller.marshal can throw ValidationException as well as
        // MarshalException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeModuleDataSetFiles.
     * 
     * @param vModuleDataSetFiles
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleDataSetFiles(
            final nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType vModuleDataSetFiles) {
        // Removal matches by equals on EditorModuleDataSetFileComplexType and drops only the first
        // match.
        boolean removed = _moduleDataSetFilesList.remove(vModuleDataSetFiles);
        return removed;
    }

    /**
     * Method removeModuleParameterFiles.
     * 
     * @param vModuleParameterFiles
     * @return true if the object was removed from the collection.
     */
    public boolean removeModuleParameterFiles(
            final nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType vModuleParameterFiles) {
        // Matches by equals and drops only the first match. Any duplicates remain.
        boolean removed = _moduleParameterFilesList.remove(vModuleParameterFiles);
        return removed;
    }

    /**
     * Sets the value of field 'captionSelectionBox'.
     * 
     * @param captionSelectionBox the value of field
     * 'captionSelectionBox'.
     */
    public void setCaptionSelectionBox(
            final java.lang.String captionSelectionBox) {
        // null is accepted and clears the caption.
        this._captionSelectionBox = captionSelectionBox;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    public void setModuleDataSetFiles(
            final int index,
            final nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType vModuleDataSetFiles)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _moduleDataSetFilesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _moduleDataSetFilesList.set(index, vModuleDataSetFiles);
    }

    public void setModuleDataSetFiles(
            final nl.ixvodex.fews.castor.EditorModuleDataSetFileComplexType[] moduleDataSetFilesArray) {
        //-- copy array
        _moduleDataSetFilesList.clear();
        
        // The list is cleared first, so a null array throws NullPointerException with the list
        // already empty. Entries, including nulls, are added in array order.
        for (int i = 0; i < moduleDataSetFilesArray.length; i++) {
            _moduleDataSetFilesList.add(moduleDataSetFilesArray[i]);
        }
    }

    public void setModuleParameterFiles(
            final int index,
            final nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType vModuleParameterFiles)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _moduleParameterFilesList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _moduleParameterFilesList.set(index, vModuleParameterFiles);
    }

    public void setModuleParameterFiles(
            final nl.ixvodex.fews.castor.EditorModuleParameterFileComplexType[] moduleParameterFilesArray) {
        //-- copy array
        _moduleParameterFilesList.clear();
        
        // Same rule as for the data set files: the list is cleared first, then entries are added
        // in array order.
        for (int i = 0; i < moduleParameterFilesArray.length; i++) {
            _moduleParameterFilesList.add(moduleParameterFilesArray[i]);
        }
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Method unmarshalConfigFileSelectionComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConfigFileSelectionComplexType
     */
    public static nl.ixvodex.fews.castor.ConfigFileSelectionComplexType unmarshalConfigFileSelectionComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to unmarshal.
        return (nl.ixvodex.fews.castor.ConfigFileSelectionComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigFileSelectionComplexType.class, reader);
    }

    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state is carried between validations.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
