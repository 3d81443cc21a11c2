package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoiceSequence.
 */
public class TimeSeriesImportGeneralComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _binDir;

    private java.lang.String _moduleDataSetName;

    private java.lang.String _parserClassName;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'binDir'.
     * 
     * @return the value of field 'BinDir'.
     */
    public java.lang.String getBinDir(
    ) {
        return this._binDir;
    }

    /**
     * Returns the value of field 'moduleDataSetName'.
     * 
     * @return the value of field 'ModuleDataSetName'.
     */
    public java.lang.String getModuleDataSetName(
    ) {
        return this._moduleDataSetName;
    }

    /**
     * Returns the value of field 'parserClassName'.
     * 
     * @return the value of field 'ParserClassName'.
     */
    public java.lang.String getParserClassName(
    ) {
        return this._parserClassName;
    }

    /**
     * Sets the value of field 'binDir'.
     * 
     * @param binDir the value of field 'binDir'.
     */
    public void setBinDir(
            final java.lang.String binDir) {
        this._binDir = binDir;
    }

    /**
     * Sets the value of field 'moduleDataSetName'.
     * 
     * @param moduleDataSetName the value of field 'moduleDataSetName'.
     */
    public void setModuleDataSetName(
            final java.lang.String moduleDataSetName) {
        this._moduleDataSetName = moduleDataSetName;
    }

    /**
     * Sets the value of field 'parserClassName'.
     * 
     * @param parserClassName the value of field 'parserClassName'.
     */
    public void setParserClassName(
            final java.lang.String parserClassName) {
        this._parserClassName = parserClassName;
    }

}
