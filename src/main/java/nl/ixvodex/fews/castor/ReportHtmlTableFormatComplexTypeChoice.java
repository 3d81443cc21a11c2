/*
 * Holds the two alternatives of a choice group, a relative whole period or a season condition, and
 * marshals, unmarshals and validates itself through Castor. Both members are object references, so
 * an unset alternative is simply null and needs no presence flag.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ReportHtmlTableFormatComplexTypeChoice implements java.io.Serializable {

    private RelativePeriodComplexType _relativeWholePeriod;

    private SeasonConditionComplexType _season;

    public ReportHtmlTableFormatComplexTypeChoice() {
        super();
    }

    /**
     * Returns null unless setRelativeWholePeriod stored a value.
     */
    public RelativePeriodComplexType getRelativeWholePeriod() {
        return this._relativeWholePeriod;
    }

    public SeasonConditionComplexType getSeason() {
        return this._season;
    }

    /**
     * Gives false on any validation failure and drops the exception; call validate to get the
     * reason.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to Castor's static marshaller, which can throw ValidationException before writing
     * invalid content.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setRelativeWholePeriod(RelativePeriodComplexType relativeWholePeriod) {
        this._relativeWholePeriod = relativeWholePeriod;
    }

    public void setSeason(SeasonConditionComplexType season) {
        this._season = season;
    }

    /**
     * Builds an instance from the XML in the reader; the cast matches the class passed to the
     * unmarshaller.
     */
    public static ReportHtmlTableFormatComplexTypeChoice unmarshalReportHtmlTableFormatComplexTypeChoice(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ReportHtmlTableFormatComplexTypeChoice) Unmarshaller.unmarshal(
                ReportHtmlTableFormatComplexTypeChoice.class, reader);
    }

    /**
     * Creates a new Validator on each call; failures surface as ValidationException.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
