package nl.ixvodex.fews.castor;

/**
 * Class VariogramComplexType.
 */
public class VariogramComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _nugget;

    /**
     * keeps track of state for field: _nugget
     */
    private boolean _has_nugget;

    private float _range;

    /**
     * keeps track of state for field: _range
     */
    private boolean _has_range;

    private java.lang.String _type;

    private nl.ixvodex.fews.castor.VariogramComplexTypeChoice _variogramComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public VariogramComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.VariogramComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteNugget(
    ) {
        this._has_nugget= false;
    }

    /**
     */
    public void deleteRange(
    ) {
        this._has_range= false;
    }

    /**
     * Returns the value of field 'nugget'.
     * 
     * @return the value of field 'Nugget'.
     */
    public float getNugget(
    ) {
        return this._nugget;
    }

    /**
     * Returns the value of field 'range'.
     * 
     * @return the value of field 'Range'.
     */
    public float getRange(
    ) {
        return this._range;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
    }

    /**
     * Returns the value of field 'variogramComplexTypeChoice'.
     * 
     * @return the value of field 'VariogramComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.VariogramComplexTypeChoice getVariogramComplexTypeChoice(
    ) {
        return this._variogramComplexTypeChoice;
    }

    /**
     * Method hasNugget.
     * 
     * @return true if at least one Nugget has been added
     */
    public boolean hasNugget(
    ) {
        return this._has_nugget;
    }

    /**
     * Method hasRange.
     * 
     * @return true if at least one Range has been added
     */
    public boolean hasRange(
    ) {
        return this._has_range;
    }

    /**
     * Sets the value of field 'nugget'.
     * 
     * @param nugget the value of field 'nugget'.
     */
    public void setNugget(
            final float nugget) {
        this._nugget = nugget;
        this._has_nugget = true;
    }

    /**
     * Sets the value of field 'range'.
     * 
     * @param range the value of field 'range'.
     */
    public void setRange(
            final float range) {
        this._range = range;
        this._has_range = true;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

    /**
     * Sets the value of field 'variogramComplexTypeChoice'.
     * 
     * @param variogramComplexTypeChoice the value of field 'variogramComplexTypeChoice'.
     */
    public void setVariogramComplexTypeChoice(
            final nl.ixvodex.fews.castor.VariogramComplexTypeChoice variogramComplexTypeChoice) {
        this._variogramComplexTypeChoice = variogramComplexTypeChoice;
    }

}
