package nl.ixvodex.fews.castor;

/**
 * Class LinkWidthToDataComplexType.
 */
public class LinkWidthToDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;

    private float _dataLowerLimit;

    private float _dataUpperLimit;

    private float _widthLowerLimit;

    private float _widthUpperLimit;

    private nl.ixvodex.fews.castor.types.LinkWidthToDataAnchorPointEnumStringType _anchorPoint;


      //----------------/
     //- Constructors -/
    //----------------/

    public LinkWidthToDataComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LinkWidthToDataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'anchorPoint'.
     * 
     * @return the value of field 'AnchorPoint'.
     */
    public nl.ixvodex.fews.castor.types.LinkWidthToDataAnchorPointEnumStringType getAnchorPoint(
    ) {
        return this._anchorPoint;
    }

    /**
     * Returns the value of field 'dataLowerLimit'.
     * 
     * @return the value of field 'DataLowerLimit'.
     */
    public float getDataLowerLimit(
    ) {
        return this._dataLowerLimit;
    }

    /**
     * Returns the value of field 'dataUpperLimit'.
     * 
     * @return the value of field 'DataUpperLimit'.
     */
    public float getDataUpperLimit(
    ) {
        return this._dataUpperLimit;
    }

    /**
     * Returns the value of field 'variable'.
     * 
     * @return the value of field 'Variable'.
     */
    public nl.ixvodex.fews.castor.ScadaVariableComplexType getVariable(
    ) {
        return this._variable;
    }

    /**
     * Returns the value of field 'widthLowerLimit'.
     * 
     * @return the value of field 'WidthLowerLimit'.
     */
    public float getWidthLowerLimit(
    ) {
        return this._widthLowerLimit;
    }

    /**
     * Returns the value of field 'widthUpperLimit'.
     * 
     * @return the value of field 'WidthUpperLimit'.
     */
    public float getWidthUpperLimit(
    ) {
        return this._widthUpperLimit;
    }

}
