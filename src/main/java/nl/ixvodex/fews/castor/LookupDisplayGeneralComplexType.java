package nl.ixvodex.fews.castor;

/**
 * Class LookupDisplayGeneralComplexType.
 */
public class LookupDisplayGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public LookupDisplayGeneralComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LookupDisplayGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
