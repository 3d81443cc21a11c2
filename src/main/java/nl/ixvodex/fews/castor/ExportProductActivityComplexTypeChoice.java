package nl.ixvodex.fews.castor;

/**
 * Class ExportProductActivityComplexTypeChoice.
 */
public class ExportProductActivityComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportProductActivityComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportProductActivityComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/


}
