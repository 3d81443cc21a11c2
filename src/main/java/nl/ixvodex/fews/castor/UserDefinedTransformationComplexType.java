package nl.ixvodex.fews.castor;

/**
 * Class UserDefinedTransformationComplexType.
 */
public class UserDefinedTransformationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.Input> _inputList;

    private nl.ixvodex.fews.castor.PropertiesComplexType _options;

    private java.util.List<nl.ixvodex.fews.castor.Output> _outputList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserDefinedTransformationComplexType() {
        super();
        this._inputList = new java.util.ArrayList<nl.ixvodex.fews.castor.Input>();
        this._outputList = new java.util.ArrayList<nl.ixvodex.fews.castor.Output>();
    } //-- nl.ixvodex.fews.castor.UserDefinedTransformationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInput.
     * 
     * @param vInput
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInput(
            final nl.ixvodex.fews.castor.Input vInput)
    throws java.lang.IndexOutOfBoundsException {
        this._inputList.add(vInput);
    }

    /**
     * Method addOutput.
     * 
     * @param vOutput
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addOutput(
            final nl.ixvodex.fews.castor.Output vOutput)
    throws java.lang.IndexOutOfBoundsException {
        this._outputList.add(vOutput);
    }

    /**
     * Method getInput.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.Input at the given index
     */
    public nl.ixvodex.fews.castor.Input getInput(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._inputList.size()) {
            throw new IndexOutOfBoundsException("getInput: Index value '" + index + "' not in range [0.." + (this._inputList.size() - 1) + "]");
        }

        return this._inputList.get(index);
    }

    /**
     * Method getInput.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.Input[] getInput(
    ) {
        nl.ixvodex.fews.castor.Input[] array = new nl.ixvodex.fews.castor.Input[0];
        return this._inputList.toArray(array);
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
     * @return the value of the nl.ixvodex.fews.castor.Output at the given index
     */
    public nl.ixvodex.fews.castor.Output getOutput(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._outputList.size()) {
            throw new IndexOutOfBoundsException("getOutput: Index value '" + index + "' not in range [0.." + (this._outputList.size() - 1) + "]");
        }

        return this._outputList.get(index);
    }

    /**
     * Method getOutput.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.Output[] getOutput(
    ) {
        nl.ixvodex.fews.castor.Output[] array = new nl.ixvodex.fews.castor.Output[0];
        return this._outputList.toArray(array);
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
     * Sets the value of field 'options'.
     * 
     * @param options the value of field 'options'.
     */
    public void setOptions(
            final nl.ixvodex.fews.castor.PropertiesComplexType options) {
        this._options = options;
    }

}
