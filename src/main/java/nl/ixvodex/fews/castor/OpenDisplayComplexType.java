/*
 * Holds five optional display settings, each its own nested type, behind plain getter and setter
 * pairs. The pairs share no state, so any mix of the five may be set, read back or left null.
 * Because the class is Serializable, each non-null field must also be serializable for Java
 * serialization to succeed.
 */
package nl.ixvodex.fews.castor;

/**
 * Class OpenDisplayComplexType.
 * 
 * Bound through OpenDisplayComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class OpenDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _spatialDisplay.
     */
    private OpenSpatialDisplayComplexType _spatialDisplay;

    /**
     * Field _thresholdEventsDisplay.
     */
    private OpenThresholdEventsDisplayComplexType _thresholdEventsDisplay;

    /**
     * Field _timeSeriesDisplay.
     */
    private OpenTimeSeriesDisplayComplexType _timeSeriesDisplay;

    /**
     * Field _timeSeriesEditor.
     */
    private OpenTimeSeriesEditorComplexType _timeSeriesEditor;

    /**
     * Field _taskRunDialog.
     */
    private OpenTaskRunDialogComplexType _taskRunDialog;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenDisplayComplexType() {
        // No field is set here, so all five start as null until a setter runs.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public OpenSpatialDisplayComplexType getSpatialDisplay() {
        // Returns null if setSpatialDisplay was never called or was last given null.
        return this._spatialDisplay;
    }

    public OpenTaskRunDialogComplexType getTaskRunDialog() {
        return this._taskRunDialog;
    }

    public OpenThresholdEventsDisplayComplexType getThresholdEventsDisplay() {
        return this._thresholdEventsDisplay;
    }

    public OpenTimeSeriesDisplayComplexType getTimeSeriesDisplay() {
        return this._timeSeriesDisplay;
    }

    public OpenTimeSeriesEditorComplexType getTimeSeriesEditor() {
        return this._timeSeriesEditor;
    }

    /**
     * Stores the given reference without copying it, so later changes to that object show through
     * getSpatialDisplay; passing null clears the field.
     */
    public void setSpatialDisplay(final OpenSpatialDisplayComplexType spatialDisplay) {
        this._spatialDisplay = spatialDisplay;
    }

    public void setTaskRunDialog(final OpenTaskRunDialogComplexType taskRunDialog) {
        this._taskRunDialog = taskRunDialog;
    }

    public void setThresholdEventsDisplay(final OpenThresholdEventsDisplayComplexType thresholdEventsDisplay) {
        this._thresholdEventsDisplay = thresholdEventsDisplay;
    }

    public void setTimeSeriesDisplay(final OpenTimeSeriesDisplayComplexType timeSeriesDisplay) {
        this._timeSeriesDisplay = timeSeriesDisplay;
    }

    public void setTimeSeriesEditor(final OpenTimeSeriesEditorComplexType timeSeriesEditor) {
        // Replaces any earlier editor value and leaves the other four fields unchanged.
        this._timeSeriesEditor = timeSeriesEditor;
    }

}
