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

    private java.lang.String _outputMode;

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
    public java.lang.String getOutputMode(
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

}
