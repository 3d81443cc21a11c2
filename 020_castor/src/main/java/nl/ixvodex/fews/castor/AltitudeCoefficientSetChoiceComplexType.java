package nl.ixvodex.fews.castor;

/**
 * Class AltitudeCoefficientSetChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class AltitudeCoefficientSetChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public AltitudeCoefficientSetChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
