package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityThresholdComplexTypeSequence.
 */
public class SpatialHomogeneityThresholdComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _absolute;

    private java.lang.String _relative;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialHomogeneityThresholdComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'absolute'.
     * 
     * @return the value of field 'Absolute'.
     */
    public java.lang.String getAbsolute(
    ) {
        return this._absolute;
    }

    /**
     * Returns the value of field 'relative'.
     * 
     * @return the value of field 'Relative'.
     */
    public java.lang.String getRelative(
    ) {
        return this._relative;
    }

    /**
     * Sets the value of field 'absolute'.
     * 
     * @param absolute the value of field 'absolute'.
     */
    public void setAbsolute(
            final java.lang.String absolute) {
        this._absolute = absolute;
    }

    /**
     * Sets the value of field 'relative'.
     * 
     * @param relative the value of field 'relative'.
     */
    public void setRelative(
            final java.lang.String relative) {
        this._relative = relative;
    }

}
