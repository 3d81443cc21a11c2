/*
 * A serializable class with no fields, whose sole constructor just calls the superclass
 * constructor.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("serial")
public class DatabaseIntIdInteger implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public DatabaseIntIdInteger() {
        super();
    }

}
