/*
 * Plain serializable bean holding five directory path strings: work, input, output, state and
 * long-term average input. Each has a getter that returns the stored value and a setter that
 * stores its argument unchanged. Nothing is checked, so null or empty paths are kept exactly as
 * given.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PCRasterDirectoriesCompexType.
 * 
 * Bound through PCRasterDirectoriesCompexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class PCRasterDirectoriesCompexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _workDir.
     */
    private java.lang.String _workDir;

    /**
     * Field _inputDir.
     */
    private java.lang.String _inputDir;

    /**
     * Field _outputDir.
     */
    private java.lang.String _outputDir;

    /**
     * Field _stateDir.
     */
    private java.lang.String _stateDir;

    /**
     * Field _longTermAverageInputDir.
     */
    private java.lang.String _longTermAverageInputDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public PCRasterDirectoriesCompexType() {
        // No-argument constructor; all five paths stay null until their setters are called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getInputDir() {
        // Returns null until setInputDir has been called, and otherwise the exact string last
        // passed in, with no path normalisation.
        return this._inputDir;
    }

    public java.lang.String getLongTermAverageInputDir() {
        return this._longTermAverageInputDir;
    }

    public java.lang.String getOutputDir() {
        return this._outputDir;
    }

    public java.lang.String getStateDir() {
        return this._stateDir;
    }

    public java.lang.String getWorkDir() {
        return this._workDir;
    }

    /**
     * Accepts null, which clears the input directory; a later call overwrites the earlier value.
     */
    public void setInputDir(final java.lang.String inputDir) {
        this._inputDir = inputDir;
    }

    public void setLongTermAverageInputDir(final java.lang.String longTermAverageInputDir) {
        this._longTermAverageInputDir = longTermAverageInputDir;
    }

    public void setOutputDir(final java.lang.String outputDir) {
        this._outputDir = outputDir;
    }

    public void setStateDir(final java.lang.String stateDir) {
        this._stateDir = stateDir;
    }

    public void setWorkDir(final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
