/*
 * Serializable Java type with no fields and no methods, so an instance carries no data beyond its
 * class and its no-argument constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class VoidComplexType.
 */
public class VoidComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public VoidComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.VoidComplexType()


      //-----------/
     //- Methods -/
    //-----------/

}
