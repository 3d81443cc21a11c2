package nl.ixvodex.fews.castor;

/**
 * Class SequenceComplexTypeChoice.
 */
public class SequenceComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem _sequenceComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public SequenceComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SequenceComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'sequenceComplexTypeChoiceItem'.
     * 
     * @return the value of field 'SequenceComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem getSequenceComplexTypeChoiceItem(
    ) {
        return this._sequenceComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'sequenceComplexTypeChoiceItem'.
     * 
     * @param sequenceComplexTypeChoiceItem the value of field 'sequenceComplexTypeChoiceItem'.
     */
    public void setSequenceComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.SequenceComplexTypeChoiceItem sequenceComplexTypeChoiceItem) {
        this._sequenceComplexTypeChoiceItem = sequenceComplexTypeChoiceItem;
    }

}
