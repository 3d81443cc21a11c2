package nl.ixvodex.fews.castor;

/**
 * Class SynchronisationComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SynchronisationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SynchronisationComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
