package nl.ixvodex.fews.castor;

/**
 * Class ExportStateActivityComplexTypeChoice.
 */
public class ExportStateActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.pi.TimeStepComplexType _loopTimeStep;

    private nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence _exportStateActivityComplexTypeChoiceSequence;

    private java.lang.String _ensembleMemberIdSubstringPattern;

    private java.lang.String _ensembleMemberId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportStateActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ensembleMemberId'.
     * 
     * @return the value of field 'EnsembleMemberId'.
     */
    public java.lang.String getEnsembleMemberId(
    ) {
        return this._ensembleMemberId;
    }

    /**
     * Returns the value of field 'ensembleMemberIdSubstringPattern'.
     * 
     * @return the value of field 'EnsembleMemberIdSubstringPattern'.
     */
    public java.lang.String getEnsembleMemberIdSubstringPattern(
    ) {
        return this._ensembleMemberIdSubstringPattern;
    }

    /**
     * Returns the value of field 'exportStateActivityComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'ExportStateActivityComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence getExportStateActivityComplexTypeChoiceSequence(
    ) {
        return this._exportStateActivityComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'loopTimeStep'.
     * 
     * @return the value of field 'LoopTimeStep'.
     */
    public nl.ixvodex.fews.castor.pi.TimeStepComplexType getLoopTimeStep(
    ) {
        return this._loopTimeStep;
    }

}
