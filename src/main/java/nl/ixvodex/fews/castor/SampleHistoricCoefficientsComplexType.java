package nl.ixvodex.fews.castor;

/**
 * Class SampleHistoricCoefficientsComplexType.
 */
public class SampleHistoricCoefficientsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _ensembleSize;

    /**
     * keeps track of state for field: _ensembleSize
     */
    private boolean _has_ensembleSize;

    private org.exolab.castor.types.GYear _startYear;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleHistoricCoefficientsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SampleHistoricCoefficientsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteEnsembleSize(
    ) {
        this._has_ensembleSize= false;
    }

    /**
     * Returns the value of field 'ensembleSize'.
     * 
     * @return the value of field 'EnsembleSize'.
     */
    public int getEnsembleSize(
    ) {
        return this._ensembleSize;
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
     * Method hasEnsembleSize.
     * 
     * @return true if at least one EnsembleSize has been added
     */
    public boolean hasEnsembleSize(
    ) {
        return this._has_ensembleSize;
    }

    /**
     * Sets the value of field 'ensembleSize'.
     * 
     * @param ensembleSize the value of field 'ensembleSize'.
     */
    public void setEnsembleSize(
            final int ensembleSize) {
        this._ensembleSize = ensembleSize;
        this._has_ensembleSize = true;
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
