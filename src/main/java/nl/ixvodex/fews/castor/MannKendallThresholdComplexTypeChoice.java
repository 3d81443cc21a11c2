package nl.ixvodex.fews.castor;

/**
 * Class MannKendallThresholdComplexTypeChoice.
 */
public class MannKendallThresholdComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _confidenceCoefficient;

    /**
     * keeps track of state for field: _confidenceCoefficient
     */
    private boolean _has_confidenceCoefficient;

    private double _maximumDrift;

    /**
     * keeps track of state for field: _maximumDrift
     */
    private boolean _has_maximumDrift;


      //----------------/
     //- Constructors -/
    //----------------/

    public MannKendallThresholdComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MannKendallThresholdComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'confidenceCoefficient'.
     * 
     * @return the value of field 'ConfidenceCoefficient'.
     */
    public double getConfidenceCoefficient(
    ) {
        return this._confidenceCoefficient;
    }

    /**
     * Returns the value of field 'maximumDrift'.
     * 
     * @return the value of field 'MaximumDrift'.
     */
    public double getMaximumDrift(
    ) {
        return this._maximumDrift;
    }

    /**
     * Method hasConfidenceCoefficient.
     * 
     * @return true if at least one ConfidenceCoefficient has been added
     */
    public boolean hasConfidenceCoefficient(
    ) {
        return this._has_confidenceCoefficient;
    }

    /**
     * Method hasMaximumDrift.
     * 
     * @return true if at least one MaximumDrift has been added
     */
    public boolean hasMaximumDrift(
    ) {
        return this._has_maximumDrift;
    }

    /**
     */
    public void deleteConfidenceCoefficient(
    ) {
        this._has_confidenceCoefficient= false;
    }

    /**
     */
    public void deleteMaximumDrift(
    ) {
        this._has_maximumDrift= false;
    }

    /**
     * Sets the value of field 'confidenceCoefficient'.
     * 
     * @param confidenceCoefficient the value of field 'confidenceCoefficient'.
     */
    public void setConfidenceCoefficient(
            final double confidenceCoefficient) {
        this._confidenceCoefficient = confidenceCoefficient;
        this._has_confidenceCoefficient = true;
    }

    /**
     * Sets the value of field 'maximumDrift'.
     * 
     * @param maximumDrift the value of field 'maximumDrift'.
     */
    public void setMaximumDrift(
            final double maximumDrift) {
        this._maximumDrift = maximumDrift;
        this._has_maximumDrift = true;
    }

}
