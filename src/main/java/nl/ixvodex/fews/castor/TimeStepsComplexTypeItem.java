/*
 * Plain container with four independent time-step slots, each with a getter and a setter and no
 * other logic. Setting one slot leaves the others untouched, so several can be non-null at the
 * same time.
 */
package nl.ixvodex.fews.castor;

public class TimeStepsComplexTypeItem implements java.io.Serializable {

    /**
     * All four slots start null and change only through their own setters. Nothing in this class
     * clears or compares them.
     */
    private TimeStepComplexType _timeStep;

    private WeeklyTimeStepComplexType _weeklyTimeStep;

    private MonthlyTimeStepComplexType _monthlyTimeStep;

    private YearlyTimeStepComplexType _yearlyTimeStep;


    public TimeStepsComplexTypeItem() {
        super();
    }

    public MonthlyTimeStepComplexType getMonthlyTimeStep() {
        return _monthlyTimeStep;
    }

    public TimeStepComplexType getTimeStep() {
        return _timeStep;
    }

    public WeeklyTimeStepComplexType getWeeklyTimeStep() {
        return _weeklyTimeStep;
    }

    public YearlyTimeStepComplexType getYearlyTimeStep() {
        return _yearlyTimeStep;
    }

    public void setMonthlyTimeStep(final MonthlyTimeStepComplexType monthlyTimeStep) {
        _monthlyTimeStep = monthlyTimeStep;
    }

    public void setTimeStep(final TimeStepComplexType timeStep) {
        _timeStep = timeStep;
    }

    public void setWeeklyTimeStep(final WeeklyTimeStepComplexType weeklyTimeStep) {
        _weeklyTimeStep = weeklyTimeStep;
    }

    public void setYearlyTimeStep(final YearlyTimeStepComplexType yearlyTimeStep) {
        _yearlyTimeStep = yearlyTimeStep;
    }

}
