/*
 * Binds one modifier element to XML through Castor and declares no fields of its own, so every
 * value it carries comes from ModifierBaseComplexType. marshal writes this object to a Writer or a
 * SAX ContentHandler, and the static unmarshal method reads one back from a Reader. validate runs
 * a Castor Validator over the object, and isValid wraps that call into a yes-or-no answer.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * A specific modifier for blending values.
 */
public class BlendingStepsModifierComplexType extends nl.ixvodex.fews.castor.ModifierBaseComplexType implements Serializable
{


      //----------------/
     //- Constructors -/
    //----------------/

    /**
     * Default constructor
     */
    public BlendingStepsModifierComplexType()
    {
        super();
    } //-- nl.ixvodex.fews.castor.BlendingStepsModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/


    @Override
    public boolean isValid()
    {
        try {
            // Only a ValidationException is turned into false; any other exception thrown by
            // validate still reaches the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    @Override
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    @Override
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.BlendingStepsModifierComplexType
     */
    public static nl.ixvodex.fews.castor.BlendingStepsModifierComplexType unmarshalBlendingStepsModifierComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the object from the XML. The cast throws ClassCastException if the result
        // is not of this class.
        return (nl.ixvodex.fews.castor.BlendingStepsModifierComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BlendingStepsModifierComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BlendingStepsModifierComplexType unmarshalBlendingStepsModifierComplexType(java.io.Reader)

    @Override
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call, so no validation state is carried from one call to
        // the next.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate()

}
