package nl.ixvodex.fews.castor;

/**
 * Class GridNetcdfFileSequence.
 */
public class GridNetcdfFileSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoDatum;

    private java.lang.String _zVariableName;

    private nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoice _gridNetcdfFileSequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public GridNetcdfFileSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.GridNetcdfFileSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'gridNetcdfFileSequenceChoice'.
     * 
     * @return the value of field 'GridNetcdfFileSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoice getGridNetcdfFileSequenceChoice(
    ) {
        return this._gridNetcdfFileSequenceChoice;
    }

    /**
     * Returns the value of field 'zVariableName'.
     * 
     * @return the value of field 'ZVariableName'.
     */
    public java.lang.String getZVariableName(
    ) {
        return this._zVariableName;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'gridNetcdfFileSequenceChoice'.
     * 
     * @param gridNetcdfFileSequenceChoice the value of field 'gridNetcdfFileSequenceChoice'.
     */
    public void setGridNetcdfFileSequenceChoice(
            final nl.ixvodex.fews.castor.GridNetcdfFileSequenceChoice gridNetcdfFileSequenceChoice) {
        this._gridNetcdfFileSequenceChoice = gridNetcdfFileSequenceChoice;
    }

    /**
     * Sets the value of field 'zVariableName'.
     * 
     * @param zVariableName the value of field 'zVariableName'.
     */
    public void setZVariableName(
            final java.lang.String zVariableName) {
        this._zVariableName = zVariableName;
    }

}
