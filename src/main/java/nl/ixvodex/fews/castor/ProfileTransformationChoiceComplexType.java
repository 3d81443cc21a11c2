package nl.ixvodex.fews.castor;

/**
 * Class ProfileTransformationChoiceComplexType.
 */
public class ProfileTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProfileTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType getTimeSeries(
    ) {
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.ProfileTimeSeriesComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
