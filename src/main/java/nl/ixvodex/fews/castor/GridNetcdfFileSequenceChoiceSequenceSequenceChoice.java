package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFileSequenceChoiceSequenceSequenceChoice.
 */
public class GridNetcdfFileSequenceChoiceSequenceSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _visibleSpatialSubdomainNumber;

    /**
     * keeps track of state for field: _visibleSpatialSubdomainNumber
     */
    private boolean _hasVisibleSpatialSubdomainNumber;

    private java.lang.String _visibleSpatialSubdomainNumberFileNamePattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFileSequenceChoiceSequenceSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteVisibleSpatialSubdomainNumber(
    ) {
        this._hasVisibleSpatialSubdomainNumber= false;
    }

    /**
     * Returns the value of field 'visibleSpatialSubdomainNumber'.
     * 
     * @return the value of field 'VisibleSpatialSubdomainNumber'.
     */
    public int getVisibleSpatialSubdomainNumber(
    ) {
        return this._visibleSpatialSubdomainNumber;
    }

    /**
     * Returns the value of field 'visibleSpatialSubdomainNumberFileNamePattern'.
     * 
     * @return the value of field 'VisibleSpatialSubdomainNumberFileNamePattern'.
     */
    public java.lang.String getVisibleSpatialSubdomainNumberFileNamePattern(
    ) {
        return this._visibleSpatialSubdomainNumberFileNamePattern;
    }

    /**
     * Method hasVisibleSpatialSubdomainNumber.
     * 
     * @return true if at least one VisibleSpatialSubdomainNumber has been added
     */
    public boolean hasVisibleSpatialSubdomainNumber(
    ) {
        return this._hasVisibleSpatialSubdomainNumber;
    }

    /**
     * Sets the value of field 'visibleSpatialSubdomainNumber'.
     * 
     * @param visibleSpatialSubdomainNumber the value of field 'visibleSpatialSubdomainNumber'.
     */
    public void setVisibleSpatialSubdomainNumber(
            final int visibleSpatialSubdomainNumber) {
        this._visibleSpatialSubdomainNumber = visibleSpatialSubdomainNumber;
        this._hasVisibleSpatialSubdomainNumber = true;
    }

    /**
     * Sets the value of field 'visibleSpatialSubdomainNumberFileNamePattern'.
     * 
     * @param visibleSpatialSubdomainNumberFileNamePattern the value of field 'visibleSpatialSubdomainNumberFileNamePattern'.
     */
    public void setVisibleSpatialSubdomainNumberFileNamePattern(
            final java.lang.String visibleSpatialSubdomainNumberFileNamePattern) {
        this._visibleSpatialSubdomainNumberFileNamePattern = visibleSpatialSubdomainNumberFileNamePattern;
    }

}
