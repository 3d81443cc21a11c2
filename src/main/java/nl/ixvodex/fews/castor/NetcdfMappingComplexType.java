package nl.ixvodex.fews.castor;

/**
 * Class NetcdfMappingComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class NetcdfMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfMappingComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
