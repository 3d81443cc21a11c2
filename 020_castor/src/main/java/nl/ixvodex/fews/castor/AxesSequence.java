package nl.ixvodex.fews.castor;

/**
 * Class AxesSequence.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class AxesSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AxesSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
