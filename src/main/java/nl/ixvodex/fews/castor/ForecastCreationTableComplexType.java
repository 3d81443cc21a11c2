/*
 * Serializable type with no fields and only a no-argument constructor, so an instance carries no
 * state and any two instances hold identical content.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecastCreationTableComplexType.
 */
public class ForecastCreationTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastCreationTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastCreationTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
