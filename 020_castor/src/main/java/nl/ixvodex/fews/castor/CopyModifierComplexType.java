package nl.ixvodex.fews.castor;

/**
 * Class CopyModifierComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class CopyModifierComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesModifiersPatternList.
     */
    private java.util.ArrayList _timeSeriesModifiersPatternList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CopyModifierComplexType() {
        super();
        this._timeSeriesModifiersPatternList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[] getTimeSeriesModifiersPattern() {
        nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[] array = new nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[0];
        return (nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[]) this._timeSeriesModifiersPatternList.toArray(array);
    }

}
