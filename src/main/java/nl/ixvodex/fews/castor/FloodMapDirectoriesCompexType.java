package nl.ixvodex.fews.castor;

/**
 * Class FloodMapDirectoriesCompexType.
 */
public class FloodMapDirectoriesCompexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _rootDir;

    private java.lang.String _inputDir;

    private java.lang.String _outputDir;

    private java.lang.String _workDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodMapDirectoriesCompexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FloodMapDirectoriesCompexType()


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
     * Returns the value of field 'rootDir'.
     * 
     * @return the value of field 'RootDir'.
     */
    public java.lang.String getRootDir(
    ) {
        return this._rootDir;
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
     * Sets the value of field 'rootDir'.
     * 
     * @param rootDir the value of field 'rootDir'.
     */
    public void setRootDir(
            final java.lang.String rootDir) {
        this._rootDir = rootDir;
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
