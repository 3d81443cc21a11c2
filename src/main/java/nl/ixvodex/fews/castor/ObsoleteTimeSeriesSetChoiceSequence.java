/*
 * Holds one ObsoleteTimeSeriesSetChoiceSequenceItem for a single occurrence of the sequence group
 * that ObsoleteTimeSeriesSetChoiceDescriptor lists. Castor creates it with the no-argument
 * constructor and then fills the item through the setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequence.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ObsoleteTimeSeriesSetChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _obsoleteTimeSeriesSetChoiceSequenceItem.
     */
    private nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceItem _obsoleteTimeSeriesSetChoiceSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteTimeSeriesSetChoiceSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceItem getObsoleteTimeSeriesSetChoiceSequenceItem() {
        // Returns null until the setter has been called.
        return this._obsoleteTimeSeriesSetChoiceSequenceItem;
    }

    public void setObsoleteTimeSeriesSetChoiceSequenceItem(
            final nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequenceItem obsoleteTimeSeriesSetChoiceSequenceItem) {
        // Stores the given reference as is, replacing any previous item.
        this._obsoleteTimeSeriesSetChoiceSequenceItem = obsoleteTimeSeriesSetChoiceSequenceItem;
    }

}
