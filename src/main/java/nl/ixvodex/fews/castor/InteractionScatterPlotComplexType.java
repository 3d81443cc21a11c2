package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Scatter plot content made of three parts: an optional InteractionScatterPlotComplexTypeSequence
 * group, an optional dataLine element, and a required ScatterPlotElements group. Both groups are
 * containers in the descriptor, so their children sit directly in this element with no wrapper.
 */
public class InteractionScatterPlotComplexType implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _interactionScatterPlotComplexTypeSequence
     */
    private nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence _interactionScatterPlotComplexTypeSequence;

    /**
     * Field _dataLine
     */
    private nl.ixvodex.fews.castor.DataLineComplexType _dataLine;

    /**
     * Field _scatterPlotElements
     */
    private nl.ixvodex.fews.castor.ScatterPlotElements _scatterPlotElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractionScatterPlotComplexType()
    {
        super();    } //-- nl.ixvodex.fews.castor.InteractionScatterPlotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dataLine'.
     * 
     * @return the value of field 'dataLine'.
     */
    public nl.ixvodex.fews.castor.DataLineComplexType getDataLine()
    {
        // Null when no dataLine element was read. The descriptor allows that.
        return this._dataLine;
    } //-- nl.ixvodex.fews.castor.DataLineComplexType getDataLine() 

    /**
     * Returns the value of field
     * 'interactionScatterPlotComplexTypeSequence'.
     * 
     * @return the value of field
     * 'interactionScatterPlotComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence getInteractionScatterPlotComplexTypeSequence()
    {
        // Null when the optional group was absent.
        return this._interactionScatterPlotComplexTypeSequence;
    } //-- nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence getInteractionScatterPlotComplexTypeSequence() 

    /**
     * Returns the value of field 'scatterPlotElements'.
     * 
     * @return the value of field 'scatterPlotElements'.
     */
    public nl.ixvodex.fews.castor.ScatterPlotElements getScatterPlotElements()
    {
        // Required by the descriptor, so null here makes validate fail.
        return this._scatterPlotElements;
    } //-- nl.ixvodex.fews.castor.ScatterPlotElements getScatterPlotElements() 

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
            // Any ValidationException becomes false. Other exceptions propagate.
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
     * Sets the value of field 'dataLine'.
     * 
     * @param dataLine the value of field 'dataLine'.
     */
    public void setDataLine(nl.ixvodex.fews.castor.DataLineComplexType dataLine)
    {
        // Null is accepted and stays valid, since dataLine has no minimum occurrence.
        this._dataLine = dataLine;
    } //-- void setDataLine(nl.ixvodex.fews.castor.DataLineComplexType) 

    /**
     * Sets the value of field
     * 'interactionScatterPlotComplexTypeSequence'.
     * 
     * @param interactionScatterPlotComplexTypeSequence the value
     * of field 'interactionScatterPlotComplexTypeSequence'.
     */
    public void setInteractionScatterPlotComplexTypeSequence(nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence interactionScatterPlotComplexTypeSequence)
    {
        this._interactionScatterPlotComplexTypeSequence = interactionScatterPlotComplexTypeSequence;
    } //-- void setInteractionScatterPlotComplexTypeSequence(nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence) 

    /**
     * Sets the value of field 'scatterPlotElements'.
     * 
     * @param scatterPlotElements the value of field
     * 'scatterPlotElements'.
     */
    public void setScatterPlotElements(nl.ixvodex.fews.castor.ScatterPlotElements scatterPlotElements)
    {
        // Null is accepted here, but it later fails validate and marshal.
        this._scatterPlotElements = scatterPlotElements;
    } //-- void setScatterPlotElements(nl.ixvodex.fews.castor.ScatterPlotElements) 

    /**
     * Method unmarshal
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.InteractionScatterPlotComplexType
     */
    public static nl.ixvodex.fews.castor.InteractionScatterPlotComplexType unmarshalInteractionScatterPlotComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.InteractionScatterPlotComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.InteractionScatterPlotComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.InteractionScatterPlotComplexType unmarshalInteractionScatterPlotComplexType(java.io.Reader) 

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Validates against InteractionScatterPlotComplexTypeDescriptor. Of the three fields, only
        // scatterPlotElements must be non-null.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
