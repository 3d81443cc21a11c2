package nl.ixvodex.fews.castor;

/**
 * Class ExportSimulatedHistoricalComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ExportSimulatedHistoricalComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSimulatedHistoricalComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
