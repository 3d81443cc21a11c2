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

    /**
     * keeps track of state for field: _dataLowerLimit
     */
    private boolean _hasDataLowerLimit;

    private float _dataUpperLimit;

    /**
     * keeps track of state for field: _dataUpperLimit
     */
    private boolean _hasDataUpperLimit;

    private float _widthLowerLimit;

    /**
     * keeps track of state for field: _widthLowerLimit
     */
    private boolean _hasWidthLowerLimit;

    private float _widthUpperLimit;

    /**
     * keeps track of state for field: _widthUpperLimit
     */
    private boolean _hasWidthUpperLimit;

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
    public void deleteWidthLowerLimit(
    ) {
        this._hasWidthLowerLimit= false;
    }

    /**
     */
    public void deleteWidthUpperLimit(
    ) {
        this._hasWidthUpperLimit= false;
    }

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
     * Method hasWidthLowerLimit.
     * 
     * @return true if at least one WidthLowerLimit has been added
     */
    public boolean hasWidthLowerLimit(
    ) {
        return this._hasWidthLowerLimit;
    }

    /**
     * Method hasWidthUpperLimit.
     * 
     * @return true if at least one WidthUpperLimit has been added
     */
    public boolean hasWidthUpperLimit(
    ) {
        return this._hasWidthUpperLimit;
    }

    /**
     * Sets the value of field 'anchorPoint'.
     * 
     * @param anchorPoint the value of field 'anchorPoint'.
     */
    public void setAnchorPoint(
            final nl.ixvodex.fews.castor.types.LinkWidthToDataAnchorPointEnumStringType anchorPoint) {
        this._anchorPoint = anchorPoint;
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
     * Sets the value of field 'variable'.
     * 
     * @param variable the value of field 'variable'.
     */
    public void setVariable(
            final nl.ixvodex.fews.castor.ScadaVariableComplexType variable) {
        this._variable = variable;
    }

    /**
     * Sets the value of field 'widthLowerLimit'.
     * 
     * @param widthLowerLimit the value of field 'widthLowerLimit'.
     */
    public void setWidthLowerLimit(
            final float widthLowerLimit) {
        this._widthLowerLimit = widthLowerLimit;
        this._hasWidthLowerLimit = true;
    }

    /**
     * Sets the value of field 'widthUpperLimit'.
     * 
     * @param widthUpperLimit the value of field 'widthUpperLimit'.
     */
    public void setWidthUpperLimit(
            final float widthUpperLimit) {
        this._widthUpperLimit = widthUpperLimit;
        this._hasWidthUpperLimit = true;
    }

}
