package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Used to describe the parameter files required to run a module.
 * 
 */
public class ModuleParameterFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _moduleParameterFileList
     */
    private java.util.ArrayList _moduleParameterFileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleParameterFilesComplexType() {
        super();
        // Created once and never replaced, so no method needs a null check. An empty list means no
        // parameter files.
        this._moduleParameterFileList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModuleParameterFile
     * 
     * 
     * 
     * @param vModuleParameterFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleParameterFile(
            final nl.ixvodex.fews.castor.ConfigFileComplexType vModuleParameterFile)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. Duplicates and null are stored as given.
        _moduleParameterFileList.add(vModuleParameterFile);
    } //-- void addModuleParameterFile(nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method addModuleParameterFile
     * 
     * 
     * 
     * @param index
     * @param vModuleParameterFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModuleParameterFile(
            final int index, final nl.ixvodex.fews.castor.ConfigFileComplexType vModuleParameterFile)
    throws java.lang.IndexOutOfBoundsException {
        // Valid positions are 0 to size inclusive, and later elements move one place right. For a
        // list of 2, index 2 appends and index 5 throws IndexOutOfBoundsException.
        _moduleParameterFileList.add(index, vModuleParameterFile);
    } //-- void addModuleParameterFile(int, nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method clearModuleParameterFile
     */
    public void clearModuleParameterFile() {
        // Clears the shared list. Arrays previously handed out by the array getter are not
        // affected.
        _moduleParameterFileList.clear();
    } //-- void clearModuleParameterFile() 

    /**
     * Method enumerateModuleParameterFile
     */
    public java.util.Enumeration enumerateModuleParameterFile() {
        // Backed by the live list iterator. Adding or removing files during enumeration causes
        // ConcurrentModificationException on the next access.
        return new org.exolab.castor.util.IteratorEnumeration(_moduleParameterFileList.iterator());
    } //-- java.util.Enumeration enumerateModuleParameterFile() 

    /**
     * Method getModuleParameterFile
     * 
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType getModuleParameterFile(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleParameterFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (nl.ixvodex.fews.castor.ConfigFileComplexType) _moduleParameterFileList.get(index);
    } //-- nl.ixvodex.fews.castor.ConfigFileComplexType getModuleParameterFile(int) 

    /**
     * Method getModuleParameterFile
     */
    public nl.ixvodex.fews.castor.ConfigFileComplexType[] getModuleParameterFile(
    ) {
        //-- copy array
        final nl.ixvodex.fews.castor.ConfigFileComplexType[] mArray
                = new nl.ixvodex.fews.castor.ConfigFileComplexType
                        [_moduleParameterFileList.size()];
        // Builds a new array sized to the current count and copies references into it. The
        // ConfigFileComplexType objects themselves are shared with the list.
        for (int index = 0; index < mArray.length; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ConfigFileComplexType) _moduleParameterFileList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.ConfigFileComplexType[] getModuleParameterFile() 

    /**
     * Method getModuleParameterFileCount
     */
    public int getModuleParameterFileCount(
    ) {
        return _moduleParameterFileList.size();
    } //-- int getModuleParameterFileCount() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        // Reports validity without throwing. Only ValidationException is mapped to false.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor resolves the mapping from the runtime class of this object.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeModuleParameterFile
     * 
     * 
     * 
     * @param vModuleParameterFile
     */
    public boolean removeModuleParameterFile(
            final nl.ixvodex.fews.castor.ConfigFileComplexType vModuleParameterFile) {
        // Matches by equals, removes only the first occurrence and returns whether anything was
        // removed.
        boolean removed = _moduleParameterFileList.remove(vModuleParameterFile);
        return removed;
    } //-- boolean removeModuleParameterFile(nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method setModuleParameterFile
     * 
     * 
     * 
     * @param index
     * @param vModuleParameterFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setModuleParameterFile(
            final int index, final nl.ixvodex.fews.castor.ConfigFileComplexType vModuleParameterFile)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _moduleParameterFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites one slot without changing the list size.
        _moduleParameterFileList.set(index, vModuleParameterFile);
    } //-- void setModuleParameterFile(int, nl.ixvodex.fews.castor.ConfigFileComplexType) 

    /**
     * Method setModuleParameterFile
     * 
     * 
     * 
     * @param moduleParameterFileArray
     */
    public void setModuleParameterFile(
            final nl.ixvodex.fews.castor.ConfigFileComplexType[] moduleParameterFileArray) {
        //-- copy array
        _moduleParameterFileList.clear();
        // Replaces the whole content. The list is cleared before the loop, so a null array throws
        // NullPointerException after the old files are already gone.
        for (int i = 0; i < moduleParameterFileArray.length; i++) {
            _moduleParameterFileList.add(moduleParameterFileArray[i]);
        }
    } //-- void setModuleParameterFile(nl.ixvodex.fews.castor.ConfigFileComplexType[]) 

    /**
     * Method unmarshalModuleParameterFilesComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ModuleParameterFilesComplexType unmarshalModuleParameterFilesComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The target class is passed explicitly, so the returned object has that class and the
        // cast holds.
        return (nl.ixvodex.fews.castor.ModuleParameterFilesComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ModuleParameterFilesComplexType.class, reader);
    } //-- ModuleParameterFilesComplexType unmarshalModuleParameterFilesComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Each call uses a new Validator against this class's descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
