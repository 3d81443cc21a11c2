package nl.ixvodex.fews.castor;

/**
 * Class ModuleInstanceDescriptorComplexType.
 */
public class ModuleInstanceDescriptorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _id;

    private java.lang.String _moduleId;

    private java.lang.String _name;

    private java.lang.String _simulatedHistoricalModuleInstanceId;

    private boolean _updateModuleRunTimesOnCompletion;

    /**
     * keeps track of state for field: _updateModuleRunTimesOnCompletion
     */
    private boolean _has_updateModuleRunTimesOnCompletion;

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _waterCoachExternalForecastDelay;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleInstanceDescriptorComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ModuleInstanceDescriptorComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteUpdateModuleRunTimesOnCompletion(
    ) {
        this._has_updateModuleRunTimesOnCompletion= false;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'moduleId'.
     * 
     * @return the value of field 'ModuleId'.
     */
    public java.lang.String getModuleId(
    ) {
        return this._moduleId;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'simulatedHistoricalModuleInstanceId'.
     * 
     * @return the value of field 'SimulatedHistoricalModuleInstanceId'.
     */
    public java.lang.String getSimulatedHistoricalModuleInstanceId(
    ) {
        return this._simulatedHistoricalModuleInstanceId;
    }

    /**
     * Returns the value of field 'updateModuleRunTimesOnCompletion'.
     * 
     * @return the value of field 'UpdateModuleRunTimesOnCompletion'.
     */
    public boolean getUpdateModuleRunTimesOnCompletion(
    ) {
        return this._updateModuleRunTimesOnCompletion;
    }

    /**
     * Returns the value of field 'waterCoachExternalForecastDelay'.
     * 
     * @return the value of field 'WaterCoachExternalForecastDelay'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getWaterCoachExternalForecastDelay(
    ) {
        return this._waterCoachExternalForecastDelay;
    }

    /**
     * Method hasUpdateModuleRunTimesOnCompletion.
     * 
     * @return true if at least one UpdateModuleRunTimesOnCompletion has been added
     */
    public boolean hasUpdateModuleRunTimesOnCompletion(
    ) {
        return this._has_updateModuleRunTimesOnCompletion;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'moduleId'.
     * 
     * @param moduleId the value of field 'moduleId'.
     */
    public void setModuleId(
            final java.lang.String moduleId) {
        this._moduleId = moduleId;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'simulatedHistoricalModuleInstanceId'.
     * 
     * @param simulatedHistoricalModuleInstanceId the value of field 'simulatedHistoricalModuleInstanceId'.
     */
    public void setSimulatedHistoricalModuleInstanceId(
            final java.lang.String simulatedHistoricalModuleInstanceId) {
        this._simulatedHistoricalModuleInstanceId = simulatedHistoricalModuleInstanceId;
    }

    /**
     * Sets the value of field 'updateModuleRunTimesOnCompletion'.
     * 
     * @param updateModuleRunTimesOnCompletion the value of field 'updateModuleRunTimesOnCompletion'.
     */
    public void setUpdateModuleRunTimesOnCompletion(
            final boolean updateModuleRunTimesOnCompletion) {
        this._updateModuleRunTimesOnCompletion = updateModuleRunTimesOnCompletion;
        this._has_updateModuleRunTimesOnCompletion = true;
    }

    /**
     * Sets the value of field 'waterCoachExternalForecastDelay'.
     * 
     * @param waterCoachExternalForecastDelay the value of field 'waterCoachExternalForecastDelay'.
     */
    public void setWaterCoachExternalForecastDelay(
            final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType waterCoachExternalForecastDelay) {
        this._waterCoachExternalForecastDelay = waterCoachExternalForecastDelay;
    }

}
