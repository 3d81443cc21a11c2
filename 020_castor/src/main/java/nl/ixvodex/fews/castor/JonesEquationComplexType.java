package nl.ixvodex.fews.castor;

/**
 * Class JonesEquationComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class JonesEquationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public JonesEquationComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
