package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFileSequenceChoice.
 */
public class GridNetcdfFileSequenceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequence _gridNetcdfFileSequenceChoiceSequence;

    private java.lang.String _locationIndexSetVariableName;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFileSequenceChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridNetcdfFileSequenceChoiceSequence'.
     * 
     * @return the value of field 'GridNetcdfFileSequenceChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequence getGridNetcdfFileSequenceChoiceSequence(
    ) {
        return this._gridNetcdfFileSequenceChoiceSequence;
    }

    /**
     * Returns the value of field 'locationIndexSetVariableName'.
     * 
     * @return the value of field 'LocationIndexSetVariableName'.
     */
    public java.lang.String getLocationIndexSetVariableName(
    ) {
        return this._locationIndexSetVariableName;
    }

    /**
     * Sets the value of field 'gridNetcdfFileSequenceChoiceSequence'.
     * 
     * @param gridNetcdfFileSequenceChoiceSequence the value of field 'gridNetcdfFileSequenceChoiceSequence'.
     */
    public void setGridNetcdfFileSequenceChoiceSequence(
            final nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoiceSequence gridNetcdfFileSequenceChoiceSequence) {
        this._gridNetcdfFileSequenceChoiceSequence = gridNetcdfFileSequenceChoiceSequence;
    }

    /**
     * Sets the value of field 'locationIndexSetVariableName'.
     * 
     * @param locationIndexSetVariableName the value of field 'locationIndexSetVariableName'.
     */
    public void setLocationIndexSetVariableName(
            final java.lang.String locationIndexSetVariableName) {
        this._locationIndexSetVariableName = locationIndexSetVariableName;
    }

}
