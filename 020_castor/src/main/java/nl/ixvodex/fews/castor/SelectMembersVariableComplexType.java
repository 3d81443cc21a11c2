package nl.ixvodex.fews.castor;

/**
 * Class SelectMembersVariableComplexType.
 */
public class SelectMembersVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectMembersVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectMembersVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

}
