package nl.ixvodex.fews.castor;

/**
 * Class DisplayPlotComplexType.
 */
public class DisplayPlotComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _overrulingRelativeViewPeriod;

    private nl.ixvodex.fews.castor.DisplayPlotComplexTypeChoice _displayPlotComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public DisplayPlotComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DisplayPlotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'displayPlotComplexTypeChoice'.
     * 
     * @return the value of field 'DisplayPlotComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.DisplayPlotComplexTypeChoice getDisplayPlotComplexTypeChoice(
    ) {
        return this._displayPlotComplexTypeChoice;
    }

    /**
     * Returns the value of field 'overrulingRelativeViewPeriod'.
     * 
     * @return the value of field 'OverrulingRelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getOverrulingRelativeViewPeriod(
    ) {
        return this._overrulingRelativeViewPeriod;
    }

    /**
     * Sets the value of field 'displayPlotComplexTypeChoice'.
     * 
     * @param displayPlotComplexTypeChoice the value of field 'displayPlotComplexTypeChoice'.
     */
    public void setDisplayPlotComplexTypeChoice(
            final nl.ixvodex.fews.castor.DisplayPlotComplexTypeChoice displayPlotComplexTypeChoice) {
        this._displayPlotComplexTypeChoice = displayPlotComplexTypeChoice;
    }

    /**
     * Sets the value of field 'overrulingRelativeViewPeriod'.
     * 
     * @param overrulingRelativeViewPeriod the value of field 'overrulingRelativeViewPeriod'.
     */
    public void setOverrulingRelativeViewPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType overrulingRelativeViewPeriod) {
        this._overrulingRelativeViewPeriod = overrulingRelativeViewPeriod;
    }

}
