package nl.ixvodex.fews.castor;

/**
 * Class CopyEnsembleTransformationComplexType.
 */
public class CopyEnsembleTransformationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _inputOutputElementsList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CopyEnsembleTransformationComplexType() {
        super();
        this._inputOutputElementsList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CopyEnsembleTransformationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getInputOutputElements.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.InputOutputElements[] getInputOutputElements(
    ) {
        nl.ixvodex.fews.castor.InputOutputElements[] array = new nl.ixvodex.fews.castor.InputOutputElements[0];
        return (nl.ixvodex.fews.castor.InputOutputElements[]) this._inputOutputElementsList.toArray(array);
    }

}
