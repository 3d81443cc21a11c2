/*
 * Holds one side of an XML choice, either a nested ForecastLengthGroup or a boolean flag, and
 * binds it to XML through Castor. The marshal methods write the object with Castor's Marshaller.
 * The static unmarshal method reads one from a Reader, and validate or isValid check it with
 * Castor's Validator. A separate has-flag records whether the boolean was ever set, since a
 * primitive cannot be null.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class StateSelectionForecastLengthSequenceGroupChoice implements Serializable {

    private ForecastLengthGroup _forecastLengthGroup;

    private boolean _useForecastLengthFromInteractiveForecastDisplay;

    /**
     * Only the setter sets this, and nothing in this class clears it; while it is false, the false
     * in the value field is just the default, not a given value.
     */
    private boolean _has_useForecastLengthFromInteractiveForecastDisplay;

    public StateSelectionForecastLengthSequenceGroupChoice() {
        super();
    }

    public ForecastLengthGroup getForecastLengthGroup() {
        return this._forecastLengthGroup;
    }

    public boolean getUseForecastLengthFromInteractiveForecastDisplay() {
        return this._useForecastLengthFromInteractiveForecastDisplay;
    }

    public boolean hasUseForecastLengthFromInteractiveForecastDisplay() {
        return this._has_useForecastLengthFromInteractiveForecastDisplay;
    }

    /**
     * Turns the ValidationException from validate into false, so callers get a yes/no answer
     * without the reason.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setForecastLengthGroup(final ForecastLengthGroup forecastLengthGroup) {
        this._forecastLengthGroup = forecastLengthGroup;
    }

    public void setUseForecastLengthFromInteractiveForecastDisplay(
            final boolean useForecastLengthFromInteractiveForecastDisplay) {
        this._useForecastLengthFromInteractiveForecastDisplay = useForecastLengthFromInteractiveForecastDisplay;
        // Marks the flag as present even when false is passed, so
        // hasUseForecastLengthFromInteractiveForecastDisplay returns true after any call.
        this._has_useForecastLengthFromInteractiveForecastDisplay = true;
    }

    /**
     * Casts Castor's result to this type; the Reader must hold XML that maps to this class, or
     * unmarshalling or the cast fails.
     */
    public static StateSelectionForecastLengthSequenceGroupChoice unmarshalStateSelectionForecastLengthSequenceGroupChoice(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (StateSelectionForecastLengthSequenceGroupChoice) Unmarshaller.unmarshal(
                StateSelectionForecastLengthSequenceGroupChoice.class, reader);
    }

    /**
     * Builds a fresh Validator on each call and passes it the whole object.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
