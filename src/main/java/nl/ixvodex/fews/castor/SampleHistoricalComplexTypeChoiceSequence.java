package nl.ixvodex.fews.castor;

/**
 * Class SampleHistoricalComplexTypeChoiceSequence.
 */
public class SampleHistoricalComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _ensembleMemberCount;

    /**
     * keeps track of state for field: _ensembleMemberCount
     */
    private boolean _has_ensembleMemberCount;

    private int _firstEnsembleMemberIndex;

    /**
     * keeps track of state for field: _firstEnsembleMemberIndex
     */
    private boolean _has_firstEnsembleMemberIndex;

    private org.exolab.castor.types.GMonthDay _startWaterYear;

    private org.exolab.castor.types.GYear _startYear;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleHistoricalComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ensembleMemberCount'.
     * 
     * @return the value of field 'EnsembleMemberCount'.
     */
    public int getEnsembleMemberCount(
    ) {
        return this._ensembleMemberCount;
    }

    /**
     * Returns the value of field 'firstEnsembleMemberIndex'.
     * 
     * @return the value of field 'FirstEnsembleMemberIndex'.
     */
    public int getFirstEnsembleMemberIndex(
    ) {
        return this._firstEnsembleMemberIndex;
    }

    /**
     * Returns the value of field 'startWaterYear'.
     * 
     * @return the value of field 'StartWaterYear'.
     */
    public org.exolab.castor.types.GMonthDay getStartWaterYear(
    ) {
        return this._startWaterYear;
    }

    /**
     * Returns the value of field 'startYear'.
     * 
     * @return the value of field 'StartYear'.
     */
    public org.exolab.castor.types.GYear getStartYear(
    ) {
        return this._startYear;
    }

    /**
     * Method hasEnsembleMemberCount.
     * 
     * @return true if at least one EnsembleMemberCount has been added
     */
    public boolean hasEnsembleMemberCount(
    ) {
        return this._has_ensembleMemberCount;
    }

    /**
     * Method hasFirstEnsembleMemberIndex.
     * 
     * @return true if at least one FirstEnsembleMemberIndex has been added
     */
    public boolean hasFirstEnsembleMemberIndex(
    ) {
        return this._has_firstEnsembleMemberIndex;
    }

    /**
     * Sets the value of field 'ensembleMemberCount'.
     * 
     * @param ensembleMemberCount the value of field 'ensembleMemberCount'.
     */
    public void setEnsembleMemberCount(
            final int ensembleMemberCount) {
        this._ensembleMemberCount = ensembleMemberCount;
        this._has_ensembleMemberCount = true;
    }

    /**
     * Sets the value of field 'firstEnsembleMemberIndex'.
     * 
     * @param firstEnsembleMemberIndex the value of field 'firstEnsembleMemberIndex'.
     */
    public void setFirstEnsembleMemberIndex(
            final int firstEnsembleMemberIndex) {
        this._firstEnsembleMemberIndex = firstEnsembleMemberIndex;
        this._has_firstEnsembleMemberIndex = true;
    }

    /**
     * Sets the value of field 'startWaterYear'.
     * 
     * @param startWaterYear the value of field 'startWaterYear'.
     */
    public void setStartWaterYear(
            final org.exolab.castor.types.GMonthDay startWaterYear) {
        this._startWaterYear = startWaterYear;
    }

    /**
     * Sets the value of field 'startYear'.
     * 
     * @param startYear the value of field 'startYear'.
     */
    public void setStartYear(
            final org.exolab.castor.types.GYear startYear) {
        this._startYear = startYear;
    }

}
