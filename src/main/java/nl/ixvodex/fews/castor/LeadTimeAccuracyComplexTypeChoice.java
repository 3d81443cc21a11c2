package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Holds the two alternatives of a lead time accuracy definition: lead times or lead time periods.
 * Its descriptor has no XML name, so the chosen element is written directly inside the enclosing
 * LeadTimeAccuracyComplexType.
 */
public class LeadTimeAccuracyComplexTypeChoice implements java.io.Serializable
{

    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private LeadTimePeriodsComplexType _leadTimePeriods;

    /**
     * Either field may be null. The setters do not clear each other, so the rule that only one
     * alternative is used is checked during validation against the choice descriptor, not by this
     * class.
     */
    private LeadTimesComplexType _leadTimes;


    // ----------------/
    // - Constructors -/
    // ----------------/

    public LeadTimeAccuracyComplexTypeChoice()
    {
        super();
    } //-- nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice


    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'leadTimePeriods'.
     *
     * @return the value of field 'LeadTimePeriods'.
     */
    public LeadTimePeriodsComplexType getLeadTimePeriods()
    {
        return this._leadTimePeriods;
    } //-- LeadTimePeriodsComplexType getLeadTimePeriods()

    /**
     * Returns the value of field 'leadTimes'.
     *
     * @return the value of field 'LeadTimes'.
     */
    public LeadTimesComplexType getLeadTimes()
    {
        return this._leadTimes;
    } //-- LeadTimesComplexType getLeadTimes()

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Only ValidationException is caught and turned into false, and its message is lost. Call
        // validate() when the reason is needed. Other runtime exceptions still propagate.
        try
        {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    } //-- boolean isValid()

    /**
     * Method marshal.
     *
     * @param out
     * @throws org.exolab.castor.xml.MarshalException              if object is
     *                                                             null or if
     *                                                             any
     *                                                             SAXException
     *                                                             is thrown
     *                                                             during
     *                                                             marshaling
     * @throws org.exolab.castor.xml.ValidationException           if this
     *                                                             object is
     *                                                             an invalid
     *                                                             instance
     *                                                             according
     *                                                             to the
     *                                                             schema
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer)

    /**
     * Method marshal.
     *
     * @param handler
     * @throws java.io.IOException                                 if an IOException occurs during marshaling
     * @throws org.exolab.castor.xml.ValidationException           if this
     *                                                             object is
     *                                                             an invalid
     *                                                             instance
     *                                                             according
     *                                                             to the
     *                                                             schema
     * @throws org.exolab.castor.xml.MarshalException              if object is
     *                                                             null or if
     *                                                             any
     *                                                             SAXException
     *                                                             is thrown
     *                                                             during
     *                                                             marshaling
     */
    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler)

    /**
     * Sets the value of field 'leadTimePeriods'.
     *
     * @param leadTimePeriods the value of field 'leadTimePeriods'.
     */
    public void setLeadTimePeriods(LeadTimePeriodsComplexType leadTimePeriods)
    {
        // Only leadTimePeriods changes and leadTimes keeps its value, so setting both leaves an
        // object that breaks the choice rule.
        this._leadTimePeriods = leadTimePeriods;
    } //-- void setLeadTimePeriods(LeadTimePeriodsComplexType)

    /**
     * Sets the value of field 'leadTimes'.
     *
     * @param leadTimes the value of field 'leadTimes'.
     */
    public void setLeadTimes(LeadTimesComplexType leadTimes)
    {
        // Like setLeadTimePeriods, this does not clear the other alternative.
        this._leadTimes = leadTimes;
    } //-- void setLeadTimes(LeadTimesComplexType)

    /**
     * Method unmarshalLeadTimeAccuracyComplexTypeChoice.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice
     * @throws org.exolab.castor.xml.MarshalException     if object is
     *                                                    null or if
     *                                                    any
     *                                                    SAXException
     *                                                    is thrown
     *                                                    during
     *                                                    marshaling
     * @throws org.exolab.castor.xml.ValidationException  if this
     *                                                    object is
     *                                                    an invalid
     *                                                    instance
     *                                                    according
     *                                                    to the
     *                                                    schema
     */
    public static LeadTimeAccuracyComplexTypeChoice unmarshalLeadTimeAccuracyComplexTypeChoice(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The class argument selects the descriptor Castor uses, so the result has this type
        // unless an exception is thrown.
        return (LeadTimeAccuracyComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.LeadTimeAccuracyComplexTypeChoice unmarshalLeadTimeAccuracyComplexTypeChoice(java.io.Reader)

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     *                                                   object is
     *                                                   an invalid
     *                                                   instance
     *                                                   according
     *                                                   to the
     *                                                   schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is created on every call. It checks this object against its descriptor,
        // including the choice between the two fields.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate()

}
