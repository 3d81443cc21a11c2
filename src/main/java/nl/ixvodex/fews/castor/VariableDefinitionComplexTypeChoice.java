package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class VariableDefinitionComplexTypeChoice.
 */
public class VariableDefinitionComplexTypeChoice implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _timeSeriesSequenceGroup
     */
    private nl.ixvodex.fews.castor.TimeSeriesSequenceGroup _timeSeriesSequenceGroup;


    //----------------/
    //- Constructors -/
    //----------------/

    public VariableDefinitionComplexTypeChoice() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeSeriesSequenceGroup'.
     *
     * @return the value of field 'TimeSeriesSequenceGroup'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSequenceGroup getTimeSeriesSequenceGroup() {
        // Returns the stored group itself, or null if none was set.
        return this._timeSeriesSequenceGroup;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Reports validity as a boolean. Only ValidationException is caught.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws MarshalException, ValidationException {
        // Output goes through the Castor Marshaller, which may throw MarshalException or
        // ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        // The ContentHandler variant emits SAX events instead of text.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'timeSeriesSequenceGroup'.
     *
     * @param timeSeriesSequenceGroup the value of field
     *                                'timeSeriesSequenceGroup'.
     */
    public void setTimeSeriesSequenceGroup(
            final nl.ixvodex.fews.castor.TimeSeriesSequenceGroup timeSeriesSequenceGroup) {
        // Stores the reference without copying. Null is accepted and is only rejected by
        // validate().
        this._timeSeriesSequenceGroup = timeSeriesSequenceGroup;
    }

    /**
     * Method unmarshalVariableDefinitionComplexTypeChoice.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice unmarshalVariableDefinitionComplexTypeChoice(
            final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the target class is passed to the Unmarshaller.
        return (nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
            throws ValidationException {
        // Each call validates with a new Validator and throws on a failure.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
