/*
 * Declares no fields and no methods besides its constructor, so every instance is empty, all
 * instances hold the same state, and serializing one writes no field data.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DropDownMenuModifierDisplayOrderComplexType.
 */
public class DropDownMenuModifierDisplayOrderComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DropDownMenuModifierDisplayOrderComplexType() {
        // Only Object's constructor runs, since there is no state to set up.
        super();
    } //-- nl.ixvodex.fews.castor.DropDownMenuModifierDisplayOrderComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
