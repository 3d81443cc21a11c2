package nl.ixvodex.fews.castor;

/**
 * Class LinkRotationToDataComplexType.
 */
public class LinkRotationToDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _rotationLowerLimit;

    /**
     * keeps track of state for field: _rotationLowerLimit
     */
    private boolean _hasRotationLowerLimit;

    private float _rotationUpperLimit;

    /**
     * keeps track of state for field: _rotationUpperLimit
     */
    private boolean _hasRotationUpperLimit;

    private float _anchorPointX;

    /**
     * keeps track of state for field: _anchorPointX
     */
    private boolean _hasAnchorPointX;

    private float _anchorPointY;

    /**
     * keeps track of state for field: _anchorPointY
     */
    private boolean _hasAnchorPointY;

    private nl.ixvodex.fews.castor.ScadaVariableComplexType _variable;

    private float _dataLowerLimit;

    /**
     * keeps track of state for field: _dataLowerLimit
     */
    private boolean _hasDataLowerLimit;

    private float _dataUpperLimit;

    /**
     * keeps track of state for field: _dataUpperLimit
     */
    private boolean _hasDataUpperLimit;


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
     */
    public void deleteAnchorPointX(
    ) {
        this._hasAnchorPointX= false;
    }

    /**
     */
    public void deleteAnchorPointY(
    ) {
        this._hasAnchorPointY= false;
    }

    /**
     */
    public void deleteDataLowerLimit(
    ) {
        this._hasDataLowerLimit= false;
    }

    /**
     */
    public void deleteDataUpperLimit(
    ) {
        this._hasDataUpperLimit= false;
    }

    /**
     */
    public void deleteRotationLowerLimit(
    ) {
        this._hasRotationLowerLimit= false;
    }

    /**
     */
    public void deleteRotationUpperLimit(
    ) {
        this._hasRotationUpperLimit= false;
    }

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

    /**
     * Method hasAnchorPointX.
     * 
     * @return true if at least one AnchorPointX has been added
     */
    public boolean hasAnchorPointX(
    ) {
        return this._hasAnchorPointX;
    }

    /**
     * Method hasAnchorPointY.
     * 
     * @return true if at least one AnchorPointY has been added
     */
    public boolean hasAnchorPointY(
    ) {
        return this._hasAnchorPointY;
    }

    /**
     * Method hasDataLowerLimit.
     * 
     * @return true if at least one DataLowerLimit has been added
     */
    public boolean hasDataLowerLimit(
    ) {
        return this._hasDataLowerLimit;
    }

    /**
     * Method hasDataUpperLimit.
     * 
     * @return true if at least one DataUpperLimit has been added
     */
    public boolean hasDataUpperLimit(
    ) {
        return this._hasDataUpperLimit;
    }

    /**
     * Method hasRotationLowerLimit.
     * 
     * @return true if at least one RotationLowerLimit has been added
     */
    public boolean hasRotationLowerLimit(
    ) {
        return this._hasRotationLowerLimit;
    }

    /**
     * Method hasRotationUpperLimit.
     * 
     * @return true if at least one RotationUpperLimit has been added
     */
    public boolean hasRotationUpperLimit(
    ) {
        return this._hasRotationUpperLimit;
    }

    /**
     * Sets the value of field 'anchorPointX'.
     * 
     * @param anchorPointX the value of field 'anchorPointX'.
     */
    public void setAnchorPointX(
            final float anchorPointX) {
        this._anchorPointX = anchorPointX;
        this._hasAnchorPointX = true;
    }

    /**
     * Sets the value of field 'anchorPointY'.
     * 
     * @param anchorPointY the value of field 'anchorPointY'.
     */
    public void setAnchorPointY(
            final float anchorPointY) {
        this._anchorPointY = anchorPointY;
        this._hasAnchorPointY = true;
    }

    /**
     * Sets the value of field 'dataLowerLimit'.
     * 
     * @param dataLowerLimit the value of field 'dataLowerLimit'.
     */
    public void setDataLowerLimit(
            final float dataLowerLimit) {
        this._dataLowerLimit = dataLowerLimit;
        this._hasDataLowerLimit = true;
    }

    /**
     * Sets the value of field 'dataUpperLimit'.
     * 
     * @param dataUpperLimit the value of field 'dataUpperLimit'.
     */
    public void setDataUpperLimit(
            final float dataUpperLimit) {
        this._dataUpperLimit = dataUpperLimit;
        this._hasDataUpperLimit = true;
    }

    /**
     * Sets the value of field 'rotationLowerLimit'.
     * 
     * @param rotationLowerLimit the value of field 'rotationLowerLimit'.
     */
    public void setRotationLowerLimit(
            final float rotationLowerLimit) {
        this._rotationLowerLimit = rotationLowerLimit;
        this._hasRotationLowerLimit = true;
    }

    /**
     * Sets the value of field 'rotationUpperLimit'.
     * 
     * @param rotationUpperLimit the value of field 'rotationUpperLimit'.
     */
    public void setRotationUpperLimit(
            final float rotationUpperLimit) {
        this._rotationUpperLimit = rotationUpperLimit;
        this._hasRotationUpperLimit = true;
    }

    /**
     * Sets the value of field 'variable'.
     * 
     * @param variable the value of field 'variable'.
     */
    public void setVariable(
            final nl.ixvodex.fews.castor.ScadaVariableComplexType variable) {
        this._variable = variable;
    }

}
