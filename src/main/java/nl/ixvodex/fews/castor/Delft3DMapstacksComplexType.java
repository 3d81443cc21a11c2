package nl.ixvodex.fews.castor;

/**
 * Class Delft3DMapstacksComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class Delft3DMapstacksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DMapstacksComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
