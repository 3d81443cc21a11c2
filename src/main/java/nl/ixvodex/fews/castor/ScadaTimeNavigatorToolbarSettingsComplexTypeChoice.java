package nl.ixvodex.fews.castor;

/**
 * Class ScadaTimeNavigatorToolbarSettingsComplexTypeChoice.
 */
public class ScadaTimeNavigatorToolbarSettingsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _timeNavigatorRelativePeriod;

    private nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType _timeNavigatorRelativePeriodVariables;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScadaTimeNavigatorToolbarSettingsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ScadaTimeNavigatorToolbarSettingsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeNavigatorRelativePeriod'.
     * 
     * @return the value of field 'TimeNavigatorRelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getTimeNavigatorRelativePeriod(
    ) {
        return this._timeNavigatorRelativePeriod;
    }

    /**
     * Returns the value of field 'timeNavigatorRelativePeriodVariables'.
     * 
     * @return the value of field 'TimeNavigatorRelativePeriodVariables'.
     */
    public nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType getTimeNavigatorRelativePeriodVariables(
    ) {
        return this._timeNavigatorRelativePeriodVariables;
    }

    /**
     * Sets the value of field 'timeNavigatorRelativePeriod'.
     * 
     * @param timeNavigatorRelativePeriod the value of field 'timeNavigatorRelativePeriod'.
     */
    public void setTimeNavigatorRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType timeNavigatorRelativePeriod) {
        this._timeNavigatorRelativePeriod = timeNavigatorRelativePeriod;
    }

    /**
     * Sets the value of field 'timeNavigatorRelativePeriodVariables'.
     * 
     * @param timeNavigatorRelativePeriodVariables the value of field 'timeNavigatorRelativePeriodVariables'.
     */
    public void setTimeNavigatorRelativePeriodVariables(
            final nl.ixvodex.fews.castor.TimeNavigatorRelativePeriodVariablesType timeNavigatorRelativePeriodVariables) {
        this._timeNavigatorRelativePeriodVariables = timeNavigatorRelativePeriodVariables;
    }

}
