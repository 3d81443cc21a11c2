/*
 * Holds the values for one startTimeShift entry: a parameter id, a relative period and a nested
 * choice object. Each is kept as a plain reference with a getter and a setter and no other logic.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportStartTimeShiftComplexType.
 * 
 * Bound through TimeSeriesImportStartTimeShiftComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TimeSeriesImportStartTimeShiftComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesImportStartTimeShiftComplexTypeChoice.
     */
    private TimeSeriesImportStartTimeShiftComplexTypeChoice _timeSeriesImportStartTimeShiftComplexTypeChoice;

    /**
     * Field _parameterId.
     */
    private java.lang.String _parameterId;

    /**
     * Field _relativePeriod.
     */
    private RelativePeriodComplexType _relativePeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportStartTimeShiftComplexType() {
        // Every field starts as null and stays null until its setter is called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getParameterId() {
        return this._parameterId;
    }

    public RelativePeriodComplexType getRelativePeriod() {
        return this._relativePeriod;
    }

    /**
     * Returns the nested choice object as stored, or null when none was set; the location ids live
     * in that object, not in this class.
     */
    public TimeSeriesImportStartTimeShiftComplexTypeChoice getTimeSeriesImportStartTimeShiftComplexTypeChoice() {
        return this._timeSeriesImportStartTimeShiftComplexTypeChoice;
    }

    public void setParameterId(final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

    /**
     * Stores the given reference itself, not a copy, so later changes to that
     * RelativePeriodComplexType are seen through getRelativePeriod.
     */
    public void setRelativePeriod(final RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

    public void setTimeSeriesImportStartTimeShiftComplexTypeChoice(final TimeSeriesImportStartTimeShiftComplexTypeChoice timeSeriesImportStartTimeShiftComplexTypeChoice) {
        this._timeSeriesImportStartTimeShiftComplexTypeChoice = timeSeriesImportStartTimeShiftComplexTypeChoice;
    }

}
