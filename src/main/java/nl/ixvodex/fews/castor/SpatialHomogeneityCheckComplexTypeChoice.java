package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityCheckComplexTypeChoice.
 */
public class SpatialHomogeneityCheckComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence _spatialHomogeneityCheckComplexTypeChoiceSequence;

    private nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence2 _spatialHomogeneityCheckComplexTypeChoiceSequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialHomogeneityCheckComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'spatialHomogeneityCheckComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'SpatialHomogeneityCheckComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence getSpatialHomogeneityCheckComplexTypeChoiceSequence(
    ) {
        return this._spatialHomogeneityCheckComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'spatialHomogeneityCheckComplexTypeChoiceSequence2'.
     * 
     * @return the value of field 'SpatialHomogeneityCheckComplexTypeChoiceSequence2'.
     */
    public nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence2 getSpatialHomogeneityCheckComplexTypeChoiceSequence2(
    ) {
        return this._spatialHomogeneityCheckComplexTypeChoiceSequence2;
    }

    /**
     * Sets the value of field 'spatialHomogeneityCheckComplexTypeChoiceSequence'.
     * 
     * @param spatialHomogeneityCheckComplexTypeChoiceSequence the value of field 'spatialHomogeneityCheckComplexTypeChoiceSequence'.
     */
    public void setSpatialHomogeneityCheckComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence spatialHomogeneityCheckComplexTypeChoiceSequence) {
        this._spatialHomogeneityCheckComplexTypeChoiceSequence = spatialHomogeneityCheckComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'spatialHomogeneityCheckComplexTypeChoiceSequence2'.
     * 
     * @param spatialHomogeneityCheckComplexTypeChoiceSequence2 the value of field 'spatialHomogeneityCheckComplexTypeChoiceSequence2'.
     */
    public void setSpatialHomogeneityCheckComplexTypeChoiceSequence2(
            final nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence2 spatialHomogeneityCheckComplexTypeChoiceSequence2) {
        this._spatialHomogeneityCheckComplexTypeChoiceSequence2 = spatialHomogeneityCheckComplexTypeChoiceSequence2;
    }

}
