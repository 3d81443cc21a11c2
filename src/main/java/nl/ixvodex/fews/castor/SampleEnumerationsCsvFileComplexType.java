package nl.ixvodex.fews.castor;

/**
 * Class SampleEnumerationsCsvFileComplexType.
 */
public class SampleEnumerationsCsvFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _charset;

    private java.util.List<java.lang.Object> _fileList;

    private nl.ixvodex.fews.castor.SampleEnumerationsResourceSequence _sampleEnumerationsResourceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleEnumerationsCsvFileComplexType() {
        super();
        this._fileList = new java.util.ArrayList<java.lang.Object>();
    } //-- nl.ixvodex.fews.castor.SampleEnumerationsCsvFileComplexType()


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
     * Returns the value of field 'sampleEnumerationsResourceSequence'.
     * 
     * @return the value of field 'SampleEnumerationsResourceSequence'.
     */
    public nl.ixvodex.fews.castor.SampleEnumerationsResourceSequence getSampleEnumerationsResourceSequence(
    ) {
        return this._sampleEnumerationsResourceSequence;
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
     * Sets the value of field 'sampleEnumerationsResourceSequence'.
     * 
     * @param sampleEnumerationsResourceSequence the value of field 'sampleEnumerationsResourceSequence'.
     */
    public void setSampleEnumerationsResourceSequence(
            final nl.ixvodex.fews.castor.SampleEnumerationsResourceSequence sampleEnumerationsResourceSequence) {
        this._sampleEnumerationsResourceSequence = sampleEnumerationsResourceSequence;
    }

}
