package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Complext type for the period for which the transformation is to be run.
 */
public class TransformationRunPeriodComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The relative period defined with respect to the current date or any
     * other date.
     */
    private nl.ixvodex.fews.castor.RelativePeriodComplexType _relativePeriod;

    /**
     * Field _transformationRunPeriodComplexTypeChoiceSequenceSequence.
     */
    private nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence _transformationRunPeriodComplexTypeChoiceSequenceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationRunPeriodComplexTypeChoiceSequence() 
     {
        // Both fields start null. relativePeriod is required by the descriptor, so validate fails
        // until it is set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'relativePeriod'. The field
     * 'relativePeriod' has the following description: The
     * relative period defined with respect to the current date or
     * any other date.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod(
    ) {
        // Null until set or unmarshalled.
        return this._relativePeriod;
    } //-- nl.ixvodex.fews.castor.RelativePeriodComplexType getRelativePeriod() 

    /**
     * Returns the value of field
     * 'transformationRunPeriodComplexTypeChoiceSequenceSequence'.
     * 
     * @return the value of field
     * 'TransformationRunPeriodComplexTypeChoiceSequenceSequence'.
     */
    public nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence getTransformationRunPeriodComplexTypeChoiceSequenceSequence(
    ) {
        // The nested sequence is optional; null means none of its elements are present.
        return this._transformationRunPeriodComplexTypeChoiceSequenceSequence;
    } //-- nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence getTransformationRunPeriodComplexTypeChoiceSequenceSequence() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException maps to false; other exceptions propagate.
        try {
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes relativePeriod first, followed by the nested sequence's elements, following the
        // sequence compositor in the descriptor.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'relativePeriod'. The field
     * 'relativePeriod' has the following description: The
     * relative period defined with respect to the current date or
     * any other date.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(
            final nl.ixvodex.fews.castor.RelativePeriodComplexType relativePeriod) {
        // Passing null removes the required relativePeriod, which validation then reports.
        this._relativePeriod = relativePeriod;
    } //-- void setRelativePeriod(nl.ixvodex.fews.castor.RelativePeriodComplexType) 

    /**
     * Sets the value of field
     * 'transformationRunPeriodComplexTypeChoiceSequenceSequence'.
     * 
     * @param transformationRunPeriodComplexTypeChoiceSequenceSequ
     * the value of field
     * 'transformationRunPeriodComplexTypeChoiceSequenceSequence'.
     */
    public void setTransformationRunPeriodComplexTypeChoiceSequenceSequence(
            final nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence transformationRunPeriodComplexTypeChoiceSequenceSequ) {
        // The nested sequence has no element of its own. Its cardinalTimeStep, extendStart and
        // extendEnd elements are written directly after relativePeriod.
        this._transformationRunPeriodComplexTypeChoiceSequenceSequence = transformationRunPeriodComplexTypeChoiceSequenceSequ;
    } //-- void setTransformationRunPeriodComplexTypeChoiceSequenceSequence(nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequenceSequence) 

    /**
     * Method unmarshalTransformationRunPeriodComplexTypeChoiceSequence.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence
     */
    public static nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence unmarshalTransformationRunPeriodComplexTypeChoiceSequence(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to Castor.
        return (nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence.class, reader);
    } //-- nl.ixvodex.fews.castor.TransformationRunPeriodComplexTypeChoiceSequence unmarshalTransformationRunPeriodComplexTypeChoiceSequence(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Checks this object and the nested sequence against their descriptors.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
