package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterActivityComplexTypeChoice.
 */
public class CommonAdapterActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesChoice _timeSeries;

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
    public nl.ixvodex.fews.castor.TimeSeriesChoice getTimeSeries(
    ) {
        return this._timeSeries;
    }

}
