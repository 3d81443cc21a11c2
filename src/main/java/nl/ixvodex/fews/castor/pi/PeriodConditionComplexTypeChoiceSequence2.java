/*
 * Holds a yearly period as two Castor GMonthDay values, which carry no year. Both start null, and
 * nothing here orders them, so start 11-01 with end 03-31 is stored as given.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * A yearly period: the required elements startMonthDay and endMonthDay, per
 * PeriodConditionComplexTypeChoiceSequence2Descriptor.
 */
public class PeriodConditionComplexTypeChoiceSequence2 implements java.io.Serializable {

    private org.exolab.castor.types.GMonthDay _startMonthDay;
    private org.exolab.castor.types.GMonthDay _endMonthDay;

    public org.exolab.castor.types.GMonthDay getEndMonthDay() {
        return this._endMonthDay;
    }

    public org.exolab.castor.types.GMonthDay getStartMonthDay() {
        return this._startMonthDay;
    }

    public void setEndMonthDay(final org.exolab.castor.types.GMonthDay endMonthDay) {
        this._endMonthDay = endMonthDay;
    }

    public void setStartMonthDay(final org.exolab.castor.types.GMonthDay startMonthDay) {
        this._startMonthDay = startMonthDay;
    }

}
