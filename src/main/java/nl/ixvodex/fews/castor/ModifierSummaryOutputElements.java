package nl.ixvodex.fews.castor;

/**
 * Class ModifierSummaryOutputElements.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ModifierSummaryOutputElements implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dateFormatId.
     */
    private java.lang.Object _dateFormatId;

    /**
     * Field _writeFullModifierDescription.
     */
    private java.lang.Object _writeFullModifierDescription;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifierSummaryOutputElements() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getDateFormatId() {
        return this._dateFormatId;
    }

    public java.lang.Object getWriteFullModifierDescription() {
        return this._writeFullModifierDescription;
    }

    public void setDateFormatId(final java.lang.Object dateFormatId) {
        this._dateFormatId = dateFormatId;
    }

    public void setWriteFullModifierDescription(final java.lang.Object writeFullModifierDescription) {
        this._writeFullModifierDescription = writeFullModifierDescription;
    }

}
