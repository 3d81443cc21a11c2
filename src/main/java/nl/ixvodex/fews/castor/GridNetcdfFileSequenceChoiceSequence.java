package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFileSequenceChoiceSequence.
 */
public class GridNetcdfFileSequenceChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequence _gridNetcdfFileSequenceChoiceSequenceSequence;

    private java.lang.String _meshTopologyVariableName;

    private java.lang.String _staggerLocation;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFileSequenceChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridNetcdfFileSequenceChoiceSequenceSequence'.
     * 
     * @return the value of field 'GridNetcdfFileSequenceChoiceSequenceSequence'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequence getGridNetcdfFileSequenceChoiceSequenceSequence(
    ) {
        return this._gridNetcdfFileSequenceChoiceSequenceSequence;
    }

    /**
     * Returns the value of field 'meshTopologyVariableName'.
     * 
     * @return the value of field 'MeshTopologyVariableName'.
     */
    public java.lang.String getMeshTopologyVariableName(
    ) {
        return this._meshTopologyVariableName;
    }

    /**
     * Returns the value of field 'staggerLocation'.
     * 
     * @return the value of field 'StaggerLocation'.
     */
    public java.lang.String getStaggerLocation(
    ) {
        return this._staggerLocation;
    }

    /**
     * Sets the value of field 'gridNetcdfFileSequenceChoiceSequenceSequence'.
     * 
     * @param gridNetcdfFileSequenceChoiceSequenceSequence the value of field 'gridNetcdfFileSequenceChoiceSequenceSequence'.
     */
    public void setGridNetcdfFileSequenceChoiceSequenceSequence(
            final nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequence gridNetcdfFileSequenceChoiceSequenceSequence) {
        this._gridNetcdfFileSequenceChoiceSequenceSequence = gridNetcdfFileSequenceChoiceSequenceSequence;
    }

    /**
     * Sets the value of field 'meshTopologyVariableName'.
     * 
     * @param meshTopologyVariableName the value of field 'meshTopologyVariableName'.
     */
    public void setMeshTopologyVariableName(
            final java.lang.String meshTopologyVariableName) {
        this._meshTopologyVariableName = meshTopologyVariableName;
    }

    /**
     * Sets the value of field 'staggerLocation'.
     * 
     * @param staggerLocation the value of field 'staggerLocation'.
     */
    public void setStaggerLocation(
            final java.lang.String staggerLocation) {
        this._staggerLocation = staggerLocation;
    }

}
