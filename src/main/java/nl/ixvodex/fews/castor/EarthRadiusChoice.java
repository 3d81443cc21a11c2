package nl.ixvodex.fews.castor;

/**
 * Class EarthRadiusChoice.
 */
public class EarthRadiusChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _earthRadius;

    private nl.ixvodex.fews.castor.EarthRadiusChoiceSequence _earthRadiusChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public EarthRadiusChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.EarthRadiusChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'earthRadius'.
     * 
     * @return the value of field 'EarthRadius'.
     */
    public double getEarthRadius(
    ) {
        return this._earthRadius;
    }

    /**
     * Returns the value of field 'earthRadiusChoiceSequence'.
     * 
     * @return the value of field 'EarthRadiusChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.EarthRadiusChoiceSequence getEarthRadiusChoiceSequence(
    ) {
        return this._earthRadiusChoiceSequence;
    }

    /**
     * Sets the value of field 'earthRadius'.
     * 
     * @param earthRadius the value of field 'earthRadius'.
     */
    public void setEarthRadius(
            final double earthRadius) {
        this._earthRadius = earthRadius;
    }

    /**
     * Sets the value of field 'earthRadiusChoiceSequence'.
     * 
     * @param earthRadiusChoiceSequence the value of field 'earthRadiusChoiceSequence'.
     */
    public void setEarthRadiusChoiceSequence(
            final nl.ixvodex.fews.castor.EarthRadiusChoiceSequence earthRadiusChoiceSequence) {
        this._earthRadiusChoiceSequence = earthRadiusChoiceSequence;
    }

}
