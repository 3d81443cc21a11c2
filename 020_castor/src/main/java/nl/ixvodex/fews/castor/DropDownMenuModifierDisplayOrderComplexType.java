package nl.ixvodex.fews.castor;

/**
 * Class DropDownMenuModifierDisplayOrderComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class DropDownMenuModifierDisplayOrderComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DropDownMenuModifierDisplayOrderComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
