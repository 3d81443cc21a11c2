package nl.ixvodex.fews.castor;

/**
 * Class IrregularGridComplexType.
 */
public class IrregularGridComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.IrregularGridComplexTypeSequence _irregularGridComplexTypeSequence;

    private nl.ixvodex.fews.castor.IrregularGridComplexTypeChoice _irregularGridComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public IrregularGridComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.IrregularGridComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'irregularGridComplexTypeChoice'.
     * 
     * @return the value of field 'IrregularGridComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.IrregularGridComplexTypeChoice getIrregularGridComplexTypeChoice(
    ) {
        return this._irregularGridComplexTypeChoice;
    }

    /**
     * Returns the value of field 'irregularGridComplexTypeSequence'.
     * 
     * @return the value of field 'IrregularGridComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.IrregularGridComplexTypeSequence getIrregularGridComplexTypeSequence(
    ) {
        return this._irregularGridComplexTypeSequence;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Sets the value of field 'irregularGridComplexTypeChoice'.
     * 
     * @param irregularGridComplexTypeChoice the value of field 'irregularGridComplexTypeChoice'.
     */
    public void setIrregularGridComplexTypeChoice(
            final nl.ixvodex.fews.castor.IrregularGridComplexTypeChoice irregularGridComplexTypeChoice) {
        this._irregularGridComplexTypeChoice = irregularGridComplexTypeChoice;
    }

    /**
     * Sets the value of field 'irregularGridComplexTypeSequence'.
     * 
     * @param irregularGridComplexTypeSequence the value of field 'irregularGridComplexTypeSequence'.
     */
    public void setIrregularGridComplexTypeSequence(
            final nl.ixvodex.fews.castor.IrregularGridComplexTypeSequence irregularGridComplexTypeSequence) {
        this._irregularGridComplexTypeSequence = irregularGridComplexTypeSequence;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

}
