/*
 * Empty serializable type with only a no-argument constructor; DataLineComplexTypeDescriptor maps
 * it as an XML sequence with no field descriptors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DataLineComplexType.
 */
public class DataLineComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DataLineComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DataLineComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
