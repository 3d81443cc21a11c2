package nl.ixvodex.fews.castor;

/**
 * Class InputVariable.
 */
public class InputVariable implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType _overrulingQualityFlag;

    private nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType _overrulingSourceFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputVariable() {
        super();
    } //-- nl.ixvodex.fews.castor.InputVariable()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'overrulingQualityFlag'.
     * 
     * @return the value of field 'OverrulingQualityFlag'.
     */
    public nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType getOverrulingQualityFlag(
    ) {
        return this._overrulingQualityFlag;
    }

    /**
     * Returns the value of field 'overrulingSourceFlag'.
     * 
     * @return the value of field 'OverrulingSourceFlag'.
     */
    public nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType getOverrulingSourceFlag(
    ) {
        return this._overrulingSourceFlag;
    }

    /**
     * Sets the value of field 'overrulingQualityFlag'.
     * 
     * @param overrulingQualityFlag the value of field 'overrulingQualityFlag'.
     */
    public void setOverrulingQualityFlag(
            final nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType overrulingQualityFlag) {
        this._overrulingQualityFlag = overrulingQualityFlag;
    }

    /**
     * Sets the value of field 'overrulingSourceFlag'.
     * 
     * @param overrulingSourceFlag the value of field 'overrulingSourceFlag'.
     */
    public void setOverrulingSourceFlag(
            final nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType overrulingSourceFlag) {
        this._overrulingSourceFlag = overrulingSourceFlag;
    }

}
