package nl.ixvodex.fews.castor;

/**
 * Class ManualForecastColdStateComplexType.
 */
public class ManualForecastColdStateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSpanComplexType _startDate;


      //----------------/
     //- Constructors -/
    //----------------/

    public ManualForecastColdStateComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ManualForecastColdStateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'startDate'.
     * 
     * @return the value of field 'StartDate'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getStartDate(
    ) {
        return this._startDate;
    }

    /**
     * Sets the value of field 'startDate'.
     * 
     * @param startDate the value of field 'startDate'.
     */
    public void setStartDate(
            final nl.ixvodex.fews.castor.TimeSpanComplexType startDate) {
        this._startDate = startDate;
    }

}
