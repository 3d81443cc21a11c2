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

    /**
     * Sets the value of field 'csvFile'.
     * 
     * @param csvFile the value of field 'csvFile'.
     */
    public void setCsvFile(
            final java.lang.String csvFile) {
        this._csvFile = csvFile;
    }

    /**
     * Sets the value of field 'input1Column'.
     * 
     * @param input1Column the value of field 'input1Column'.
     */
    public void setInput1Column(
            final java.lang.String input1Column) {
        this._input1Column = input1Column;
    }

    /**
     * Sets the value of field 'input1Unit'.
     * 
     * @param input1Unit the value of field 'input1Unit'.
     */
    public void setInput1Unit(
            final java.lang.String input1Unit) {
        this._input1Unit = input1Unit;
    }

    /**
     * Sets the value of field 'input2Column'.
     * 
     * @param input2Column the value of field 'input2Column'.
     */
    public void setInput2Column(
            final java.lang.String input2Column) {
        this._input2Column = input2Column;
    }

    /**
     * Sets the value of field 'input2Unit'.
     * 
     * @param input2Unit the value of field 'input2Unit'.
     */
    public void setInput2Unit(
            final java.lang.String input2Unit) {
        this._input2Unit = input2Unit;
    }

    /**
     * Sets the value of field 'input3Column'.
     * 
     * @param input3Column the value of field 'input3Column'.
     */
    public void setInput3Column(
            final java.lang.String input3Column) {
        this._input3Column = input3Column;
    }

    /**
     * Sets the value of field 'input3Unit'.
     * 
     * @param input3Unit the value of field 'input3Unit'.
     */
    public void setInput3Unit(
            final java.lang.String input3Unit) {
        this._input3Unit = input3Unit;
    }

    /**
     * Sets the value of field 'outputColumn'.
     * 
     * @param outputColumn the value of field 'outputColumn'.
     */
    public void setOutputColumn(
            final java.lang.String outputColumn) {
        this._outputColumn = outputColumn;
    }

    /**
     * Sets the value of field 'outputUnit'.
     * 
     * @param outputUnit the value of field 'outputUnit'.
     */
    public void setOutputUnit(
            final java.lang.String outputUnit) {
        this._outputUnit = outputUnit;
    }

}
