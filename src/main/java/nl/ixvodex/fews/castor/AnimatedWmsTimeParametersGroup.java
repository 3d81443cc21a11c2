package nl.ixvodex.fews.castor;

/**
 * Class AnimatedWmsTimeParametersGroup.
 */
public class AnimatedWmsTimeParametersGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AnimatedWmsTimeParametersGroupChoice _animatedWmsTimeParametersGroupChoice;

    private nl.ixvodex.fews.castor.pi.TimeStepComplexType _timeStep;

    private java.lang.String _relativeViewPeriod;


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
    public java.lang.String getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.pi.TimeStepComplexType getTimeStep(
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
            final java.lang.String relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.pi.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}
