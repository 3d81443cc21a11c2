package nl.ixvodex.fews.castor;

/**
 * Class ExportSimulatedToArchiveDatabaseComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ExportSimulatedToArchiveDatabaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSimulatedToArchiveDatabaseComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
