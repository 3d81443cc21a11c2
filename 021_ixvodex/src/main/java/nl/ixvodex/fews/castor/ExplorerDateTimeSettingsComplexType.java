package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Castor-bound bean for the explorer's date and time settings.
 * _explorerDateTimeSettingsComplexTypeChoice holds the choice group as one object, set or replaced
 * as a whole. adjustSystemTimeAutomatically is the only primitive property, so it alone carries a
 * presence flag; the other properties are null when unset.
 */
public class ExplorerDateTimeSettingsComplexType implements Serializable {
    
    /**
     * Field _description
     */
    private String _description;
    
    /**
     * Field _explorerDateTimeSettingsComplexTypeChoice
     */
    private ExplorerDateTimeSettingsComplexTypeChoice _explorerDateTimeSettingsComplexTypeChoice;
    
    /**
     * Field _dateTimeFormat
     */
    private String _dateTimeFormat;
    
    /**
     * Field _cardinalTimeStep
     */
    private TimeStepComplexType _cardinalTimeStep;
    
    /**
     * Field _adjustSystemTimeAutomatically
     */
    private boolean _adjustSystemTimeAutomatically;
    
    /**
     * keeps track of state for field: _adjustSystemTimeAutomatically
     */
    private boolean _has_adjustSystemTimeAutomatically;
    
    
      //----------------/
     //- Constructors -/
    //----------------/
    
    public ExplorerDateTimeSettingsComplexType() {
        super();
    }
    
    
      //-----------/
     //- Methods -/
    //-----------/
    
    public void deleteAdjustSystemTimeAutomatically()
    {
        // Clears only the presence flag. The boolean keeps its last value and
        // getAdjustSystemTimeAutomatically() still returns it.
        this._has_adjustSystemTimeAutomatically= false;
    } //-- void deleteAdjustSystemTimeAutomatically()

    /**
     * Returns the value of field 'adjustSystemTimeAutomatically'.
     * 
     * @return boolean
     * @return the value of field 'adjustSystemTimeAutomatically'.
     */
    public boolean getAdjustSystemTimeAutomatically()
    {
        // Returns false both when the value was never set and when it was set to false.
        // hasAdjustSystemTimeAutomatically() tells these apart.
        return this._adjustSystemTimeAutomatically;
    } //-- boolean getAdjustSystemTimeAutomatically()

    /**
     * Returns the value of field 'cardinalTimeStep'.
     * 
     * @return TimeStepComplexType
     * @return the value of field 'cardinalTimeStep'.
     */
    public TimeStepComplexType getCardinalTimeStep()
    {
        return this._cardinalTimeStep;
    } //-- TimeStepComplexType getCardinalTimeStep()

    /**
     * Returns the value of field 'dateTimeFormat'.
     * 
     * @return String
     * @return the value of field 'dateTimeFormat'.
     */
    public String getDateTimeFormat()
    {
        return this._dateTimeFormat;
    } //-- java.lang.String getDateTimeFormat()

    /**
     * Returns the value of field 'description'.
     * 
     * @return String
     * @return the value of field 'description'.
     */
    public String getDescription()
    {
        return this._description;
    } //-- java.lang.String getDescription()

    /**
     * Returns the value of field
     * 'explorerDateTimeSettingsComplexTypeChoice'.
     * 
     * @return ExplorerDateTimeSettingsComplexTypeChoice
     * @return the value of field
     * 'explorerDateTimeSettingsComplexTypeChoice'.
     */
    public ExplorerDateTimeSettingsComplexTypeChoice getExplorerDateTimeSettingsComplexTypeChoice()
    {
        return this._explorerDateTimeSettingsComplexTypeChoice;
    } //-- ExplorerDateTimeSettingsComplexTypeChoice getExplorerDateTimeSettingsComplexTypeChoice()

    /**
     * Method hasAdjustSystemTimeAutomatically
     * 
     * 
     * 
     * @return boolean
     */
    public boolean hasAdjustSystemTimeAutomatically()
    {
        // True only between a setAdjustSystemTimeAutomatically call and the next
        // deleteAdjustSystemTimeAutomatically call.
        return this._has_adjustSystemTimeAutomatically;
    } //-- boolean hasAdjustSystemTimeAutomatically()

    /**
     * Method isValid
     * 
     * 
     * 
     * @return boolean
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException is swallowed and turned into false. Call validate() directly
            // to see why validation failed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal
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
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'adjustSystemTimeAutomatically'.
     * 
     * @param adjustSystemTimeAutomatically the value of field
     * 'adjustSystemTimeAutomatically'.
     */
    public void setAdjustSystemTimeAutomatically(boolean adjustSystemTimeAutomatically)
    {
        this._adjustSystemTimeAutomatically = adjustSystemTimeAutomatically;
        // The flag is set for both true and false, so an explicit false is kept apart from "never
        // set".
        this._has_adjustSystemTimeAutomatically = true;
    } //-- void setAdjustSystemTimeAutomatically(boolean)

    /**
     * Sets the value of field 'cardinalTimeStep'.
     * 
     * @param cardinalTimeStep the value of field 'cardinalTimeStep'
     */
    public void setCardinalTimeStep(TimeStepComplexType cardinalTimeStep)
    {
        this._cardinalTimeStep = cardinalTimeStep;
    } //-- void setCardinalTimeStep(TimeStepComplexType)

    /**
     * Sets the value of field 'dateTimeFormat'.
     * 
     * @param dateTimeFormat the value of field 'dateTimeFormat'.
     */
    public void setDateTimeFormat(String dateTimeFormat)
    {
        this._dateTimeFormat = dateTimeFormat;
    } //-- void setDateTimeFormat(java.lang.String)

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(String description)
    {
        this._description = description;
    } //-- void setDescription(java.lang.String)

    /**
     * Sets the value of field
     * 'explorerDateTimeSettingsComplexTypeChoice'.
     * 
     * @param explorerDateTimeSettingsComplexTypeChoice the value
     * of field 'explorerDateTimeSettingsComplexTypeChoice'.
     */
    public void setExplorerDateTimeSettingsComplexTypeChoice(ExplorerDateTimeSettingsComplexTypeChoice explorerDateTimeSettingsComplexTypeChoice)
    {
        this._explorerDateTimeSettingsComplexTypeChoice = explorerDateTimeSettingsComplexTypeChoice;
    } //-- void setExplorerDateTimeSettingsComplexTypeChoice(ExplorerDateTimeSettingsComplexTypeChoice)

    /**
     * Method unmarshalExplorerDateTimeSettingsComplexType
     * 
     * @param reader
     * @return ExplorerDateTimeSettingsComplexType
     */
    public static ExplorerDateTimeSettingsComplexType unmarshalExplorerDateTimeSettingsComplexType(
            java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads one whole document from reader into a new instance. Failures surface as
        // MarshalException or ValidationException; the reader is not closed here.
        return (ExplorerDateTimeSettingsComplexType) Unmarshaller.unmarshal(ExplorerDateTimeSettingsComplexType.class, reader);
    } //-- ExplorerDateTimeSettingsComplexType unmarshalExplorerDateTimeSettingsComplexType(java.io.Reader)

    /**
     * Method validate
     * 
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is made on each call, so repeated calls do not share state.
        validator.validate(this);
    } //-- void validate()
    
}
