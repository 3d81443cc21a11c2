package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleModifiersComplexType.
 */
public class MergeSimpleModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType _reverseOrderModifiers;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeSimpleModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'reverseOrderModifiers'.
     * 
     * @return the value of field 'ReverseOrderModifiers'.
     */
    public nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType getReverseOrderModifiers(
    ) {
        return this._reverseOrderModifiers;
    }

    /**
     * Sets the value of field 'reverseOrderModifiers'.
     * 
     * @param reverseOrderModifiers the value of field 'reverseOrderModifiers'.
     */
    public void setReverseOrderModifiers(
            final nl.ixvodex.fews.castor.ReverseOrderModifiersComplexType reverseOrderModifiers) {
        this._reverseOrderModifiers = reverseOrderModifiers;
    }

}
