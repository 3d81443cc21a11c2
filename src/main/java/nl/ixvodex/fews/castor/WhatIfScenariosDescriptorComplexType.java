package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenariosDescriptorComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class WhatIfScenariosDescriptorComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenariosDescriptorComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
