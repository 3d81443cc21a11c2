package nl.ixvodex.fews.castor;

/**
 * Class LookUpSetComplexTypeChoice.
 */
public class LookUpSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LookUpSetComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LookUpSetComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/


}
