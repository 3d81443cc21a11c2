/*
 * Empty serializable bean with only a public no-argument constructor; its descriptor registers no
 * field descriptors, so instances carry no XML content.
 */
package nl.ixvodex.fews.castor;

/**
 * Class JonesEquationComplexType.
 */
public class JonesEquationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public JonesEquationComplexType() {
        // Nothing to initialise here, because the class declares no fields.
        super();
    } //-- nl.ixvodex.fews.castor.JonesEquationComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
