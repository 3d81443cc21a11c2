/*
 * Holds the two alternatives of the scroller choice: a relative view period object and a
 * show-all-data flag. The boolean is paired with a has flag so the mapping can tell an explicit
 * false from a value that was never set. marshal, unmarshal and validate pass the object to
 * Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class RelativeViewPeriodScrollerComplexTypeChoice implements Serializable {
    private TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;
    /**
     * Defaults to false, so getShowAllData returns false until a value is set; hasShowAllData
     * tells the two cases apart.
     */
    private boolean _showAllData = false;
    private boolean _has_showAllData;

    public TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod() {
        return this._relativeViewPeriod;
    }

    public boolean getShowAllData() {
        return this._showAllData;
    }

    public boolean hasShowAllData() {
        return this._has_showAllData;
    }

    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setRelativeViewPeriod(TimeSeriesSetRelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    public void setShowAllData(boolean showAllData) {
        // Records that a value was given; no method in this class clears the has flag again.
        this._showAllData = showAllData;
        this._has_showAllData = true;
    }

    public static RelativeViewPeriodScrollerComplexTypeChoice unmarshalRelativeViewPeriodScrollerComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
        // Builds the choice from the reader's XML using the mapping Castor finds for this class.
        return (RelativeViewPeriodScrollerComplexTypeChoice) Unmarshaller.unmarshal(RelativeViewPeriodScrollerComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
