package nl.ixvodex.fews.castor;

/**
 * Class SpecialValuePropertyColumnComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SpecialValuePropertyColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SpecialValuePropertyColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
