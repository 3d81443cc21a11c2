/*
 * Castor-bound bean pairing a statistic type from
 * CombinedTimeSeriesStatisticalFunctionEnumStringType with an optional weight attribute id string.
 * It has no base type and no defaults, so both fields stay null until set or unmarshalled. marshal
 * writes it out, the static unmarshal method reads one from a Reader, and validate and isValid
 * check it against the rules in its descriptor class.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.CombinedTimeSeriesStatisticalFunctionEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class CombinedTimeSeriesStatisticalFunctionComplexType implements Serializable {
    private CombinedTimeSeriesStatisticalFunctionEnumStringType _statisticType;
    private String _weightAttributeId;

    public CombinedTimeSeriesStatisticalFunctionEnumStringType getStatisticType() {
        return _statisticType;
    }

    public String getWeightAttributeId() {
        return _weightAttributeId;
    }

    /**
     * Catches the ValidationException from validate, so a missing statisticType shows up here only
     * as false.
     */
    public boolean isValid() {
        try {
            validate();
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

    public void setStatisticType(CombinedTimeSeriesStatisticalFunctionEnumStringType statisticType) {
        _statisticType = statisticType;
    }

    public void setWeightAttributeId(String weightAttributeId) {
        _weightAttributeId = weightAttributeId;
    }

    public static CombinedTimeSeriesStatisticalFunctionComplexType unmarshalCombinedTimeSeriesStatisticalFunctionComplexType(Reader reader) throws MarshalException, ValidationException {
        // Castor builds the object from the element names registered in the descriptor; the result
        // is cast to this class.
        return (CombinedTimeSeriesStatisticalFunctionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CombinedTimeSeriesStatisticalFunctionComplexType.class,
                reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
