package nl.ixvodex.fews.castor;

/**
 * Class HarmonicComponentComplexType.
 */
public class HarmonicComponentComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _amplitude;

    /**
     * keeps track of state for field: _amplitude
     */
    private boolean _hasAmplitude;

    private float _phase;

    /**
     * keeps track of state for field: _phase
     */
    private boolean _hasPhase;

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public HarmonicComponentComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.HarmonicComponentComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteAmplitude(
    ) {
        this._hasAmplitude= false;
    }

    /**
     */
    public void deletePhase(
    ) {
        this._hasPhase= false;
    }

    /**
     * Returns the value of field 'amplitude'.
     * 
     * @return the value of field 'Amplitude'.
     */
    public float getAmplitude(
    ) {
        return this._amplitude;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'phase'.
     * 
     * @return the value of field 'Phase'.
     */
    public float getPhase(
    ) {
        return this._phase;
    }

    /**
     * Method hasAmplitude.
     * 
     * @return true if at least one Amplitude has been added
     */
    public boolean hasAmplitude(
    ) {
        return this._hasAmplitude;
    }

    /**
     * Method hasPhase.
     * 
     * @return true if at least one Phase has been added
     */
    public boolean hasPhase(
    ) {
        return this._hasPhase;
    }

    /**
     * Sets the value of field 'amplitude'.
     * 
     * @param amplitude the value of field 'amplitude'.
     */
    public void setAmplitude(
            final float amplitude) {
        this._amplitude = amplitude;
        this._hasAmplitude = true;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'phase'.
     * 
     * @param phase the value of field 'phase'.
     */
    public void setPhase(
            final float phase) {
        this._phase = phase;
        this._hasPhase = true;
    }

}
