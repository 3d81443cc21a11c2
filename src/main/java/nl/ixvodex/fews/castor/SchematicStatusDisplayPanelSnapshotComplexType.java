package nl.ixvodex.fews.castor;

/**
 * Class SchematicStatusDisplayPanelSnapshotComplexType.
 */
public class SchematicStatusDisplayPanelSnapshotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileName;

    private nl.ixvodex.fews.castor.PrefixComplexType _fileNamePrefix;

    private nl.ixvodex.fews.castor.PrefixComplexType _fileNameSuffix;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _relativeTime;


      //----------------/
     //- Constructors -/
    //----------------/

    public SchematicStatusDisplayPanelSnapshotComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SchematicStatusDisplayPanelSnapshotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'fileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Returns the value of field 'fileNamePrefix'.
     * 
     * @return the value of field 'FileNamePrefix'.
     */
    public nl.ixvodex.fews.castor.PrefixComplexType getFileNamePrefix(
    ) {
        return this._fileNamePrefix;
    }

    /**
     * Returns the value of field 'fileNameSuffix'.
     * 
     * @return the value of field 'FileNameSuffix'.
     */
    public nl.ixvodex.fews.castor.PrefixComplexType getFileNameSuffix(
    ) {
        return this._fileNameSuffix;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'relativeTime'.
     * 
     * @return the value of field 'RelativeTime'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getRelativeTime(
    ) {
        return this._relativeTime;
    }

    /**
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'fileNamePrefix'.
     * 
     * @param fileNamePrefix the value of field 'fileNamePrefix'.
     */
    public void setFileNamePrefix(
            final nl.ixvodex.fews.castor.PrefixComplexType fileNamePrefix) {
        this._fileNamePrefix = fileNamePrefix;
    }

    /**
     * Sets the value of field 'fileNameSuffix'.
     * 
     * @param fileNameSuffix the value of field 'fileNameSuffix'.
     */
    public void setFileNameSuffix(
            final nl.ixvodex.fews.castor.PrefixComplexType fileNameSuffix) {
        this._fileNameSuffix = fileNameSuffix;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'relativeTime'.
     * 
     * @param relativeTime the value of field 'relativeTime'.
     */
    public void setRelativeTime(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType relativeTime) {
        this._relativeTime = relativeTime;
    }

}
