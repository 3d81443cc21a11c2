package nl.ixvodex.fews.castor;

/**
 * Class PeriodDependantTransformationComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class PeriodDependantTransformationComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _table.
     */
    private nl.ixvodex.fews.castor.TransformationTableComplexType _table;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeriodDependantTransformationComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.TransformationTableComplexType getTable() {
        return this._table;
    }

}
