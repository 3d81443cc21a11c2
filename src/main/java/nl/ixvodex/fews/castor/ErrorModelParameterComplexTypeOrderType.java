/*
 * Declares an empty serializable class whose only member is a public no-argument constructor, so
 * its instances carry no state.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ErrorModelParameterComplexTypeOrderType.
 * 
 */
public class ErrorModelParameterComplexTypeOrderType
implements java.io.Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    public ErrorModelParameterComplexTypeOrderType() 
     {
        // Only Object's constructor runs here, because the class declares no fields to initialise.
        super();
    } //-- nl.ixvodex.fews.castor.ErrorModelParameterComplexTypeOrderType()

}
