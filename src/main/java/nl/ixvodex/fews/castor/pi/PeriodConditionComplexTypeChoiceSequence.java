/*
 * Holds the two ends of a date period as DateTimeComplexType objects. Both start null, and the
 * setters store the given references with no check that the start comes before the end.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * A period between two dates: the required elements startDate and endDate, per
 * PeriodConditionComplexTypeChoiceSequenceDescriptor.
 */
public class PeriodConditionComplexTypeChoiceSequence implements java.io.Serializable {

    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _startDate;
    private nl.ixvodex.fews.castor.pi.DateTimeComplexType _endDate;

    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getEndDate() {
        return this._endDate;
    }

    public nl.ixvodex.fews.castor.pi.DateTimeComplexType getStartDate() {
        return this._startDate;
    }

    public void setEndDate(final nl.ixvodex.fews.castor.pi.DateTimeComplexType endDate) {
        this._endDate = endDate;
    }

    public void setStartDate(final nl.ixvodex.fews.castor.pi.DateTimeComplexType startDate) {
        this._startDate = startDate;
    }

}
