/*
 * Groups three optional forecast-length settings: a forecast length as a time span and two
 * cardinal time steps, each behind a plain getter/setter pair. Nothing links the three values, and
 * setting one leaves the others as they were.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecastLengthGroup.
 * 
 * Bound through ForecastLengthGroupDescriptor; fields and XML names follow the descriptor.
 */
public class ForecastLengthGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _forecastLength.
     */
    private TimeSpanComplexType _forecastLength;

    /**
     * Field _cardinalTimeStepForecastLength.
     */
    private TimeStepComplexType _cardinalTimeStepForecastLength;

    /**
     * Field _initialForecastLengthCardinalTimeStep.
     */
    private TimeStepComplexType _initialForecastLengthCardinalTimeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastLengthGroup() {
        // No field is initialised, so every getter returns null until its setter has run; callers
        // must treat null as "not configured".
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public TimeStepComplexType getCardinalTimeStepForecastLength() {
        return this._cardinalTimeStepForecastLength;
    }

    public TimeSpanComplexType getForecastLength() {
        return this._forecastLength;
    }

    public TimeStepComplexType getInitialForecastLengthCardinalTimeStep() {
        return this._initialForecastLengthCardinalTimeStep;
    }

    public void setCardinalTimeStepForecastLength(final TimeStepComplexType cardinalTimeStepForecastLength) {
        this._cardinalTimeStepForecastLength = cardinalTimeStepForecastLength;
    }

    public void setForecastLength(final TimeSpanComplexType forecastLength) {
        this._forecastLength = forecastLength;
    }

    public void setInitialForecastLengthCardinalTimeStep(final TimeStepComplexType initialForecastLengthCardinalTimeStep) {
        this._initialForecastLengthCardinalTimeStep = initialForecastLengthCardinalTimeStep;
    }

}
