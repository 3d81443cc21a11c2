package nl.ixvodex.fews.castor;

/**
 * Class SliceHorizontalVelocityComplexType.
 */
public class SliceHorizontalVelocityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _invertedYDirection;

    /**
     * keeps track of state for field: _invertedYDirection
     */
    private boolean _has_invertedYDirection;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _outputTimeSeriesSet;

    private boolean _staggeredGrid;

    /**
     * keeps track of state for field: _staggeredGrid
     */
    private boolean _has_staggeredGrid;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _uVelocityFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _vVelocityFieldTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceHorizontalVelocityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceHorizontalVelocityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteInvertedYDirection(
    ) {
        this._has_invertedYDirection= false;
    }

    /**
     */
    public void deleteStaggeredGrid(
    ) {
        this._has_staggeredGrid= false;
    }

    /**
     * Returns the value of field 'invertedYDirection'.
     * 
     * @return the value of field 'InvertedYDirection'.
     */
    public boolean getInvertedYDirection(
    ) {
        return this._invertedYDirection;
    }

    /**
     * Returns the value of field 'outputTimeSeriesSet'.
     * 
     * @return the value of field 'OutputTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getOutputTimeSeriesSet(
    ) {
        return this._outputTimeSeriesSet;
    }

    /**
     * Returns the value of field 'staggeredGrid'.
     * 
     * @return the value of field 'StaggeredGrid'.
     */
    public boolean getStaggeredGrid(
    ) {
        return this._staggeredGrid;
    }

    /**
     * Returns the value of field 'uVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'UVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUVelocityFieldTimeSeriesSet(
    ) {
        return this._uVelocityFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'vVelocityFieldTimeSeriesSet'.
     * 
     * @return the value of field 'VVelocityFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getVVelocityFieldTimeSeriesSet(
    ) {
        return this._vVelocityFieldTimeSeriesSet;
    }

    /**
     * Method hasInvertedYDirection.
     * 
     * @return true if at least one InvertedYDirection has been added
     */
    public boolean hasInvertedYDirection(
    ) {
        return this._has_invertedYDirection;
    }

    /**
     * Method hasStaggeredGrid.
     * 
     * @return true if at least one StaggeredGrid has been added
     */
    public boolean hasStaggeredGrid(
    ) {
        return this._has_staggeredGrid;
    }

    /**
     * Sets the value of field 'invertedYDirection'.
     * 
     * @param invertedYDirection the value of field 'invertedYDirection'.
     */
    public void setInvertedYDirection(
            final boolean invertedYDirection) {
        this._invertedYDirection = invertedYDirection;
        this._has_invertedYDirection = true;
    }

    /**
     * Sets the value of field 'outputTimeSeriesSet'.
     * 
     * @param outputTimeSeriesSet the value of field 'outputTimeSeriesSet'.
     */
    public void setOutputTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType outputTimeSeriesSet) {
        this._outputTimeSeriesSet = outputTimeSeriesSet;
    }

    /**
     * Sets the value of field 'staggeredGrid'.
     * 
     * @param staggeredGrid the value of field 'staggeredGrid'.
     */
    public void setStaggeredGrid(
            final boolean staggeredGrid) {
        this._staggeredGrid = staggeredGrid;
        this._has_staggeredGrid = true;
    }

    /**
     * Sets the value of field 'uVelocityFieldTimeSeriesSet'.
     * 
     * @param uVelocityFieldTimeSeriesSet the value of field 'uVelocityFieldTimeSeriesSet'.
     */
    public void setUVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType uVelocityFieldTimeSeriesSet) {
        this._uVelocityFieldTimeSeriesSet = uVelocityFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'vVelocityFieldTimeSeriesSet'.
     * 
     * @param vVelocityFieldTimeSeriesSet the value of field 'vVelocityFieldTimeSeriesSet'.
     */
    public void setVVelocityFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vVelocityFieldTimeSeriesSet) {
        this._vVelocityFieldTimeSeriesSet = vVelocityFieldTimeSeriesSet;
    }

}
