package nl.ixvodex.fews.castor;

/**
 * Class MovingAverageComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class MovingAverageComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public MovingAverageComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
