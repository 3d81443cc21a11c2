/*
 * Holds no fields and no methods beyond a no-argument constructor, so an instance carries no
 * values of its own, only the fact that one exists.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportSimulatedHistoricalComplexType.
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
    } //-- nl.ixvodex.fews.castor.ExportSimulatedHistoricalComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
