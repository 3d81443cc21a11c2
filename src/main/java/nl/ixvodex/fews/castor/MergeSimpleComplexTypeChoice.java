package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleComplexTypeChoice.
 */
public class MergeSimpleComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _reverseOrderAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSimpleComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'reverseOrderAttributeId'.
     * 
     * @return the value of field 'ReverseOrderAttributeId'.
     */
    public java.lang.String getReverseOrderAttributeId(
    ) {
        return this._reverseOrderAttributeId;
    }

    /**
     * Sets the value of field 'reverseOrderAttributeId'.
     * 
     * @param reverseOrderAttributeId the value of field 'reverseOrderAttributeId'.
     */
    public void setReverseOrderAttributeId(
            final java.lang.String reverseOrderAttributeId) {
        this._reverseOrderAttributeId = reverseOrderAttributeId;
    }

}
