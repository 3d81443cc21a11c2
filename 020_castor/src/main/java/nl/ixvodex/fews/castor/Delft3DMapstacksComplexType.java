package nl.ixvodex.fews.castor;

/**
 * Class Delft3DMapstacksComplexType.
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
    } //-- nl.ixvodex.fews.castor.Delft3DMapstacksComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
