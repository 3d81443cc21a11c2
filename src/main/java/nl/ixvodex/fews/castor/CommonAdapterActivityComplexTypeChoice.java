package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterActivityComplexTypeChoice.
 */
public class CommonAdapterActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexType _timeSeries;

    private nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType _profile;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'profile'.
     * 
     * @return the value of field 'Profile'.
     */
    public nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType getProfile(
    ) {
        return this._profile;
    }

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexType getTimeSeries(
    ) {
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.CommonAdapterTimeSeriesActivityComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

    /**
     * Sets the value of field 'profile'.
     * 
     * @param profile the value of field 'profile'.
     */
    public void setProfile(
            final nl.ixvodex.fews.castor.CommonAdapterProfileActivityComplexType profile) {
        this._profile = profile;
    }

}
