package nl.ixvodex.fews.castor;

/**
 * Class VariogramComplexTypeChoice.
 */
public class VariogramComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _sill;

    /**
     * keeps track of state for field: _sill
     */
    private boolean _has_sill;

    private float _slope;

    /**
     * keeps track of state for field: _slope
     */
    private boolean _has_slope;


      //----------------/
     //- Constructors -/
    //----------------/

    public VariogramComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.VariogramComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteSill(
    ) {
        this._has_sill= false;
    }

    /**
     */
    public void deleteSlope(
    ) {
        this._has_slope= false;
    }

    /**
     * Returns the value of field 'sill'.
     * 
     * @return the value of field 'Sill'.
     */
    public float getSill(
    ) {
        return this._sill;
    }

    /**
     * Returns the value of field 'slope'.
     * 
     * @return the value of field 'Slope'.
     */
    public float getSlope(
    ) {
        return this._slope;
    }

    /**
     * Method hasSill.
     * 
     * @return true if at least one Sill has been added
     */
    public boolean hasSill(
    ) {
        return this._has_sill;
    }

    /**
     * Method hasSlope.
     * 
     * @return true if at least one Slope has been added
     */
    public boolean hasSlope(
    ) {
        return this._has_slope;
    }

    /**
     * Sets the value of field 'sill'.
     * 
     * @param sill the value of field 'sill'.
     */
    public void setSill(
            final float sill) {
        this._sill = sill;
        this._has_sill = true;
    }

    /**
     * Sets the value of field 'slope'.
     * 
     * @param slope the value of field 'slope'.
     */
    public void setSlope(
            final float slope) {
        this._slope = slope;
        this._has_slope = true;
    }

}
