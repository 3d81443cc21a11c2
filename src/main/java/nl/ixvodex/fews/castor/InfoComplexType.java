package nl.ixvodex.fews.castor;

/**
 * Class InfoComplexType.
 */
public class InfoComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public InfoComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InfoComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
