/*
 * Holds the two alternatives of a choice: a relative view period and a relative forecast period,
 * both of the same period type. Each is read and written through a plain getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetComplexTypeChoice3.
 * 
 * Bound through TimeSeriesSetComplexTypeChoice3Descriptor; fields and XML names follow the descriptor.
 */
public class TimeSeriesSetComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _relativeViewPeriod.
     */
    private TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

    /**
     * Field _relativeForecastPeriod.
     */
    private TimeSeriesSetRelativePeriodComplexType _relativeForecastPeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetComplexTypeChoice3() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public TimeSeriesSetRelativePeriodComplexType getRelativeForecastPeriod() {
        return this._relativeForecastPeriod;
    }

    public TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod() {
        return this._relativeViewPeriod;
    }

    /**
     * Stores the argument as given, null included, and leaves _relativeViewPeriod unchanged.
     */
    public void setRelativeForecastPeriod(final TimeSeriesSetRelativePeriodComplexType relativeForecastPeriod) {
        this._relativeForecastPeriod = relativeForecastPeriod;
    }

    /**
     * Stores the view period as given, and neither setter clears the other field.
     */
    public void setRelativeViewPeriod(final TimeSeriesSetRelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

}
