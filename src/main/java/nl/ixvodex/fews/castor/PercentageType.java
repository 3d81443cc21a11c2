/*
 * Declares a serializable type with no fields and only a no-argument constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Percentage type.
**/
public class PercentageType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public PercentageType() {
        super();
    }

}
