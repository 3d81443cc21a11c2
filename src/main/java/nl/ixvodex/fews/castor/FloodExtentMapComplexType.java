package nl.ixvodex.fews.castor;

/**
 * Class FloodExtentMapComplexType.
 */
public class FloodExtentMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputComplexType _input;

    private java.util.ArrayList _outputList;

    private nl.ixvodex.fews.castor.SpatialInterpolationComplexType _interpolationOptions;

    private nl.ixvodex.fews.castor.PcrScriptComplexType _pcrScript;


      //----------------/
     //- Constructors -/
    //----------------/

    public FloodExtentMapComplexType() {
        super();
        this._outputList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.FloodExtentMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addOutput.
     * 
     * @param vOutput
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutput(
            final nl.ixvodex.fews.castor.OutputComplexType vOutput)
    throws java.lang.IndexOutOfBoundsException {
        this._outputList.add(vOutput);
    }

    /**
     * Returns the value of field 'input'.
     * 
     * @return the value of field 'Input'.
     */
    public nl.ixvodex.fews.castor.InputComplexType getInput(
    ) {
        return this._input;
    }

    /**
     * Returns the value of field 'interpolationOptions'.
     * 
     * @return the value of field 'InterpolationOptions'.
     */
    public nl.ixvodex.fews.castor.SpatialInterpolationComplexType getInterpolationOptions(
    ) {
        return this._interpolationOptions;
    }

    /**
     * Method getOutput.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.OutputComplexType[] getOutput(
    ) {
        nl.ixvodex.fews.castor.OutputComplexType[] array = new nl.ixvodex.fews.castor.OutputComplexType[0];
        return (nl.ixvodex.fews.castor.OutputComplexType[]) this._outputList.toArray(array);
    }

    /**
     * Method getOutputCount.
     * 
     * @return the size of this collection
     */
    public int getOutputCount(
    ) {
        return this._outputList.size();
    }

    /**
     * Returns the value of field 'pcrScript'.
     * 
     * @return the value of field 'PcrScript'.
     */
    public nl.ixvodex.fews.castor.PcrScriptComplexType getPcrScript(
    ) {
        return this._pcrScript;
    }

    /**
     * Sets the value of field 'input'.
     * 
     * @param input the value of field 'input'.
     */
    public void setInput(
            final nl.ixvodex.fews.castor.InputComplexType input) {
        this._input = input;
    }

    /**
     * Sets the value of field 'interpolationOptions'.
     * 
     * @param interpolationOptions the value of field 'interpolationOptions'.
     */
    public void setInterpolationOptions(
            final nl.ixvodex.fews.castor.SpatialInterpolationComplexType interpolationOptions) {
        this._interpolationOptions = interpolationOptions;
    }

    /**
     * Sets the value of field 'pcrScript'.
     * 
     * @param pcrScript the value of field 'pcrScript'.
     */
    public void setPcrScript(
            final nl.ixvodex.fews.castor.PcrScriptComplexType pcrScript) {
        this._pcrScript = pcrScript;
    }

}
