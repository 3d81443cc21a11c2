package nl.ixvodex.fews.castor;

/**
 * Class SpatialHomogeneityCheckComplexTypeChoiceSequence.
 */
public class SpatialHomogeneityCheckComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _numberOfBackupPoints;

    /**
     * keeps track of state for field: _numberOfBackupPoints
     */
    private boolean _has_numberOfBackupPoints;

    private int _numberOfPoints;

    /**
     * keeps track of state for field: _numberOfPoints
     */
    private boolean _has_numberOfPoints;


      //----------------/
     //- Constructors -/
    //----------------/

    public SpatialHomogeneityCheckComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SpatialHomogeneityCheckComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'numberOfBackupPoints'.
     * 
     * @return the value of field 'NumberOfBackupPoints'.
     */
    public int getNumberOfBackupPoints(
    ) {
        return this._numberOfBackupPoints;
    }

    /**
     * Returns the value of field 'numberOfPoints'.
     * 
     * @return the value of field 'NumberOfPoints'.
     */
    public int getNumberOfPoints(
    ) {
        return this._numberOfPoints;
    }

    /**
     * Method hasNumberOfBackupPoints.
     * 
     * @return true if at least one NumberOfBackupPoints has been added
     */
    public boolean hasNumberOfBackupPoints(
    ) {
        return this._has_numberOfBackupPoints;
    }

    /**
     * Method hasNumberOfPoints.
     * 
     * @return true if at least one NumberOfPoints has been added
     */
    public boolean hasNumberOfPoints(
    ) {
        return this._has_numberOfPoints;
    }

    /**
     * Sets the value of field 'numberOfBackupPoints'.
     * 
     * @param numberOfBackupPoints the value of field 'numberOfBackupPoints'.
     */
    public void setNumberOfBackupPoints(
            final int numberOfBackupPoints) {
        this._numberOfBackupPoints = numberOfBackupPoints;
        this._has_numberOfBackupPoints = true;
    }

    /**
     * Sets the value of field 'numberOfPoints'.
     * 
     * @param numberOfPoints the value of field 'numberOfPoints'.
     */
    public void setNumberOfPoints(
            final int numberOfPoints) {
        this._numberOfPoints = numberOfPoints;
        this._has_numberOfPoints = true;
    }

}
