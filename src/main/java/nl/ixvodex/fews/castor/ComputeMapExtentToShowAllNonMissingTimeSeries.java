package nl.ixvodex.fews.castor;

/**
 * Class ComputeMapExtentToShowAllNonMissingTimeSeries.
 */
public class ComputeMapExtentToShowAllNonMissingTimeSeries implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _marginMeters;

    /**
     * keeps track of state for field: _marginMeters
     */
    private boolean _hasMarginMeters;


      //----------------/
     //- Constructors -/
    //----------------/

    public ComputeMapExtentToShowAllNonMissingTimeSeries() {
        super();
    } //-- nl.ixvodex.fews.castor.ComputeMapExtentToShowAllNonMissingTimeSeries()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMarginMeters(
    ) {
        this._hasMarginMeters= false;
    }

    /**
     * Returns the value of field 'marginMeters'.
     * 
     * @return the value of field 'MarginMeters'.
     */
    public double getMarginMeters(
    ) {
        return this._marginMeters;
    }

    /**
     * Method hasMarginMeters.
     * 
     * @return true if at least one MarginMeters has been added
     */
    public boolean hasMarginMeters(
    ) {
        return this._hasMarginMeters;
    }

    /**
     * Sets the value of field 'marginMeters'.
     * 
     * @param marginMeters the value of field 'marginMeters'.
     */
    public void setMarginMeters(
            final double marginMeters) {
        this._marginMeters = marginMeters;
        this._hasMarginMeters = true;
    }

}
