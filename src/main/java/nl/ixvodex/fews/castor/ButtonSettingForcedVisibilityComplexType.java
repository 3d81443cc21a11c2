/*
 * Subtype of ButtonSettingComplexType that adds no fields or methods; its descriptor gives it its
 * own XML type name and extends the parent descriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ButtonSettingForcedVisibilityComplexType.
 */
public class ButtonSettingForcedVisibilityComplexType extends nl.ixvodex.fews.castor.ButtonSettingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ButtonSettingForcedVisibilityComplexType() {
        // Only the parent constructor runs, so every field comes from ButtonSettingComplexType.
        super();
    } //-- nl.ixvodex.fews.castor.ButtonSettingForcedVisibilityComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
