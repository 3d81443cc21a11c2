package nl.ixvodex.fews.castor;

/**
 * Class ZipActivityComplexType.
 */
public class ZipActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _destinationZipFile;

    private java.lang.String _sourceDir;

    private java.util.List<java.lang.String> _sourcePatternList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ZipActivityComplexType() {
        super();
        this._sourcePatternList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.ZipActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSourcePattern.
     * 
     * @param vSourcePattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSourcePattern(
            final java.lang.String vSourcePattern)
    throws java.lang.IndexOutOfBoundsException {
        this._sourcePatternList.add(vSourcePattern);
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
     * Returns the value of field 'destinationZipFile'.
     * 
     * @return the value of field 'DestinationZipFile'.
     */
    public java.lang.String getDestinationZipFile(
    ) {
        return this._destinationZipFile;
    }

    /**
     * Returns the value of field 'sourceDir'.
     * 
     * @return the value of field 'SourceDir'.
     */
    public java.lang.String getSourceDir(
    ) {
        return this._sourceDir;
    }

    /**
     * Method getSourcePattern.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the java.lang.String at the given index
     */
    public java.lang.String getSourcePattern(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._sourcePatternList.size()) {
            throw new IndexOutOfBoundsException("getSourcePattern: Index value '" + index + "' not in range [0.." + (this._sourcePatternList.size() - 1) + "]");
        }

        return this._sourcePatternList.get(index);
    }

    /**
     * Method getSourcePattern.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getSourcePattern(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._sourcePatternList.toArray(array);
    }

    /**
     * Method getSourcePatternCount.
     * 
     * @return the size of this collection
     */
    public int getSourcePatternCount(
    ) {
        return this._sourcePatternList.size();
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

    /**
     * Sets the value of field 'destinationZipFile'.
     * 
     * @param destinationZipFile the value of field 'destinationZipFile'.
     */
    public void setDestinationZipFile(
            final java.lang.String destinationZipFile) {
        this._destinationZipFile = destinationZipFile;
    }

    /**
     * Sets the value of field 'sourceDir'.
     * 
     * @param sourceDir the value of field 'sourceDir'.
     */
    public void setSourceDir(
            final java.lang.String sourceDir) {
        this._sourceDir = sourceDir;
    }

}
