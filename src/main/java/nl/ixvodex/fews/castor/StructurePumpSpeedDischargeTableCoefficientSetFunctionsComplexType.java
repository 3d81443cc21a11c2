/*
 * Represents the functions variant of a speed-discharge coefficient set: the common functions base
 * plus a single speedDischargeTableRecord functions object. It stores that one object by reference
 * through its getter and setter. It passes itself to Castor to marshal, unmarshal or validate, and
 * the matching descriptor marks the record as required, so validation fails while it is null.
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

public class StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType extends CoefficientSetFunctionsBaseComplexType implements Serializable {
    /**
     * Single record of functions, null until set or filled in by unmarshalling.
     */
    private StructurePumpSpeedDischargeTableRecordFunctionsComplexType _speedDischargeTableRecord;

    public StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType() {
    }

    public StructurePumpSpeedDischargeTableRecordFunctionsComplexType getSpeedDischargeTableRecord() {
        return this._speedDischargeTableRecord;
    }

    /**
     * Maps ValidationException to false; other exceptions from validation still propagate.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException ex) {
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

    public void setSpeedDischargeTableRecord(StructurePumpSpeedDischargeTableRecordFunctionsComplexType speedDischargeTableRecord) {
        this._speedDischargeTableRecord = speedDischargeTableRecord;
    }

    public static StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType unmarshalStructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType(Reader reader) throws MarshalException, ValidationException {
        // Builds a new instance from the XML in the reader; read or validation problems surface as
        // MarshalException or ValidationException.
        return (StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType) Unmarshaller.unmarshal(StructurePumpSpeedDischargeTableCoefficientSetFunctionsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
