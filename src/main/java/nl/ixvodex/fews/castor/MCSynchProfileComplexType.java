package nl.ixvodex.fews.castor;

/**
 * Class MCSynchProfileComplexType.
 */
public class MCSynchProfileComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.MCSynchProfileComplexTypeSequence _mCSynchProfileComplexTypeSequence;

    private nl.ixvodex.fews.castor.VoidComplexType _statusOnly;


      //----------------/
     //- Constructors -/
    //----------------/

    public MCSynchProfileComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MCSynchProfileComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'mCSynchProfileComplexTypeSequence'.
     * 
     * @return the value of field 'MCSynchProfileComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.MCSynchProfileComplexTypeSequence getMCSynchProfileComplexTypeSequence(
    ) {
        return this._mCSynchProfileComplexTypeSequence;
    }

    /**
     * Returns the value of field 'statusOnly'.
     * 
     * @return the value of field 'StatusOnly'.
     */
    public nl.ixvodex.fews.castor.VoidComplexType getStatusOnly(
    ) {
        return this._statusOnly;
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
     * Sets the value of field 'mCSynchProfileComplexTypeSequence'.
     * 
     * @param mCSynchProfileComplexTypeSequence the value of field 'mCSynchProfileComplexTypeSequence'.
     */
    public void setMCSynchProfileComplexTypeSequence(
            final nl.ixvodex.fews.castor.MCSynchProfileComplexTypeSequence mCSynchProfileComplexTypeSequence) {
        this._mCSynchProfileComplexTypeSequence = mCSynchProfileComplexTypeSequence;
    }

    /**
     * Sets the value of field 'statusOnly'.
     * 
     * @param statusOnly the value of field 'statusOnly'.
     */
    public void setStatusOnly(
            final nl.ixvodex.fews.castor.VoidComplexType statusOnly) {
        this._statusOnly = statusOnly;
    }

}
