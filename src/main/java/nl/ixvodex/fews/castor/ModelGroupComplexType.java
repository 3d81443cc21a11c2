package nl.ixvodex.fews.castor;

/**
 * Class ModelGroupComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ModelGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ModelGroupComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
