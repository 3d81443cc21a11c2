package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeSequence.
 */
public class FilterComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ignoreDoubtfulAndUnreliableFlagSourceColumnId;

    private nl.ixvodex.fews.castor.FilterComplexTypeSequenceChoice _filterComplexTypeSequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterComplexTypeSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filterComplexTypeSequenceChoice'.
     * 
     * @return the value of field 'FilterComplexTypeSequenceChoice'.
     */
    public nl.ixvodex.fews.castor.FilterComplexTypeSequenceChoice getFilterComplexTypeSequenceChoice(
    ) {
        return this._filterComplexTypeSequenceChoice;
    }

    /**
     * Returns the value of field 'ignoreDoubtfulAndUnreliableFlagSourceColumnId'.
     * 
     * @return the value of field 'IgnoreDoubtfulAndUnreliableFlagSourceColumnId'.
     */
    public java.lang.String getIgnoreDoubtfulAndUnreliableFlagSourceColumnId(
    ) {
        return this._ignoreDoubtfulAndUnreliableFlagSourceColumnId;
    }

    /**
     * Sets the value of field 'filterComplexTypeSequenceChoice'.
     * 
     * @param filterComplexTypeSequenceChoice the value of field 'filterComplexTypeSequenceChoice'.
     */
    public void setFilterComplexTypeSequenceChoice(
            final nl.ixvodex.fews.castor.FilterComplexTypeSequenceChoice filterComplexTypeSequenceChoice) {
        this._filterComplexTypeSequenceChoice = filterComplexTypeSequenceChoice;
    }

    /**
     * Sets the value of field 'ignoreDoubtfulAndUnreliableFlagSourceColumnId'.
     * 
     * @param ignoreDoubtfulAndUnreliableFlagSourceColumnId the value of field 'ignoreDoubtfulAndUnreliableFlagSourceColumnId'.
     */
    public void setIgnoreDoubtfulAndUnreliableFlagSourceColumnId(
            final java.lang.String ignoreDoubtfulAndUnreliableFlagSourceColumnId) {
        this._ignoreDoubtfulAndUnreliableFlagSourceColumnId = ignoreDoubtfulAndUnreliableFlagSourceColumnId;
    }

}
