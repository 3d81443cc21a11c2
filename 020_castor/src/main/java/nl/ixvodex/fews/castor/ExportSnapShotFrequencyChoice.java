package nl.ixvodex.fews.castor;

/**
 * Class ExportSnapShotFrequencyChoice.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ExportSnapShotFrequencyChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSnapShotFrequencyChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
