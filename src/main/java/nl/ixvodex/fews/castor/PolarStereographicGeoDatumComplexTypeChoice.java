package nl.ixvodex.fews.castor;

/**
 * Class PolarStereographicGeoDatumComplexTypeChoice.
 */
public class PolarStereographicGeoDatumComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _scaleAtOrigin;

    /**
     * keeps track of state for field: _scaleAtOrigin
     */
    private boolean _has_scaleAtOrigin;

    private double _trueScalingLatitude;

    /**
     * keeps track of state for field: _trueScalingLatitude
     */
    private boolean _has_trueScalingLatitude;


      //----------------/
     //- Constructors -/
    //----------------/

    public PolarStereographicGeoDatumComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.PolarStereographicGeoDatumComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'scaleAtOrigin'.
     * 
     * @return the value of field 'ScaleAtOrigin'.
     */
    public double getScaleAtOrigin(
    ) {
        return this._scaleAtOrigin;
    }

    /**
     * Returns the value of field 'trueScalingLatitude'.
     * 
     * @return the value of field 'TrueScalingLatitude'.
     */
    public double getTrueScalingLatitude(
    ) {
        return this._trueScalingLatitude;
    }

    /**
     * Method hasScaleAtOrigin.
     * 
     * @return true if at least one ScaleAtOrigin has been added
     */
    public boolean hasScaleAtOrigin(
    ) {
        return this._has_scaleAtOrigin;
    }

    /**
     * Method hasTrueScalingLatitude.
     * 
     * @return true if at least one TrueScalingLatitude has been added
     */
    public boolean hasTrueScalingLatitude(
    ) {
        return this._has_trueScalingLatitude;
    }

    /**
     * Sets the value of field 'scaleAtOrigin'.
     * 
     * @param scaleAtOrigin the value of field 'scaleAtOrigin'.
     */
    public void setScaleAtOrigin(
            final double scaleAtOrigin) {
        this._scaleAtOrigin = scaleAtOrigin;
        this._has_scaleAtOrigin = true;
    }

    /**
     * Sets the value of field 'trueScalingLatitude'.
     * 
     * @param trueScalingLatitude the value of field 'trueScalingLatitude'.
     */
    public void setTrueScalingLatitude(
            final double trueScalingLatitude) {
        this._trueScalingLatitude = trueScalingLatitude;
        this._has_trueScalingLatitude = true;
    }

}
