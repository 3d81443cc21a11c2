package nl.ixvodex.fews.castor;

/**
 * Class LisFloodDirectoriesCompexType.
 */
public class LisFloodDirectoriesCompexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _workDir;

    private java.lang.String _inputDir;

    private java.lang.String _outputDir;

    private java.lang.String _stateDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public LisFloodDirectoriesCompexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LisFloodDirectoriesCompexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputDir'.
     * 
     * @return the value of field 'InputDir'.
     */
    public java.lang.String getInputDir(
    ) {
        return this._inputDir;
    }

    /**
     * Returns the value of field 'outputDir'.
     * 
     * @return the value of field 'OutputDir'.
     */
    public java.lang.String getOutputDir(
    ) {
        return this._outputDir;
    }

    /**
     * Returns the value of field 'stateDir'.
     * 
     * @return the value of field 'StateDir'.
     */
    public java.lang.String getStateDir(
    ) {
        return this._stateDir;
    }

    /**
     * Returns the value of field 'workDir'.
     * 
     * @return the value of field 'WorkDir'.
     */
    public java.lang.String getWorkDir(
    ) {
        return this._workDir;
    }

    /**
     * Sets the value of field 'inputDir'.
     * 
     * @param inputDir the value of field 'inputDir'.
     */
    public void setInputDir(
            final java.lang.String inputDir) {
        this._inputDir = inputDir;
    }

    /**
     * Sets the value of field 'outputDir'.
     * 
     * @param outputDir the value of field 'outputDir'.
     */
    public void setOutputDir(
            final java.lang.String outputDir) {
        this._outputDir = outputDir;
    }

    /**
     * Sets the value of field 'stateDir'.
     * 
     * @param stateDir the value of field 'stateDir'.
     */
    public void setStateDir(
            final java.lang.String stateDir) {
        this._stateDir = stateDir;
    }

    /**
     * Sets the value of field 'workDir'.
     * 
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(
            final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
