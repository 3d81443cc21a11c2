/*
 * Holds the two alternatives of a choice group, a count of recent forecasts or a relative search
 * period, and marshals, unmarshals and validates itself through Castor. The int count has a
 * companion flag because a primitive cannot be null. The flag lets hasNumberOfRecentForecasts tell
 * a stored 0 apart from an unset field.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ReportForecastStatisticsTableComplexTypeChoice implements java.io.Serializable {

    private int _numberOfRecentForecasts;

    /**
     * Only setNumberOfRecentForecasts sets this flag to true, and nothing here resets it to false.
     */
    private boolean _has_numberOfRecentForecasts;

    private RelativePeriodComplexType _searchPeriod;

    public ReportForecastStatisticsTableComplexTypeChoice() {
        super();
    }

    /**
     * Returns 0 when the count was never set; check hasNumberOfRecentForecasts to tell the two
     * cases apart.
     */
    public int getNumberOfRecentForecasts() {
        return this._numberOfRecentForecasts;
    }

    public RelativePeriodComplexType getSearchPeriod() {
        return this._searchPeriod;
    }

    public boolean hasNumberOfRecentForecasts() {
        return this._has_numberOfRecentForecasts;
    }

    /**
     * Turns a ValidationException from validate into false, which drops the reason; call validate
     * directly to see it.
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
     * Delegates to Castor's static marshaller, which checks the object against its rules and
     * throws ValidationException when they fail.
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setNumberOfRecentForecasts(int numberOfRecentForecasts) {
        this._numberOfRecentForecasts = numberOfRecentForecasts;
        this._has_numberOfRecentForecasts = true;
    }

    public void setSearchPeriod(RelativePeriodComplexType searchPeriod) {
        this._searchPeriod = searchPeriod;
    }

    /**
     * Parses XML from the reader into an instance of this class; the cast holds because this class
     * is passed to the unmarshaller.
     */
    public static ReportForecastStatisticsTableComplexTypeChoice unmarshalReportForecastStatisticsTableComplexTypeChoice(
            java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ReportForecastStatisticsTableComplexTypeChoice) Unmarshaller.unmarshal(
                ReportForecastStatisticsTableComplexTypeChoice.class, reader);
    }

    /**
     * Creates a new Validator on each call and applies the rules Castor resolves for this class.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}//-- nl.ixvodex.fews.castor.ReportForecastStatisticsTableComplexTypeChoice
