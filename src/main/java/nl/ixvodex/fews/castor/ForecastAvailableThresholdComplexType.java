/*
 * Holds a threshold reference with a string id, an optional integer intId and a name, bound to XML
 * by Castor. It uses marshal, unmarshal and validate entry points that delegate to Castor's
 * Marshaller, Unmarshaller and Validator. A separate flag records whether intId is present,
 * because an int cannot be null.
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

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class ForecastAvailableThresholdComplexType implements Serializable {

    private String _id;
    private int _intId;
    // Set true by setIntId and false by deleteIntId; check hasIntId before relying on getIntId.
    private boolean _has_intId;
    private String _name;


    public void deleteIntId() {
        // Only the flag is reset; _intId keeps its last value. For example, setIntId(7) then
        // deleteIntId() leaves getIntId() at 7.
        this._has_intId = false;
    }

    public String getId() {
        return this._id;
    }

    public int getIntId() {
        return this._intId;
    }

    public String getName() {
        return this._name;
    }

    public boolean hasIntId() {
        return this._has_intId;
    }

    public boolean isValid() {
        // Only ValidationException becomes false; any other runtime exception from validation
        // still propagates.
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

    public void setId(String _id) {
        this._id = _id;
    }

    public void setIntId(int _intId) {
        this._intId = _intId;
        this._has_intId = true;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public static ForecastAvailableThresholdComplexType unmarshalForecastAvailableThresholdComplexType(Reader reader) throws MarshalException, ValidationException {
        // The Unmarshaller result is cast back, so a Reader holding another type ends in a
        // ClassCastException.
        return (ForecastAvailableThresholdComplexType) Unmarshaller.unmarshal(ForecastAvailableThresholdComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        new Validator().validate(this);
    }

}
