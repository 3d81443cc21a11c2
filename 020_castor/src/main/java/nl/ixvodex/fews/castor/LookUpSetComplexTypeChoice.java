package nl.ixvodex.fews.castor;

/**
 * Class LookUpSetComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class LookUpSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _criticalConditionLookup.
     */
    private nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType _criticalConditionLookup;

    /**
     * Field _multiDimensionalTableLookup.
     */
    private nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType _multiDimensionalTableLookup;

    /**
     * Field _simpleTableLookup.
     */
    private nl.ixvodex.fews.castor.TableLookUpComplexType _simpleTableLookup;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookUpSetComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType getCriticalConditionLookup() {
        return this._criticalConditionLookup;
    }

    public nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType getMultiDimensionalTableLookup() {
        return this._multiDimensionalTableLookup;
    }

    public nl.ixvodex.fews.castor.TableLookUpComplexType getSimpleTableLookup() {
        return this._simpleTableLookup;
    }

}
