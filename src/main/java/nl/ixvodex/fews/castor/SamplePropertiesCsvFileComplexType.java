package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertiesCsvFileComplexType.
 */
public class SamplePropertiesCsvFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _charset;

    private java.util.List<java.lang.Object> _fileList;

    private nl.ixvodex.fews.castor.SamplePropertiesResourceSequence _samplePropertiesResourceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertiesCsvFileComplexType() {
        super();
        this._fileList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.SamplePropertiesCsvFileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addFile.
     * 
     * @param vFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addFile(
            final java.lang.Object vFile)
    throws java.lang.IndexOutOfBoundsException {
        this._fileList.add(vFile);
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public java.lang.String getCharset(
    ) {
        return this._charset;
    }

    /**
     * Method getFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.Object[] getFile(
    ) {
        java.lang.Object[] array = new java.lang.Object[0];
        return this._fileList.toArray(array);
    }

    /**
     * Returns the value of field 'samplePropertiesResourceSequence'.
     * 
     * @return the value of field 'SamplePropertiesResourceSequence'.
     */
    public nl.ixvodex.fews.castor.SamplePropertiesResourceSequence getSamplePropertiesResourceSequence(
    ) {
        return this._samplePropertiesResourceSequence;
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(
            final java.lang.String charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'samplePropertiesResourceSequence'.
     * 
     * @param samplePropertiesResourceSequence the value of field 'samplePropertiesResourceSequence'.
     */
    public void setSamplePropertiesResourceSequence(
            final nl.ixvodex.fews.castor.SamplePropertiesResourceSequence samplePropertiesResourceSequence) {
        this._samplePropertiesResourceSequence = samplePropertiesResourceSequence;
    }

}
