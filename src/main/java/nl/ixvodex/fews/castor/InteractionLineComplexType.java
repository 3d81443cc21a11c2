package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds a referencePoints element plus the content of a ScatterPlotLineElements group, which its
 * descriptor writes without a wrapper element. Both are required by
 * InteractionLineComplexTypeDescriptor, but this class enforces nothing until validate runs.
 */
public class InteractionLineComplexType implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _scatterPlotLineElements
     */
    private nl.ixvodex.fews.castor.ScatterPlotLineElements _scatterPlotLineElements;

    /**
     * Field _referencePoints
     */
    private nl.ixvodex.fews.castor.ReferencePointsComplexType _referencePoints;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractionLineComplexType()
    {
        super();    } //-- nl.ixvodex.fews.castor.InteractionLineComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'referencePoints'.
     * 
     * @return the value of field 'referencePoints'.
     */
    public nl.ixvodex.fews.castor.ReferencePointsComplexType getReferencePoints()
    {
        // May be null until set or unmarshalled. In that state validate fails, since the field is
        // required.
        return this._referencePoints;
    } //-- nl.ixvodex.fews.castor.ReferencePointsComplexType getReferencePoints() 

    /**
     * Returns the value of field 'scatterPlotLineElements'.
     * 
     * @return the value of field 'scatterPlotLineElements'.
     */
    public nl.ixvodex.fews.castor.ScatterPlotLineElements getScatterPlotLineElements()
    {
        return this._scatterPlotLineElements;
    } //-- nl.ixvodex.fews.castor.ScatterPlotLineElements getScatterPlotLineElements() 

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException, such as one for a null required field, becomes false. Other
            // exceptions propagate.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * 
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'referencePoints'.
     * 
     * @param referencePoints the value of field 'referencePoints'.
     */
    public void setReferencePoints(nl.ixvodex.fews.castor.ReferencePointsComplexType referencePoints)
    {
        // Accepts null. A missing required value is reported only by validate or when marshalling.
        this._referencePoints = referencePoints;
    } //-- void setReferencePoints(nl.ixvodex.fews.castor.ReferencePointsComplexType) 

    /**
     * Sets the value of field 'scatterPlotLineElements'.
     * 
     * @param scatterPlotLineElements the value of field
     * 'scatterPlotLineElements'.
     */
    public void setScatterPlotLineElements(nl.ixvodex.fews.castor.ScatterPlotLineElements scatterPlotLineElements)
    {
        this._scatterPlotLineElements = scatterPlotLineElements;
    } //-- void setScatterPlotLineElements(nl.ixvodex.fews.castor.ScatterPlotLineElements) 

    /**
     * Method unmarshal
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.InteractionLineComplexType
     */
    public static nl.ixvodex.fews.castor.InteractionLineComplexType unmarshalInteractionLineComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.InteractionLineComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InteractionLineComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.InteractionLineComplexType unmarshalInteractionLineComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Checks against InteractionLineComplexTypeDescriptor, including that both fields are
        // non-null.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
