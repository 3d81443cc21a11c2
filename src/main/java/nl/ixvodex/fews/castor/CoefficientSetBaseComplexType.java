package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Üse in sub types
**/
public class CoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * If given the lower limit in SI-units.
     */
    private float _lowerLimit;

    /**
     * keeps track of state for field: _lowerLimit
     */
    private boolean _has_lowerLimit;

    /**
     * If given the upper limit in SI-units.
     */
    private float _upperLimit;

    /**
     * keeps track of state for field: _upperLimit
     */
    private boolean _has_upperLimit;


      //----------------/
     //- Constructors -/
    //----------------/

    public CoefficientSetBaseComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteLowerLimit()
    {
        // Clears only the presence flag. The stored float keeps its old value, so getLowerLimit
        // still returns it after this call.
        this._has_lowerLimit= false;
    }

    public void deleteUpperLimit()
    {
        // Same as deleteLowerLimit: the flag drops, the old upper value stays in the field.
        this._has_upperLimit= false;
    }

    /**
     * Returns the value of field 'lowerLimit'. The field
     * 'lowerLimit' has the following description: If given the
     * lower limit in SI-units.
     * 
     * @return the value of field 'LowerLimit'.
    **/
    public float getLowerLimit()
    {
        // Returns 0.0 if never set, and the last set value after deleteLowerLimit. A zero limit
        // and a missing one look the same here, so check hasLowerLimit first.
        return this._lowerLimit;
    }

    /**
     * Returns the value of field 'upperLimit'. The field
     * 'upperLimit' has the following description: If given the
     * upper limit in SI-units.
     * 
     * @return the value of field 'UpperLimit'.
    **/
    public float getUpperLimit()
    {
        return this._upperLimit;
    }

    /**
     * Method hasLowerLimit
     */
     public boolean hasLowerLimit()
    {
        return this._has_lowerLimit;
    }

    /**
     * Method hasUpperLimit
     */
     public boolean hasUpperLimit()
    {
        return this._has_upperLimit;
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Any ValidationException becomes false and its message is dropped. Call validate directly
        // to see which rule failed.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     */
    public void marshal(java.io.Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'lowerLimit'. The field
     * 'lowerLimit' has the following description: If given the
     * lower limit in SI-units.
     * 
     * @param lowerLimit the value of field 'lowerLimit'.
    **/
    public void setLowerLimit(float lowerLimit)
    {
        this._lowerLimit = lowerLimit;
        // Any float counts as present once set, including 0 and NaN, until deleteLowerLimit is
        // called.
        this._has_lowerLimit = true;
    }

    /**
     * Sets the value of field 'upperLimit'. The field
     * 'upperLimit' has the following description: If given the
     * upper limit in SI-units.
     * 
     * @param upperLimit the value of field 'upperLimit'.
    **/
    public void setUpperLimit(float upperLimit)
    {
        this._upperLimit = upperLimit;
        // Setting the flag here is what lets the descriptor write upperLimit out; assigning the
        // field alone would leave it unmarshalled.
        this._has_upperLimit = true;
    }

    /**
     * Method unmarshalCoefficientSetBaseComplexType
     * 
     * 
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.CoefficientSetBaseComplexType unmarshalCoefficientSetBaseComplexType(java.io.Reader reader)
        throws MarshalException, ValidationException
    {
        // Reads a document whose root maps to this class. Malformed or non-matching input surfaces
        // as MarshalException or ValidationException, not null.
        return (nl.ixvodex.fews.castor.CoefficientSetBaseComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CoefficientSetBaseComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws ValidationException
    {
        // The rules checked come from the class descriptor for this type, not from code in this
        // class.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
