package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityThresholdComplexType.
 */
public class SpatialHomogeneityThresholdComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.HigherLowerEnumStringType _appliesWhenWeightedNeighbors;

    private nl.ixvodex.fews.castor.LogEventGroup _logEventGroup;

    private nl.ixvodex.fews.castor.types.FlagEnumStringType _outputFlag;

    private nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType _outputMode;

    private java.lang.String _sourceId;

    private nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice _spatialHomogeneityThresholdComplexTypeChoice;

    private nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeSequence _spatialHomogeneityThresholdComplexTypeSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialHomogeneityThresholdComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'appliesWhenWeightedNeighbors'.
     * 
     * @return the value of field 'AppliesWhenWeightedNeighbors'.
     */
    public nl.ixvodex.fews.castor.types.HigherLowerEnumStringType getAppliesWhenWeightedNeighbors(
    ) {
        return this._appliesWhenWeightedNeighbors;
    }

    /**
     * Returns the value of field 'logEventGroup'.
     * 
     * @return the value of field 'LogEventGroup'.
     */
    public nl.ixvodex.fews.castor.LogEventGroup getLogEventGroup(
    ) {
        return this._logEventGroup;
    }

    /**
     * Returns the value of field 'outputFlag'.
     * 
     * @return the value of field 'OutputFlag'.
     */
    public nl.ixvodex.fews.castor.types.FlagEnumStringType getOutputFlag(
    ) {
        return this._outputFlag;
    }

    /**
     * Returns the value of field 'outputMode'.
     * 
     * @return the value of field 'OutputMode'.
     */
    public nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType getOutputMode(
    ) {
        return this._outputMode;
    }

    /**
     * Returns the value of field 'sourceId'.
     * 
     * @return the value of field 'SourceId'.
     */
    public java.lang.String getSourceId(
    ) {
        return this._sourceId;
    }

    /**
     * Returns the value of field 'spatialHomogeneityThresholdComplexTypeChoice'.
     * 
     * @return the value of field 'SpatialHomogeneityThresholdComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice getSpatialHomogeneityThresholdComplexTypeChoice(
    ) {
        return this._spatialHomogeneityThresholdComplexTypeChoice;
    }

    /**
     * Returns the value of field 'spatialHomogeneityThresholdComplexTypeSequence'.
     * 
     * @return the value of field 'SpatialHomogeneityThresholdComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeSequence getSpatialHomogeneityThresholdComplexTypeSequence(
    ) {
        return this._spatialHomogeneityThresholdComplexTypeSequence;
    }

    /**
     * Sets the value of field 'appliesWhenWeightedNeighbors'.
     * 
     * @param appliesWhenWeightedNeighbors the value of field 'appliesWhenWeightedNeighbors'.
     */
    public void setAppliesWhenWeightedNeighbors(
            final nl.ixvodex.fews.castor.types.HigherLowerEnumStringType appliesWhenWeightedNeighbors) {
        this._appliesWhenWeightedNeighbors = appliesWhenWeightedNeighbors;
    }

    /**
     * Sets the value of field 'logEventGroup'.
     * 
     * @param logEventGroup the value of field 'logEventGroup'.
     */
    public void setLogEventGroup(
            final nl.ixvodex.fews.castor.LogEventGroup logEventGroup) {
        this._logEventGroup = logEventGroup;
    }

    /**
     * Sets the value of field 'outputFlag'.
     * 
     * @param outputFlag the value of field 'outputFlag'.
     */
    public void setOutputFlag(
            final nl.ixvodex.fews.castor.types.FlagEnumStringType outputFlag) {
        this._outputFlag = outputFlag;
    }

    /**
     * Sets the value of field 'outputMode'.
     * 
     * @param outputMode the value of field 'outputMode'.
     */
    public void setOutputMode(
            final nl.ixvodex.fews.castor.types.SecondaryValidationOutputModeEnumStringType outputMode) {
        this._outputMode = outputMode;
    }

    /**
     * Sets the value of field 'sourceId'.
     * 
     * @param sourceId the value of field 'sourceId'.
     */
    public void setSourceId(
            final java.lang.String sourceId) {
        this._sourceId = sourceId;
    }

    /**
     * Sets the value of field 'spatialHomogeneityThresholdComplexTypeChoice'.
     * 
     * @param spatialHomogeneityThresholdComplexTypeChoice the value of field 'spatialHomogeneityThresholdComplexTypeChoice'.
     */
    public void setSpatialHomogeneityThresholdComplexTypeChoice(
            final nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice spatialHomogeneityThresholdComplexTypeChoice) {
        this._spatialHomogeneityThresholdComplexTypeChoice = spatialHomogeneityThresholdComplexTypeChoice;
    }

    /**
     * Sets the value of field 'spatialHomogeneityThresholdComplexTypeSequence'.
     * 
     * @param spatialHomogeneityThresholdComplexTypeSequence the value of field 'spatialHomogeneityThresholdComplexTypeSequence'.
     */
    public void setSpatialHomogeneityThresholdComplexTypeSequence(
            final nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeSequence spatialHomogeneityThresholdComplexTypeSequence) {
        this._spatialHomogeneityThresholdComplexTypeSequence = spatialHomogeneityThresholdComplexTypeSequence;
    }

}
