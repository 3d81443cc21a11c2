package nl.ixvodex.fews.castor;

/**
 * Class DeprecatedParameterListComplexType.
 */
public class DeprecatedParameterListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public DeprecatedParameterListComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DeprecatedParameterListComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
