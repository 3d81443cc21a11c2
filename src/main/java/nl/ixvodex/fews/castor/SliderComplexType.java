/*
 * Plain data holder for a slider setting. It keeps two TimeSeriesFilterComplexType references for
 * the current and modified series, a ClimatologyTimeSeriesSets reference and a
 * SliderComplexTypeChoice, and each has a getter and setter pair. Every setter stores the
 * reference it receives, null included, without copying or checking it. Every getter returns that
 * same reference, so changes made through a returned object show up here. The choice object's
 * descriptor declares a choice between hardLimits and a nested parameter sequence.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SliderComplexType.
 * 
 * Bound through SliderComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SliderComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _currentTimeSeries.
     */
    private TimeSeriesFilterComplexType _currentTimeSeries;

    /**
     * Field _modifiedTimeSeries.
     */
    private TimeSeriesFilterComplexType _modifiedTimeSeries;

    /**
     * Field _climatologyTimeSeriesSets.
     */
    private ClimatologyTimeSeriesSets _climatologyTimeSeriesSets;

    /**
     * Field _sliderComplexTypeChoice.
     */
    private SliderComplexTypeChoice _sliderComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public SliderComplexType() {
        // All four fields start as null, and each stays null until its setter runs.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public ClimatologyTimeSeriesSets getClimatologyTimeSeriesSets() {
        return this._climatologyTimeSeriesSets;
    }

    public TimeSeriesFilterComplexType getCurrentTimeSeries() {
        return this._currentTimeSeries;
    }

    public TimeSeriesFilterComplexType getModifiedTimeSeries() {
        return this._modifiedTimeSeries;
    }

    /**
     * Null until set, so callers must check it before asking which branch of the choice is
     * present.
     */
    public SliderComplexTypeChoice getSliderComplexTypeChoice() {
        return this._sliderComplexTypeChoice;
    }

    public void setClimatologyTimeSeriesSets(final ClimatologyTimeSeriesSets climatologyTimeSeriesSets) {
        this._climatologyTimeSeriesSets = climatologyTimeSeriesSets;
    }

    public void setCurrentTimeSeries(final TimeSeriesFilterComplexType currentTimeSeries) {
        this._currentTimeSeries = currentTimeSeries;
    }

    public void setModifiedTimeSeries(final TimeSeriesFilterComplexType modifiedTimeSeries) {
        this._modifiedTimeSeries = modifiedTimeSeries;
    }

    public void setSliderComplexTypeChoice(final SliderComplexTypeChoice sliderComplexTypeChoice) {
        this._sliderComplexTypeChoice = sliderComplexTypeChoice;
    }

}
