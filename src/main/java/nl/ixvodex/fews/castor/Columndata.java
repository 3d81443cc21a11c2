/*
 * Serializable class with no fields and no methods beyond its no-argument constructor, so every
 * instance is empty and carries no data.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Columndata.
 */
public class Columndata implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public Columndata() {
        super();
    } //-- nl.ixvodex.fews.castor.Columndata()


      //-----------/
     //- Methods -/
    //-----------/


}
