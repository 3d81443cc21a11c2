/*
 * Declares an empty serializable type with only a no-argument constructor.
 */
package nl.ixvodex.fews.castor;

public class IdIntType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public IdIntType() 
     {
        super();
    }

}
