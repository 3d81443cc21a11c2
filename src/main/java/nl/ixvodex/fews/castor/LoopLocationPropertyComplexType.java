/*
 * An empty serializable type with no fields and no members beyond its constructor. Its descriptor
 * maps it as a sequence with no field descriptors, so instances carry no data.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LoopLocationPropertyComplexType.
 */
public class LoopLocationPropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LoopLocationPropertyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LoopLocationPropertyComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
