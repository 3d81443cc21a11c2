/*
 * Holds four optional parts of a period condition: a nested start/end sequence, a valid-after and
 * a valid-before DateTimeComplexType, and a SeasonConditionComplexType. Each getter returns its
 * field and each setter overwrites it. The class keeps no rule that only one part is set, so any
 * mix of the four, including none, can be stored; a new instance has all four null, and a caller
 * reading it must check each part for null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PeriodConditionComplexType.
 * 
 * A period a transformation or coefficient set is valid in: a start/end sequence, a valid-after or
 * valid-before date time, or a season.
 */
public class PeriodConditionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _periodConditionComplexTypeSequence.
     */
    private nl.ixvodex.fews.castor.PeriodConditionComplexTypeSequence _periodConditionComplexTypeSequence;

    /**
     * Field _validAfterDateTime.
     */
    private nl.ixvodex.fews.castor.DateTimeComplexType _validAfterDateTime;

    /**
     * Field _validBeforeDateTime.
     */
    private nl.ixvodex.fews.castor.DateTimeComplexType _validBeforeDateTime;

    /**
     * Field _season.
     */
    private nl.ixvodex.fews.castor.SeasonConditionComplexType _season;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodConditionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.PeriodConditionComplexTypeSequence getPeriodConditionComplexTypeSequence() {
        return this._periodConditionComplexTypeSequence;
    }

    public nl.ixvodex.fews.castor.SeasonConditionComplexType getSeason() {
        return this._season;
    }

    public nl.ixvodex.fews.castor.DateTimeComplexType getValidAfterDateTime() {
        return this._validAfterDateTime;
    }

    public nl.ixvodex.fews.castor.DateTimeComplexType getValidBeforeDateTime() {
        return this._validBeforeDateTime;
    }

    /**
     * Stores the reference given, not a copy; passing null removes the sequence part.
     */
    public void setPeriodConditionComplexTypeSequence(final nl.ixvodex.fews.castor.PeriodConditionComplexTypeSequence periodConditionComplexTypeSequence) {
        this._periodConditionComplexTypeSequence = periodConditionComplexTypeSequence;
    }

    public void setSeason(final nl.ixvodex.fews.castor.SeasonConditionComplexType season) {
        this._season = season;
    }

    /**
     * Nothing here checks that the valid-after time lies before the valid-before time; the two are
     * stored independently.
     */
    public void setValidAfterDateTime(final nl.ixvodex.fews.castor.DateTimeComplexType validAfterDateTime) {
        this._validAfterDateTime = validAfterDateTime;
    }

    public void setValidBeforeDateTime(final nl.ixvodex.fews.castor.DateTimeComplexType validBeforeDateTime) {
        this._validBeforeDateTime = validBeforeDateTime;
    }

}
