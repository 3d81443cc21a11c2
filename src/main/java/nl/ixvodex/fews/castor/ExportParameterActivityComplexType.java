package nl.ixvodex.fews.castor;

/**
 * Class ExportParameterActivityComplexType.
 */
public class ExportParameterActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _moduleInstanceId;

    private java.lang.String _fileName;

    private nl.ixvodex.fews.castor.TemplateLocationLoopingComplexType _templateLocationLooping;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportParameterActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportParameterActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'fileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return the value of field 'ModuleInstanceId'.
     */
    public java.lang.String getModuleInstanceId(
    ) {
        return this._moduleInstanceId;
    }

    /**
     * Returns the value of field 'templateLocationLooping'.
     * 
     * @return the value of field 'TemplateLocationLooping'.
     */
    public nl.ixvodex.fews.castor.TemplateLocationLoopingComplexType getTemplateLocationLooping(
    ) {
        return this._templateLocationLooping;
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
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'moduleInstanceId'.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'.
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    /**
     * Sets the value of field 'templateLocationLooping'.
     * 
     * @param templateLocationLooping the value of field 'templateLocationLooping'.
     */
    public void setTemplateLocationLooping(
            final nl.ixvodex.fews.castor.TemplateLocationLoopingComplexType templateLocationLooping) {
        this._templateLocationLooping = templateLocationLooping;
    }

}
