package nl.ixvodex.fews.castor;

/**
 * Class PCRasterLongTermAverageInputFileComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class PCRasterLongTermAverageInputFileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inputFile.
     */
    private java.lang.String _inputFile;

    /**
     * Field _outputFile.
     */
    private java.lang.String _outputFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public PCRasterLongTermAverageInputFileComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getInputFile() {
        return this._inputFile;
    }

    public java.lang.String getOutputFile() {
        return this._outputFile;
    }

    public void setInputFile(final java.lang.String inputFile) {
        this._inputFile = inputFile;
    }

    public void setOutputFile(final java.lang.String outputFile) {
        this._outputFile = outputFile;
    }

}
