package nl.ixvodex.fews.castor;

/**
 * Class ExportAreaSelectionActivityComplexTypeSequence.
 */
public class ExportAreaSelectionActivityComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.GridFormatEnumStringType _gridFormat;

    private java.lang.String _gridLocationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportAreaSelectionActivityComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportAreaSelectionActivityComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'gridFormat'.
     * 
     * @return the value of field 'GridFormat'.
     */
    public nl.ixvodex.fews.castor.types.GridFormatEnumStringType getGridFormat(
    ) {
        return this._gridFormat;
    }

    /**
     * Returns the value of field 'gridLocationId'.
     * 
     * @return the value of field 'GridLocationId'.
     */
    public java.lang.String getGridLocationId(
    ) {
        return this._gridLocationId;
    }

    /**
     * Sets the value of field 'gridFormat'.
     * 
     * @param gridFormat the value of field 'gridFormat'.
     */
    public void setGridFormat(
            final nl.ixvodex.fews.castor.types.GridFormatEnumStringType gridFormat) {
        this._gridFormat = gridFormat;
    }

    /**
     * Sets the value of field 'gridLocationId'.
     * 
     * @param gridLocationId the value of field 'gridLocationId'.
     */
    public void setGridLocationId(
            final java.lang.String gridLocationId) {
        this._gridLocationId = gridLocationId;
    }

}
