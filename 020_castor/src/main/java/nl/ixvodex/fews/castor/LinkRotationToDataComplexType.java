package nl.ixvodex.fews.castor;

/**
 * Class LinkRotationToDataComplexType.
 */
public class LinkRotationToDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _rotationLowerLimit;

    private float _rotationUpperLimit;

    private float _anchorPointX;

    private float _anchorPointY;

    private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;

    private float _dataLowerLimit;

    private float _dataUpperLimit;


      //----------------/
     //- Constructors -/
    //----------------/

    public LinkRotationToDataComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LinkRotationToDataComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'anchorPointX'.
     * 
     * @return the value of field 'AnchorPointX'.
     */
    public float getAnchorPointX(
    ) {
        return this._anchorPointX;
    }

    /**
     * Returns the value of field 'anchorPointY'.
     * 
     * @return the value of field 'AnchorPointY'.
     */
    public float getAnchorPointY(
    ) {
        return this._anchorPointY;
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
     * Returns the value of field 'rotationLowerLimit'.
     * 
     * @return the value of field 'RotationLowerLimit'.
     */
    public float getRotationLowerLimit(
    ) {
        return this._rotationLowerLimit;
    }

    /**
     * Returns the value of field 'rotationUpperLimit'.
     * 
     * @return the value of field 'RotationUpperLimit'.
     */
    public float getRotationUpperLimit(
    ) {
        return this._rotationUpperLimit;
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

}
