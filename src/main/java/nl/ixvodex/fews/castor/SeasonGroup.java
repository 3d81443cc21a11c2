package nl.ixvodex.fews.castor;

/**
 * Class SeasonGroup: a season and the day in the year the forward looking period starts.
 */
public class SeasonGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SeasonConditionComplexType _season;

    private org.exolab.castor.types.GMonthDay _startForwardLookingPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public SeasonGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.SeasonGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'season'.
     * 
     * @return the value of field 'Season'.
     */
    public nl.ixvodex.fews.castor.SeasonConditionComplexType getSeason(
    ) {
        return this._season;
    }

    /**
     * Returns the value of field 'startForwardLookingPeriod'.
     * 
     * @return the value of field 'StartForwardLookingPeriod'.
     */
    public org.exolab.castor.types.GMonthDay getStartForwardLookingPeriod(
    ) {
        return this._startForwardLookingPeriod;
    }

    public void setSeason(
            final nl.ixvodex.fews.castor.SeasonConditionComplexType season) {
        this._season = season;
    }

    public void setStartForwardLookingPeriod(
            final org.exolab.castor.types.GMonthDay startForwardLookingPeriod) {
        this._startForwardLookingPeriod = startForwardLookingPeriod;
    }

}
