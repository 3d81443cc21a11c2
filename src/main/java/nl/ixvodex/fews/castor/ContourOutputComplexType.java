package nl.ixvodex.fews.castor;

/**
 * Class ContourOutputComplexType.
 */
public class ContourOutputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ContourOutputComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ContourOutputComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
