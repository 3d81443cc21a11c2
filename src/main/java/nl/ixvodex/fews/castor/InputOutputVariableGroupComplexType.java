package nl.ixvodex.fews.castor;

/**
 * Class InputOutputVariableGroupComplexType.
 */
public class InputOutputVariableGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _inputOutputList;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputOutputVariableGroupComplexType() {
        super();
        this._inputOutputList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InputOutputVariableGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getInputOutput.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.InputOutputVariableComplexType[] getInputOutput(
    ) {
        nl.ixvodex.fews.castor.InputOutputVariableComplexType[] array = new nl.ixvodex.fews.castor.InputOutputVariableComplexType[0];
        return (nl.ixvodex.fews.castor.InputOutputVariableComplexType[]) this._inputOutputList.toArray(array);
    }

    /**
     * Method getInputOutputCount.
     * 
     * @return the size of this collection
     */
    public int getInputOutputCount(
    ) {
        return this._inputOutputList.size();
    }

}
