package nl.ixvodex.fews.castor;

/**
 * Class SampleHistoricalComplexTypeChoiceSequence.
 */
public class SampleHistoricalComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _ensembleMemberList;

    private int _firstEnsembleMemberIndex;

    /**
     * keeps track of state for field: _firstEnsembleMemberIndex
     */
    private boolean _has_firstEnsembleMemberIndex;

    private java.lang.String _startWaterYear;

    private java.lang.String _startYear;

    private int _ensembleMemberCount;

    /**
     * keeps track of state for field: _ensembleMemberCount
     */
    private boolean _has_ensembleMemberCount;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleHistoricalComplexTypeChoiceSequence() {
        super();
        this._ensembleMemberList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getEnsembleMemberCount.
     * 
     * @return the size of this collection
     */
    public int getEnsembleMemberCount(
    ) {
        return this._ensembleMemberList.size();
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
    public java.lang.String getStartWaterYear(
    ) {
        return this._startWaterYear;
    }

    /**
     * Returns the value of field 'startYear'.
     * 
     * @return the value of field 'StartYear'.
     */
    public java.lang.String getStartYear(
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
            final java.lang.String startWaterYear) {
        this._startWaterYear = startWaterYear;
    }

    /**
     * Sets the value of field 'startYear'.
     * 
     * @param startYear the value of field 'startYear'.
     */
    public void setStartYear(
            final java.lang.String startYear) {
        this._startYear = startYear;
    }

}
