package nl.ixvodex.fews.castor;

/**
 * Class MergeSelectLocationComplexType.
 */
public class MergeSelectLocationComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeFunctionId;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSelectLocationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSelectLocationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'attributeFunctionId'.
     * 
     * @return the value of field 'AttributeFunctionId'.
     */
    public java.lang.String getAttributeFunctionId(
    ) {
        return this._attributeFunctionId;
    }

    /**
     * Sets the value of field 'attributeFunctionId'.
     * 
     * @param attributeFunctionId the value of field 'attributeFunctionId'.
     */
    public void setAttributeFunctionId(
            final java.lang.String attributeFunctionId) {
        this._attributeFunctionId = attributeFunctionId;
    }

}
