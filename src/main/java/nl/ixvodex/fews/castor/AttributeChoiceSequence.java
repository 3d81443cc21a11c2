package nl.ixvodex.fews.castor;

/**
 * Class AttributeChoiceSequence.
 */
public class AttributeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private org.exolab.castor.types.AnyNode _anyObject;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'anyObject'.
     * 
     * @return the value of field 'AnyObject'.
     */
    public org.exolab.castor.types.AnyNode getAnyObject(
    ) {
        return this._anyObject;
    }

    /**
     * Sets the value of field 'anyObject'.
     * 
     * @param anyObject the value of field 'anyObject'.
     */
    public void setAnyObject(
            final org.exolab.castor.types.AnyNode anyObject) {
        this._anyObject = anyObject;
    }

}
