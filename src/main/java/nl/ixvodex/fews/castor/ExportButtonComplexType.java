/*
 * Empty serializable class with no fields and no methods beyond the default constructor, so an
 * instance holds no state and only its presence or type can carry meaning.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportButtonComplexType.
 */
public class ExportButtonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportButtonComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportButtonComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
