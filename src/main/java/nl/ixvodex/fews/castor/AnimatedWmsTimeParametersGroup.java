package nl.ixvodex.fews.castor;

/**
 * Class AnimatedWmsTimeParametersGroup.
 */
public class AnimatedWmsTimeParametersGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroupChoice _animatedWmsTimeParametersGroupChoice;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;

    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativeViewPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public AnimatedWmsTimeParametersGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'animatedWmsTimeParametersGroupChoice'.
     * 
     * @return the value of field 'AnimatedWmsTimeParametersGroupChoice'.
     */
    public nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroupChoice getAnimatedWmsTimeParametersGroupChoice(
    ) {
        return this._animatedWmsTimeParametersGroupChoice;
    }

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return the value of field 'RelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Sets the value of field 'animatedWmsTimeParametersGroupChoice'.
     * 
     * @param animatedWmsTimeParametersGroupChoice the value of field 'animatedWmsTimeParametersGroupChoice'.
     */
    public void setAnimatedWmsTimeParametersGroupChoice(
            final nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroupChoice animatedWmsTimeParametersGroupChoice) {
        this._animatedWmsTimeParametersGroupChoice = animatedWmsTimeParametersGroupChoice;
    }

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field 'relativeViewPeriod'.
     */
    public void setRelativeViewPeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}
