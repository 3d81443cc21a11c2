/*
 * Holds two object references, a relative whole period and a season, both null until set. Absence
 * is shown by null alone, with no presence flags. The setters store the reference given and leave
 * the other field untouched, so this class itself lets both be set at once.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChartFormatComplexTypeChoice2.
 * 
 * Bound through ChartFormatComplexTypeChoice2Descriptor; fields and XML names follow the descriptor.
 */
public class ChartFormatComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _relativeWholePeriod.
     */
    private RelativePeriodComplexType _relativeWholePeriod;

    /**
     * Field _season.
     */
    private SeasonConditionComplexType _season;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartFormatComplexTypeChoice2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public RelativePeriodComplexType getRelativeWholePeriod() {
        return this._relativeWholePeriod;
    }

    public SeasonConditionComplexType getSeason() {
        return this._season;
    }

    /**
     * Setting one field does not clear the other; null removes it.
     */
    public void setRelativeWholePeriod(final RelativePeriodComplexType relativeWholePeriod) {
        this._relativeWholePeriod = relativeWholePeriod;
    }

    public void setSeason(final SeasonConditionComplexType season) {
        this._season = season;
    }

}
