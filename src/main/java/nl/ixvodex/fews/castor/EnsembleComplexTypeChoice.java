/*
 * Holds several ways of selecting ensemble members: a single numeric index, an index range, a text
 * id, or an id regular expression. Each value has its own getter and setter, and no setter clears
 * the others, so several can be set at once. The int index carries a companion flag because an int
 * cannot be null: setEnsembleMemberIndex sets the flag, deleteEnsembleMemberIndex clears it, and
 * hasEnsembleMemberIndex reports it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class EnsembleComplexTypeChoice.
 * 
 * Bound through EnsembleComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class EnsembleComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _ensembleMemberIndex.
     */
    private int _ensembleMemberIndex;

    /**
     * keeps track of state for field: _ensembleMemberIndex
     */
    private boolean _has_ensembleMemberIndex;

    /**
     * Field _ensembleMemberIndexRange.
     */
    private EnsembleMemberIndexRangeComplexType _ensembleMemberIndexRange;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnsembleComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteEnsembleMemberIndex() {
        // Clears only the flag; the stored index keeps its last value, so getEnsembleMemberIndex
        // still returns it and callers must check hasEnsembleMemberIndex first.
        this._has_ensembleMemberIndex= false;
    }

    /**
     * Returns 0 when never set, because int fields default to zero; hasEnsembleMemberIndex tells
     * that case apart from an explicit 0.
     */
    public int getEnsembleMemberIndex() {
        return this._ensembleMemberIndex;
    }

    public EnsembleMemberIndexRangeComplexType getEnsembleMemberIndexRange() {
        return this._ensembleMemberIndexRange;
    }

    public boolean hasEnsembleMemberIndex() {
        return this._has_ensembleMemberIndex;
    }

    /**
     * Setting the flag together with the value keeps hasEnsembleMemberIndex true even when the
     * index passed is 0.
     */
    public void setEnsembleMemberIndex(final int ensembleMemberIndex) {
        this._ensembleMemberIndex = ensembleMemberIndex;
        this._has_ensembleMemberIndex = true;
    }

    public void setEnsembleMemberIndexRange(final EnsembleMemberIndexRangeComplexType ensembleMemberIndexRange) {
        this._ensembleMemberIndexRange = ensembleMemberIndexRange;
    }

    /**
     * Field _ensembleMemberId: one member by its (text) id.
     */
    private java.lang.String _ensembleMemberId;

    /**
     * Field _ensembleMemberIdRegularExpression: the members whose id matches.
     */
    private java.lang.String _ensembleMemberIdRegularExpression;

    public java.lang.String getEnsembleMemberId() {
        return this._ensembleMemberId;
    }

    public void setEnsembleMemberId(final java.lang.String ensembleMemberId) {
        this._ensembleMemberId = ensembleMemberId;
    }

    public java.lang.String getEnsembleMemberIdRegularExpression() {
        return this._ensembleMemberIdRegularExpression;
    }

    public void setEnsembleMemberIdRegularExpression(final java.lang.String ensembleMemberIdRegularExpression) {
        this._ensembleMemberIdRegularExpression = ensembleMemberIdRegularExpression;
    }

}
