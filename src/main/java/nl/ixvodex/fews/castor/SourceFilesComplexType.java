package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * File list Contains definition of  files to be picked up from source directories
 */
public class SourceFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

	/**
	 * zipProduct: if true, the output product is zipped
     */
    private boolean _zipProduct = false;

    // keeps track of state for field: _zipProduct
    private boolean _has_zipProduct;

    /**
     * Field _sourceFilesList
     */
    private java.util.ArrayList _sourceFilesList;

    /**
     * Field _relativePath
     */
    private java.lang.String _relativePath;

    /**
     * Field _zipFileName
     */
    private java.lang.String _zipFileName;


      //----------------/
     //- Constructors -/
    //----------------/

    public SourceFilesComplexType() {
        super();
        // The list is created here, so the count, get and enumerate methods never see null. It is
        // declared raw, and the String casts in the getters rely on only Strings being added.
        this._sourceFilesList = new ArrayList<String>();
    } //-- nl.ixvodex.fews.castor.SourceFilesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSourceFiles
     * 
     * 
     * 
     * @param vSourceFiles
     */
    public void addSourceFiles(final java.lang.String vSourceFiles)
        throws java.lang.IndexOutOfBoundsException
    {
        // Duplicates and null are accepted here; length and pattern rules are only checked by
        // validate().
        this._sourceFilesList.add(vSourceFiles);
    } //-- void addSourceFiles(java.lang.String) 

    /**
     * Method addSourceFiles
     * 
     * 
     * 
     * @param index
     * @param vSourceFiles
     */
    public void addSourceFiles(final int index, final java.lang.String vSourceFiles)
        throws java.lang.IndexOutOfBoundsException
    {
        // The index may range from 0 to size inclusive, where size appends; ArrayList throws
        // IndexOutOfBoundsException outside that.
        this._sourceFilesList.add(index, vSourceFiles);
    } //-- void addSourceFiles(int, java.lang.String) 

    /**
     * Method clearSourceFiles
     */
    public void clearSourceFiles(
    ) {
        this._sourceFilesList.clear();
    } //-- void clearSourceFiles() 

    /**
     * Method deleteZipProduct
     */
    public void deleteZipProduct(
    ) {
        // Only the presence flag is cleared. _zipProduct keeps its last value, so getZipProduct
        // still returns it while hasZipProduct is false.
        this._has_zipProduct= false;
    } //-- void deleteZipProduct() 

    /**
     * Method enumerateSourceFiles
     */
    public java.util.Enumeration enumerateSourceFiles(
    ) {
        // Wraps a live iterator over the list, so changing the list while enumerating makes the
        // next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._sourceFilesList.iterator());
    } //-- java.util.Enumeration enumerateSourceFiles() 

    /**
     * Returns the value of field 'relativePath'.
     * 
     * @return the value of field 'RelativePath'.
     */
    public java.lang.String getRelativePath(
    ) {
        return this._relativePath;
    } //-- java.lang.String getRelativePath() 

    /**
     * Method getSourceFiles
     * 
     * 
     * 
     * @param index
     */
    public java.lang.String getSourceFiles(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._sourceFilesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (java.lang.String) _sourceFilesList.get(index);
    } //-- java.lang.String getSourceFiles(int) 

    /**
     * Method getSourceFiles
     */
    public String[] getSourceFiles(
    ) {
        // Returns a new array, so changing it leaves the list alone. An empty list gives a
        // zero-length array, never null.
        final int size = this._sourceFilesList.size();
        final String[] mArray = new String[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (java.lang.String) this._sourceFilesList.get(index);
        }
        return mArray;
    } //-- java.lang.String[] getSourceFiles() 

    /**
     * Method getSourceFilesCount
     */
    public int getSourceFilesCount(
    ) {
        return this._sourceFilesList.size();
    } //-- int getSourceFilesCount() 

    /**
     * Returns the value of field 'zipFileName'.
     * 
     * @return the value of field 'ZipFileName'.
     */
    public java.lang.String getZipFileName(
    ) {
        return this._zipFileName;
    } //-- java.lang.String getZipFileName() 

    /**
     * Returns the value of field 'zipProduct'. The field
     * 'zipProduct' has the following description: if true, the
     * output product is zipped
     * 
     * @return the value of field 'ZipProduct'.
     */
    public boolean getZipProduct(
    ) {
        // Returns false both when never set and when set to false; hasZipProduct tells the two
        // apart.
        return this._zipProduct;
    } //-- boolean getZipProduct() 

    /**
     * Method hasZipProduct
     */
    public boolean hasZipProduct(
    ) {
        return this._has_zipProduct;
    } //-- boolean hasZipProduct() 

    /**
     * Method isValid
     */
    public boolean isValid(
    ) {
        // The ValidationException and its message are dropped here; call validate() directly to
        // see why the content failed.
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
        // SourceFilesComplexTypeDescriptor.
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
     * Method removeSourceFiles
     * 
     * 
     * 
     * @param vSourceFiles
     */
    public boolean removeSourceFiles(final java.lang.String vSourceFiles)
    {
        // Removes only the first entry equal to vSourceFiles and returns false when there is none.
        boolean removed = _sourceFilesList.remove(vSourceFiles);
        return removed;
    } //-- boolean removeSourceFiles(java.lang.String) 

    /**
     * Sets the value of field 'relativePath'.
     * 
     * @param relativePath the value of field 'relativePath'.
     */
    public void setRelativePath(final java.lang.String relativePath)
    {
        this._relativePath = relativePath;
    } //-- void setRelativePath(java.lang.String) 

    /**
     * Method setSourceFiles
     * 
     * 
     * 
     * @param index
     * @param vSourceFiles
     */
    public void setSourceFiles(final int index, final java.lang.String vSourceFiles)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > this._sourceFilesList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry at index; it never inserts one.
        this._sourceFilesList.set(index, vSourceFiles);
    } //-- void setSourceFiles(int, java.lang.String) 

    /**
     * Method setSourceFiles
     * 
     * 
     * 
     * @param sourceFilesArray
     */
    public void setSourceFiles(final java.lang.String[] sourceFilesArray)
    {
        //-- copy array
    	_sourceFilesList.clear();

        // A null array throws NullPointerException after the clear, which leaves the list empty.
        for (int i = 0; i < sourceFilesArray.length; i++) {
        	_sourceFilesList.add(sourceFilesArray[i]);
        }
    } //-- void setSourceFiles(java.lang.String[]) 

    /**
     * Sets the value of field 'zipFileName'.
     * 
     * @param zipFileName the value of field 'zipFileName'.
     */
    public void setZipFileName(final java.lang.String zipFileName)
    {
        this._zipFileName = zipFileName;
    } //-- void setZipFileName(java.lang.String) 

    /**
     * Sets the value of field 'zipProduct'. The field 'zipProduct'
     * has the following description: if true, the output product
     * is zipped
     * 
     * @param zipProduct the value of field 'zipProduct'.
     */
    public void setZipProduct(final boolean zipProduct)
    {
        this._zipProduct = zipProduct;
        // The presence flag is set even for false, so an explicit false is kept apart from never
        // set.
        this._has_zipProduct = true;
    } //-- void setZipProduct(boolean) 

    /**
     * Method unmarshalSourceFilesComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.SourceFilesComplexType unmarshalSourceFilesComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Throws MarshalException for unreadable XML and ValidationException when the content
        // breaks the descriptor rules.
        return (nl.ixvodex.fews.castor.SourceFilesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SourceFilesComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.SourceFilesComplexType unmarshalSourceFilesComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate(
    )
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call; it applies the field rules from
        // SourceFilesComplexTypeDescriptor.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
