package nl.ixvodex.fews.castor;

/**
 * Class SelectionCoefficientSetChoiceComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class SelectionCoefficientSetChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionCoefficientSetChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
