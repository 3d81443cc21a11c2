package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.RuleTypeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * 
 *         Describes an explicitly defined transition rule, identified by its id.
 *       
 */
public class TransitionRuleComplexType implements java.io.Serializable {
    /**
     * Every field starts as null and stays null until its setter runs. No getter supplies a
     * default, so callers must handle null for any element absent from the XML.
     */
    private String _id;

    private RuleTypeEnumStringType _ruleType;

    /**
     * Holds whichever alternative of the schema choice was present. Which members are filled is
     * decided inside TransitionRuleComplexTypeChoice, not here.
     */
    private TransitionRuleComplexTypeChoice _transitionRuleComplexTypeChoice;

    private RuleCriteriasComplexType _transitionCondition;

    private TimeOffset _timeOffset;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransitionRuleComplexType()
    {
        super();
    } //-- nl.ixvodex.fews.castor.TransitionRuleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    } //-- java.lang.String getId() 

    /**
     * Returns the value of field 'ruleType'.
     * 
     * @return the value of field 'RuleType'.
     */
    public nl.ixvodex.fews.castor.types.RuleTypeEnumStringType getRuleType()
    {
        return this._ruleType;
    } //-- nl.ixvodex.fews.castor.types.RuleTypeEnumStringType getRuleType() 

    /**
     * Returns the value of field 'timeOffset'.
     * 
     * @return the value of field 'TimeOffset'.
     */
    public nl.ixvodex.fews.castor.TimeOffset getTimeOffset()
    {
        return this._timeOffset;
    } //-- nl.ixvodex.fews.castor.TimeOffset getTimeOffset() 

    /**
     * Returns the value of field 'transitionCondition'.
     * 
     * @return the value of field 'TransitionCondition'.
     */
    public nl.ixvodex.fews.castor.RuleCriteriasComplexType getTransitionCondition()
    {
        return this._transitionCondition;
    } //-- nl.ixvodex.fews.castor.RuleCriteriasComplexType getTransitionCondition() 

    /**
     * Returns the value of field 'transitionRuleComplexTypeChoice'.
     * 
     * @return the value of field 'TransitionRuleComplexTypeChoice'
     */
    public nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice getTransitionRuleComplexTypeChoice()
    {
        return this._transitionRuleComplexTypeChoice;
    } //-- nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice getTransitionRuleComplexTypeChoice() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Only a ValidationException becomes false. Any other exception thrown while
            // validating still reaches the caller.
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
        // Castor can validate the object before writing it, so an object that fails validate() can
        // also make this call throw ValidationException.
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
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(java.lang.String id)
    {
        // Stored as given. This setter rejects neither null, empty nor repeated ids.
        this._id = id;
    } //-- void setId(java.lang.String) 

    /**
     * Sets the value of field 'ruleType'.
     * 
     * @param ruleType the value of field 'ruleType'.
     */
    public void setRuleType(nl.ixvodex.fews.castor.types.RuleTypeEnumStringType ruleType)
    {
        this._ruleType = ruleType;
    } //-- void setRuleType(nl.ixvodex.fews.castor.types.RuleTypeEnumStringType) 

    /**
     * Sets the value of field 'timeOffset'.
     * 
     * @param timeOffset the value of field 'timeOffset'.
     */
    public void setTimeOffset(nl.ixvodex.fews.castor.TimeOffset timeOffset)
    {
        this._timeOffset = timeOffset;
    } //-- void setTimeOffset(nl.ixvodex.fews.castor.TimeOffset) 

    /**
     * Sets the value of field 'transitionCondition'.
     * 
     * @param transitionCondition the value of field
     * 'transitionCondition'.
     */
    public void setTransitionCondition(nl.ixvodex.fews.castor.RuleCriteriasComplexType transitionCondition)
    {
        this._transitionCondition = transitionCondition;
    } //-- void setTransitionCondition(nl.ixvodex.fews.castor.RuleCriteriasComplexType) 

    /**
     * Sets the value of field 'transitionRuleComplexTypeChoice'.
     * 
     * @param transitionRuleComplexTypeChoice the value of field
     * 'transitionRuleComplexTypeChoice'.
     */
    public void setTransitionRuleComplexTypeChoice(nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice transitionRuleComplexTypeChoice)
    {
        // Replaces the whole choice object. Nothing here clears or merges the alternative held
        // before.
        this._transitionRuleComplexTypeChoice = transitionRuleComplexTypeChoice;
    } //-- void setTransitionRuleComplexTypeChoice(nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice) 

    /**
     * Method unmarshal
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.TransitionRuleComplexType unmarshalTransitionRuleComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast is needed because Unmarshaller.unmarshal returns Object. The root element read
        // from the reader must map to this class.
        return (nl.ixvodex.fews.castor.TransitionRuleComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TransitionRuleComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.TransitionRuleComplexType unmarshalTransitionRuleComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is built on every call, so no validator state is carried between
        // calls.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
