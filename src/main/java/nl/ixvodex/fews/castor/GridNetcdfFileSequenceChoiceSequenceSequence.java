package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFileSequenceChoiceSequenceSequence.
 */
public class GridNetcdfFileSequenceChoiceSequenceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _spatialSubdomainNumberVariable;

    private nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequenceChoice _gridNetcdfFileSequenceChoiceSequenceSequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFileSequenceChoiceSequenceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridNetcdfFileSequenceChoiceSequenceSequenceChoice'.
     * 
     * @return the value of field 'GridNetcdfFileSequenceChoiceSequenceSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequenceChoice getGridNetcdfFileSequenceChoiceSequenceSequenceChoice(
    ) {
        return this._gridNetcdfFileSequenceChoiceSequenceSequenceChoice;
    }

    /**
     * Returns the value of field 'spatialSubdomainNumberVariable'.
     * 
     * @return the value of field 'SpatialSubdomainNumberVariable'.
     */
    public java.lang.String getSpatialSubdomainNumberVariable(
    ) {
        return this._spatialSubdomainNumberVariable;
    }

    /**
     * Sets the value of field 'gridNetcdfFileSequenceChoiceSequenceSequenceChoice'.
     * 
     * @param gridNetcdfFileSequenceChoiceSequenceSequenceChoice the value of field 'gridNetcdfFileSequenceChoiceSequenceSequenceChoice'.
     */
    public void setGridNetcdfFileSequenceChoiceSequenceSequenceChoice(
            final nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequenceSequenceChoice gridNetcdfFileSequenceChoiceSequenceSequenceChoice) {
        this._gridNetcdfFileSequenceChoiceSequenceSequenceChoice = gridNetcdfFileSequenceChoiceSequenceSequenceChoice;
    }

    /**
     * Sets the value of field 'spatialSubdomainNumberVariable'.
     * 
     * @param spatialSubdomainNumberVariable the value of field 'spatialSubdomainNumberVariable'.
     */
    public void setSpatialSubdomainNumberVariable(
            final java.lang.String spatialSubdomainNumberVariable) {
        this._spatialSubdomainNumberVariable = spatialSubdomainNumberVariable;
    }

}
