package nl.ixvodex.fews.castor;

/**
 * Class ImportArchiveModuleComplexTypeChoice.
 */
public class ImportArchiveModuleComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportArchiveModuleComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportArchiveModuleComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/


}
