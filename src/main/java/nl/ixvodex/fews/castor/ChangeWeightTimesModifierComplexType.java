/*
 * Model class for a modifier that declares no fields or methods of its own. Every value it holds
 * and every accessor it offers comes from ModifierBaseComplexType, which it extends.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChangeWeightTimesModifierComplexType.
 */
public class ChangeWeightTimesModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ChangeWeightTimesModifierComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ChangeWeightTimesModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
