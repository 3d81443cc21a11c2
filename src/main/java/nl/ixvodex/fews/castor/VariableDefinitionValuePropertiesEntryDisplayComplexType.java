package nl.ixvodex.fews.castor;

/**
 * Class VariableDefinitionValuePropertiesEntryDisplayComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class VariableDefinitionValuePropertiesEntryDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public VariableDefinitionValuePropertiesEntryDisplayComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
