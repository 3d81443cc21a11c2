/*
 * Declares no fields or methods, so an instance holds no data and serves only as a typed,
 * serializable marker object built by its no-argument constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportSimulatedToArchiveDatabaseComplexType.
 */
public class ExportSimulatedToArchiveDatabaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSimulatedToArchiveDatabaseComplexType() {
        // The class extends nothing else, so this reaches Object's constructor.
        super();
    } //-- nl.ixvodex.fews.castor.ExportSimulatedToArchiveDatabaseComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
