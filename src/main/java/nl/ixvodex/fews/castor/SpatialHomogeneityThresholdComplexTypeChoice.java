package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityThresholdComplexTypeChoice.
 */
public class SpatialHomogeneityThresholdComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _absolute;

    /**
     * keeps track of state for field: _absolute
     */
    private boolean _has_absolute;

    private float _relative;

    /**
     * keeps track of state for field: _relative
     */
    private boolean _has_relative;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialHomogeneityThresholdComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SpatialHomogeneityThresholdComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAbsolute(
    ) {
        this._has_absolute= false;
    }

    /**
     */
    public void deleteRelative(
    ) {
        this._has_relative= false;
    }

    /**
     * Returns the value of field 'absolute'.
     * 
     * @return the value of field 'Absolute'.
     */
    public float getAbsolute(
    ) {
        return this._absolute;
    }

    /**
     * Returns the value of field 'relative'.
     * 
     * @return the value of field 'Relative'.
     */
    public float getRelative(
    ) {
        return this._relative;
    }

    /**
     * Method hasAbsolute.
     * 
     * @return true if at least one Absolute has been added
     */
    public boolean hasAbsolute(
    ) {
        return this._has_absolute;
    }

    /**
     * Method hasRelative.
     * 
     * @return true if at least one Relative has been added
     */
    public boolean hasRelative(
    ) {
        return this._has_relative;
    }

    /**
     * Sets the value of field 'absolute'.
     * 
     * @param absolute the value of field 'absolute'.
     */
    public void setAbsolute(
            final float absolute) {
        this._absolute = absolute;
        this._has_absolute = true;
    }

    /**
     * Sets the value of field 'relative'.
     * 
     * @param relative the value of field 'relative'.
     */
    public void setRelative(
            final float relative) {
        this._relative = relative;
        this._has_relative = true;
    }

}
