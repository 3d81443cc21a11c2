package nl.ixvodex.fews.castor;

/**
 * Class SliceHorizontalFluxComplexType.
 */
public class SliceHorizontalFluxComplexType implements java.io.Serializable {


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

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _uFluxFieldTimeSeriesSet;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _vFluxFieldTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliceHorizontalFluxComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SliceHorizontalFluxComplexType()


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
     * Returns the value of field 'uFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'UFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getUFluxFieldTimeSeriesSet(
    ) {
        return this._uFluxFieldTimeSeriesSet;
    }

    /**
     * Returns the value of field 'vFluxFieldTimeSeriesSet'.
     * 
     * @return the value of field 'VFluxFieldTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getVFluxFieldTimeSeriesSet(
    ) {
        return this._vFluxFieldTimeSeriesSet;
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
     * Sets the value of field 'uFluxFieldTimeSeriesSet'.
     * 
     * @param uFluxFieldTimeSeriesSet the value of field 'uFluxFieldTimeSeriesSet'.
     */
    public void setUFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType uFluxFieldTimeSeriesSet) {
        this._uFluxFieldTimeSeriesSet = uFluxFieldTimeSeriesSet;
    }

    /**
     * Sets the value of field 'vFluxFieldTimeSeriesSet'.
     * 
     * @param vFluxFieldTimeSeriesSet the value of field 'vFluxFieldTimeSeriesSet'.
     */
    public void setVFluxFieldTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vFluxFieldTimeSeriesSet) {
        this._vFluxFieldTimeSeriesSet = vFluxFieldTimeSeriesSet;
    }

}
