/*
 * Configures a pump speed-discharge table function on top of the shared
 * function-with-coefficient-set base. It has two input variables, status and speed, one output
 * variable, discharge, and a choice object that supplies the coefficients. The className field
 * holds a fully qualified class name, with a fixed default. All fields are plain references set
 * through the setters. Marshal, unmarshal and validate pass the whole object to Castor.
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

public class StructurePumpSpeedDischargeTableComplexType extends FunctionWithCoefficientSetBaseComplexType implements Serializable {
    private InputVariableComplexType _status;
    private InputVariableComplexType _speed;
    private StructurePumpSpeedDischargeTableComplexTypeChoice _structurePumpSpeedDischargeTableComplexTypeChoice;
    private OutputVariableComplexType _discharge;
    /**
     * Default fully qualified class name; each new instance starts with it and keeps it until
     * setClassName replaces it, null included.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructurePumpSpeedDischargeTableFunction";

    public StructurePumpSpeedDischargeTableComplexType() {
        // Stores the same default through the setter, so getClassName reports it before any other
        // call.
        this.setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.structure.StructurePumpSpeedDischargeTableFunction");
    }

    public String getClassName() {
        return this._className;
    }

    public OutputVariableComplexType getDischarge() {
        return this._discharge;
    }

    public InputVariableComplexType getSpeed() {
        return this._speed;
    }

    public InputVariableComplexType getStatus() {
        return this._status;
    }

    public StructurePumpSpeedDischargeTableComplexTypeChoice getStructurePumpSpeedDischargeTableComplexTypeChoice() { return this._structurePumpSpeedDischargeTableComplexTypeChoice; }

    /**
     * Returns false only for ValidationException; other failures during validation propagate.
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

    public void setClassName(String className) { this._className = className; }

    public void setDischarge(OutputVariableComplexType discharge) {
        this._discharge = discharge;
    }

    public void setSpeed(InputVariableComplexType speed) {
        this._speed = speed;
    }

    public void setStatus(InputVariableComplexType status) {
        this._status = status;
    }

    public void setStructurePumpSpeedDischargeTableComplexTypeChoice(StructurePumpSpeedDischargeTableComplexTypeChoice structurePumpSpeedDischargeTableComplexTypeChoice) {
        this._structurePumpSpeedDischargeTableComplexTypeChoice = structurePumpSpeedDischargeTableComplexTypeChoice;
    }

    /**
     * Parses XML from the reader into a new instance; read or validation problems surface as
     * MarshalException or ValidationException.
     */
    public static StructurePumpSpeedDischargeTableComplexType unmarshalStructurePumpSpeedDischargeTableComplexType(Reader reader) throws MarshalException, ValidationException {
        return (StructurePumpSpeedDischargeTableComplexType) Unmarshaller.unmarshal(StructurePumpSpeedDischargeTableComplexType.class, reader);
    }

    /**
     * Castor's Validator checks this object against the field rules in its class descriptor.
     */
    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
