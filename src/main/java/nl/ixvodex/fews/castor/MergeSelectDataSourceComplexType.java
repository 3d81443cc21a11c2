package nl.ixvodex.fews.castor;

/**
 * Class MergeSelectDataSourceComplexType.
 */
public class MergeSelectDataSourceComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _attributeFunctionId;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSelectDataSourceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSelectDataSourceComplexType()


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
