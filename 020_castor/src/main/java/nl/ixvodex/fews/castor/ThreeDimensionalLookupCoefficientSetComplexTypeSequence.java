package nl.ixvodex.fews.castor;

/**
 * Class ThreeDimensionalLookupCoefficientSetComplexTypeSequence.
 */
public class ThreeDimensionalLookupCoefficientSetComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _csvFile;

    private java.lang.String _input1Column;

    private java.lang.String _input1Unit;

    private java.lang.String _input2Column;

    private java.lang.String _input2Unit;

    private java.lang.String _input3Column;

    private java.lang.String _input3Unit;

    private java.lang.String _outputColumn;

    private java.lang.String _outputUnit;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThreeDimensionalLookupCoefficientSetComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ThreeDimensionalLookupCoefficientSetComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'csvFile'.
     * 
     * @return the value of field 'CsvFile'.
     */
    public java.lang.String getCsvFile(
    ) {
        return this._csvFile;
    }

    /**
     * Returns the value of field 'input1Column'.
     * 
     * @return the value of field 'Input1Column'.
     */
    public java.lang.String getInput1Column(
    ) {
        return this._input1Column;
    }

    /**
     * Returns the value of field 'input1Unit'.
     * 
     * @return the value of field 'Input1Unit'.
     */
    public java.lang.String getInput1Unit(
    ) {
        return this._input1Unit;
    }

    /**
     * Returns the value of field 'input2Column'.
     * 
     * @return the value of field 'Input2Column'.
     */
    public java.lang.String getInput2Column(
    ) {
        return this._input2Column;
    }

    /**
     * Returns the value of field 'input2Unit'.
     * 
     * @return the value of field 'Input2Unit'.
     */
    public java.lang.String getInput2Unit(
    ) {
        return this._input2Unit;
    }

    /**
     * Returns the value of field 'input3Column'.
     * 
     * @return the value of field 'Input3Column'.
     */
    public java.lang.String getInput3Column(
    ) {
        return this._input3Column;
    }

    /**
     * Returns the value of field 'input3Unit'.
     * 
     * @return the value of field 'Input3Unit'.
     */
    public java.lang.String getInput3Unit(
    ) {
        return this._input3Unit;
    }

    /**
     * Returns the value of field 'outputColumn'.
     * 
     * @return the value of field 'OutputColumn'.
     */
    public java.lang.String getOutputColumn(
    ) {
        return this._outputColumn;
    }

    /**
     * Returns the value of field 'outputUnit'.
     * 
     * @return the value of field 'OutputUnit'.
     */
    public java.lang.String getOutputUnit(
    ) {
        return this._outputUnit;
    }

}
