package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFileComplexTypeChoice.
 */
public class GridNetcdfFileComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoiceSequence _gridNetcdfFileComplexTypeChoiceSequence;

    private java.lang.String _locationIndexSetVariableName;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFileComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridNetcdfFileComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'GridNetcdfFileComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoiceSequence getGridNetcdfFileComplexTypeChoiceSequence(
    ) {
        return this._gridNetcdfFileComplexTypeChoiceSequence;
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
     * Sets the value of field 'gridNetcdfFileComplexTypeChoiceSequence'.
     * 
     * @param gridNetcdfFileComplexTypeChoiceSequence the value of field 'gridNetcdfFileComplexTypeChoiceSequence'.
     */
    public void setGridNetcdfFileComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.GridNetcdfFileComplexTypeChoiceSequence gridNetcdfFileComplexTypeChoiceSequence) {
        this._gridNetcdfFileComplexTypeChoiceSequence = gridNetcdfFileComplexTypeChoiceSequence;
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
