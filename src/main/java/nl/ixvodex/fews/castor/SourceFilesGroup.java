package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SourceFilesGroup.
 */
public class SourceFilesGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _sourcesList
     */
    private java.util.ArrayList _sourcesList;

    /**
     * Field _sourceFileList
     */
    private java.util.ArrayList _sourceFileList;

    /**
     * moveFile: if true, the source files are deleted after
     * creating the output product.
     */
    private boolean _moveFile = false;

    // keeps track of state for field: _moveFile
    private boolean _has_moveFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public SourceFilesGroup() {
        super();
        // Both lists are created here and never reassigned, so the getters and counts never see
        // null.
        this._sourcesList = new ArrayList();
        // The raw list is expected to hold only Strings; the casts in getSourceFile throw
        // ClassCastException on anything else.
        this._sourceFileList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.SourceFilesGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSourceFile
     * 
     * 
     * 
     * @param vSourceFile
     */
    public void addSourceFile(final java.lang.String vSourceFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // Duplicates and null are accepted; length and pattern rules are only checked by
        // validate().
        this._sourceFileList.add(vSourceFile);
    } //-- void addSourceFile(java.lang.String) 

    /**
     * Method addSourceFile
     * 
     * 
     * 
     * @param index
     * @param vSourceFile
     */
    public void addSourceFile(final int index, final java.lang.String vSourceFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may range from 0 to size inclusive, where size appends; ArrayList throws
        // outside that range.
        this._sourceFileList.add(index, vSourceFile);
    } //-- void addSourceFile(int, java.lang.String) 

    /**
     * Method addSources
     * 
     * 
     * 
     * @param vSources
     */
    public void addSources(final nl.ixvodex.fews.castor.SourceFilesComplexType vSources)
        throws java.lang.IndexOutOfBoundsException
    {
        // Stores the reference itself, so later changes to vSources show up in this group.
        this._sourcesList.add(vSources);
    } //-- void addSources(nl.ixvodex.fews.castor.SourceFilesComplexType) 

    /**
     * Method addSources
     * 
     * 
     * 
     * @param index
     * @param vSources
     */
    public void addSources(final int index, final nl.ixvodex.fews.castor.SourceFilesComplexType vSources)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may range from 0 to size inclusive; the reference is stored uncopied.
        this._sourcesList.add(index, vSources);
    } //-- void addSources(int, nl.ixvodex.fews.castor.SourceFilesComplexType) 

    /**
     * Method clearSourceFile
     */
    public void clearSourceFile(
    ) {
        this._sourceFileList.clear();
    } //-- void clearSourceFile() 

    /**
     * Method clearSources
     */
    public void clearSources(
    ) {
        this._sourcesList.clear();
    } //-- void clearSources() 

    /**
     * Method deleteMoveFile
     */
    public void deleteMoveFile(
    ) {
        // Only the presence flag is cleared; _moveFile keeps its last value.
        this._has_moveFile= false;
    } //-- void deleteMoveFile() 

    /**
     * Method enumerateSourceFile
     */
    public java.util.Enumeration enumerateSourceFile(
    ) {
        // Wraps a live iterator, so changing the list while enumerating throws
        // ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(this._sourceFileList.iterator());
    } //-- java.util.Enumeration enumerateSourceFile() 

    /**
     * Method enumerateSources
     */
    public java.util.Enumeration enumerateSources(
    ) {
        // Same live-iterator rule as enumerateSourceFile.
        return new org.exolab.castor.util.IteratorEnumeration(this._sourcesList.iterator());
    } //-- java.util.Enumeration enumerateSources() 

    /**
     * Returns the value of field 'moveFile'. The field 'moveFile'
     * has the following description: if true, the source files are
     * deleted after creating the output product.
     * 
     * @return the value of field 'MoveFile'.
     */
    public boolean getMoveFile(
    ) {
        // Returns false both when never set and when set to false; hasMoveFile tells them apart.
        return this._moveFile;
    } //-- boolean getMoveFile() 

    /**
     * Method getSourceFile
     * 
     * 
     * 
     * @param index
     */
    public java.lang.String getSourceFile(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._sourceFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _sourceFileList.get(index);
    } //-- java.lang.String getSourceFile(int) 

    /**
     * Method getSourceFile
     */
    public String[] getSourceFile(
    ) {
        // Returns a new array; an empty list gives a zero-length array.
        final int size = this._sourceFileList.size();
        final String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._sourceFileList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getSourceFile() 

    /**
     * Method getSourceFileCount
     */
    public int getSourceFileCount(
    ) {
        return this._sourceFileList.size();
    } //-- int getSourceFileCount() 

    /**
     * Method getSources
     * 
     * 
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.SourceFilesComplexType getSources(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._sourcesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Returns the stored instance, so changes to it change this group's content.
        return (nl.ixvodex.fews.castor.SourceFilesComplexType) _sourcesList.get(index);
    } //-- nl.ixvodex.fews.castor.SourceFilesComplexType getSources(int) 

    /**
     * Method getSources
     */
    public nl.ixvodex.fews.castor.SourceFilesComplexType[] getSources(
    ) {
        // A new array is returned, but its elements are the same SourceFilesComplexType instances
        // held by the list.
        final int size = this._sourcesList.size();
        final nl.ixvodex.fews.castor.SourceFilesComplexType[] mArray = new nl.ixvodex.fews.castor.SourceFilesComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.SourceFilesComplexType) this._sourcesList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.SourceFilesComplexType[] getSources() 

    /**
     * Method getSourcesCount
     */
    public int getSourcesCount(
    ) {
        return this._sourcesList.size();
    } //-- int getSourcesCount() 

    /**
     * Method hasMoveFile
     */
    public boolean hasMoveFile(
    ) {
        return this._has_moveFile;
    } //-- boolean hasMoveFile() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        // The ValidationException is dropped; call validate() to see the reason.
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
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // May throw ValidationException when the content breaks the rules in
        // SourceFilesGroupDescriptor.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeSourceFile
     * 
     * 
     * 
     * @param vSourceFile
     */
    public boolean removeSourceFile(final java.lang.String vSourceFile)
    {
        boolean removed = _sourceFileList.remove(vSourceFile);
        return removed;
    } //-- boolean removeSourceFile(java.lang.String) 

    /**
     * Method removeSources
     * 
     * 
     * 
     * @param vSources
     */
    public boolean removeSources(final nl.ixvodex.fews.castor.SourceFilesComplexType vSources)
    {
        // SourceFilesComplexType defines no equals, so only the very same instance is matched and
        // removed.
        boolean removed = _sourcesList.remove(vSources);
        return removed;
    } //-- boolean removeSources(nl.ixvodex.fews.castor.SourceFilesComplexType) 

    /**
     * Sets the value of field 'moveFile'. The field 'moveFile' has
     * the following description: if true, the source files are
     * deleted after creating the output product.
     * 
     * @param moveFile the value of field 'moveFile'.
     */
    public void setMoveFile(final boolean moveFile)
    {
        this._moveFile = moveFile;
        // The flag is set even for false, so an explicit false is kept apart from never set.
        this._has_moveFile = true;
    } //-- void setMoveFile(boolean) 

    /**
     * Method setSourceFile
     * 
     * 
     * 
     * @param index
     * @param vSourceFile
     */
    public void setSourceFile(final int index, final java.lang.String vSourceFile)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._sourceFileList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at index; it never inserts one.
        this._sourceFileList.set(index, vSourceFile);
    } //-- void setSourceFile(int, java.lang.String) 

    /**
     * Method setSourceFile
     * 
     * 
     * 
     * @param sourceFileArray
     */
    public void setSourceFile(final java.lang.String[] sourceFileArray)
    {
        //-- copy array
    	_sourceFileList.clear();

        // A null array throws NullPointerException after the clear, which leaves the list empty.
        for (int i = 0; i < sourceFileArray.length; i++) {
        	_sourceFileList.add(sourceFileArray[i]);
        }
    } //-- void setSourceFile(java.lang.String[]) 

    /**
     * Method setSources
     * 
     * 
     * 
     * @param index
     * @param vSources
     */
    public void setSources(final int index, final nl.ixvodex.fews.castor.SourceFilesComplexType vSources)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._sourcesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        this._sourcesList.set(index, vSources);
    } //-- void setSources(int, nl.ixvodex.fews.castor.SourceFilesComplexType) 

    /**
     * Method setSources
     * 
     * 
     * 
     * @param sourcesArray
     */
    public void setSources(final nl.ixvodex.fews.castor.SourceFilesComplexType[] sourcesArray)
    {
        //-- copy array
    	_sourcesList.clear();

        // Null elements in the array are copied in as null entries. A null array throws after the
        // list is already cleared.
        for (int i = 0; i < sourcesArray.length; i++) {
        	_sourcesList.add(sourcesArray[i]);
        }
    } //-- void setSources(nl.ixvodex.fews.castor.SourceFilesComplexType[]) 

    /**
     * Method unmarshalSourceFilesGroup
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.SourceFilesGroup unmarshalSourceFilesGroup(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Throws MarshalException for unreadable XML and ValidationException for rule violations.
        return (nl.ixvodex.fews.castor.SourceFilesGroup) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SourceFilesGroup.class, reader);
    } //-- nl.ixvodex.fews.castor.SourceFilesGroup unmarshalSourceFilesGroup(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call; it applies the field rules from
        // SourceFilesGroupDescriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
