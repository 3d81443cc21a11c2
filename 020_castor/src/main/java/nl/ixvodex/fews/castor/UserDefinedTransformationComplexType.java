package nl.ixvodex.fews.castor;

/**
 * Class UserDefinedTransformationComplexType.
 */
public class UserDefinedTransformationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.InputComplexType> _inputList;

    private nl.ixvodex.fews.castor.PropertiesComplexType _options;

    private java.util.List<nl.ixvodex.fews.castor.OutputComplexType> _outputList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserDefinedTransformationComplexType() {
        super();
        this._inputList = new java.util.ArrayList<nl.ixvodex.fews.castor.InputComplexType>();
        this._outputList = new java.util.ArrayList<nl.ixvodex.fews.castor.OutputComplexType>();
    } //-- nl.ixvodex.fews.castor.UserDefinedTransformationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getInput.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.InputComplexType at the given index
     */
    public nl.ixvodex.fews.castor.InputComplexType getInput(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._inputList.size()) {
            throw new IndexOutOfBoundsException("getInput: Index value '" + index + "' not in range [0.." + (this._inputList.size() - 1) + "]");
        }

        return this._inputList.get(index);
    }

    /**
     * Method getInputCount.
     * 
     * @return the size of this collection
     */
    public int getInputCount(
    ) {
        return this._inputList.size();
    }

    /**
     * Returns the value of field 'options'.
     * 
     * @return the value of field 'Options'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getOptions(
    ) {
        return this._options;
    }

    /**
     * Method getOutput.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.OutputComplexType at the given index
     */
    public nl.ixvodex.fews.castor.OutputComplexType getOutput(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._outputList.size()) {
            throw new IndexOutOfBoundsException("getOutput: Index value '" + index + "' not in range [0.." + (this._outputList.size() - 1) + "]");
        }

        return this._outputList.get(index);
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

}
