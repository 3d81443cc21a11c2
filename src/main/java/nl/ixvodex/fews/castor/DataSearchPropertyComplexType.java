/*
 * Empty serializable type with only a no-argument constructor;
 * DataSearchPropertyComplexTypeDescriptor gives it a namespace, an XML name and a sequence
 * compositor, but no fields.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DataSearchPropertyComplexType.
 */
public class DataSearchPropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DataSearchPropertyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DataSearchPropertyComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
