package nl.ixvodex.fews.castor;

/**
 * Class EarthRadiusChoiceSequence.
 */
public class EarthRadiusChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _equatorRadius;

    private double _poleRadius;


      //----------------/
     //- Constructors -/
    //----------------/

    public EarthRadiusChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.EarthRadiusChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'equatorRadius'.
     * 
     * @return the value of field 'EquatorRadius'.
     */
    public double getEquatorRadius(
    ) {
        return this._equatorRadius;
    }

    /**
     * Returns the value of field 'poleRadius'.
     * 
     * @return the value of field 'PoleRadius'.
     */
    public double getPoleRadius(
    ) {
        return this._poleRadius;
    }

    /**
     * Sets the value of field 'equatorRadius'.
     * 
     * @param equatorRadius the value of field 'equatorRadius'.
     */
    public void setEquatorRadius(
            final double equatorRadius) {
        this._equatorRadius = equatorRadius;
    }

    /**
     * Sets the value of field 'poleRadius'.
     * 
     * @param poleRadius the value of field 'poleRadius'.
     */
    public void setPoleRadius(
            final double poleRadius) {
        this._poleRadius = poleRadius;
    }

}
