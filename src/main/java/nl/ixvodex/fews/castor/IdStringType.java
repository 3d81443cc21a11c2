/*
 * Serializable class with no fields or methods; its constructor only calls the superclass
 * constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class IdStringType.
 */
public class IdStringType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public IdStringType() {
        super();
    }

}
