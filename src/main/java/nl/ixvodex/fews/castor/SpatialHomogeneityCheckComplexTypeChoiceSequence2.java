package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityCheckComplexTypeChoiceSequence2.
 */
public class SpatialHomogeneityCheckComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _numberOfBackupPointsPerQuadrant;

    /**
     * keeps track of state for field: _numberOfBackupPointsPerQuadrant
     */
    private boolean _has_numberOfBackupPointsPerQuadrant;

    private int _numberOfPointsPerQuadrant;

    /**
     * keeps track of state for field: _numberOfPointsPerQuadrant
     */
    private boolean _has_numberOfPointsPerQuadrant;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialHomogeneityCheckComplexTypeChoiceSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'numberOfBackupPointsPerQuadrant'.
     * 
     * @return the value of field 'NumberOfBackupPointsPerQuadrant'.
     */
    public int getNumberOfBackupPointsPerQuadrant(
    ) {
        return this._numberOfBackupPointsPerQuadrant;
    }

    /**
     * Returns the value of field 'numberOfPointsPerQuadrant'.
     * 
     * @return the value of field 'NumberOfPointsPerQuadrant'.
     */
    public int getNumberOfPointsPerQuadrant(
    ) {
        return this._numberOfPointsPerQuadrant;
    }

    /**
     * Method hasNumberOfBackupPointsPerQuadrant.
     * 
     * @return true if at least one NumberOfBackupPointsPerQuadrant has been added
     */
    public boolean hasNumberOfBackupPointsPerQuadrant(
    ) {
        return this._has_numberOfBackupPointsPerQuadrant;
    }

    /**
     * Method hasNumberOfPointsPerQuadrant.
     * 
     * @return true if at least one NumberOfPointsPerQuadrant has been added
     */
    public boolean hasNumberOfPointsPerQuadrant(
    ) {
        return this._has_numberOfPointsPerQuadrant;
    }

    /**
     * Sets the value of field 'numberOfBackupPointsPerQuadrant'.
     * 
     * @param numberOfBackupPointsPerQuadrant the value of field 'numberOfBackupPointsPerQuadrant'.
     */
    public void setNumberOfBackupPointsPerQuadrant(
            final int numberOfBackupPointsPerQuadrant) {
        this._numberOfBackupPointsPerQuadrant = numberOfBackupPointsPerQuadrant;
        this._has_numberOfBackupPointsPerQuadrant = true;
    }

    /**
     * Sets the value of field 'numberOfPointsPerQuadrant'.
     * 
     * @param numberOfPointsPerQuadrant the value of field 'numberOfPointsPerQuadrant'.
     */
    public void setNumberOfPointsPerQuadrant(
            final int numberOfPointsPerQuadrant) {
        this._numberOfPointsPerQuadrant = numberOfPointsPerQuadrant;
        this._has_numberOfPointsPerQuadrant = true;
    }

}
