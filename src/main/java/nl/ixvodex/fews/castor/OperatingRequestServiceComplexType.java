package nl.ixvodex.fews.castor;

/**
 * Class OperatingRequestServiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class OperatingRequestServiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public OperatingRequestServiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
