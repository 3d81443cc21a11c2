/*
 * Holds the first alternative of the spatial inverse-distance choice: a required point count and
 * an optional backup point count. Each count is an int paired with a flag that records whether it
 * was set. Castor reads and writes the counts through the getters, has-methods, setters and
 * delete-method named in InterpolationSpatialInverseDistanceComplexTypeChoice2SequenceDescriptor.
 * The validate, marshal and unmarshal methods pass the object to Castor's Validator, Marshaller
 * and Unmarshaller.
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

public class InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence implements Serializable {

    /**
     * Starts at 8 with its flag false, so a new object returns 8 from getNumberOfPoints() while
     * hasNumberOfPoints() still reports false until setNumberOfPoints is called.
     */
    private int _numberOfPoints = 8;
    private boolean _has_numberOfPoints;
    private int _numberOfBackupPoints;
    private boolean _has_numberOfBackupPoints;

    /**
     * Clears only the flag and leaves the value in place. After setNumberOfBackupPoints(3) and
     * then this call, the getter still returns 3 but hasNumberOfBackupPoints() is false.
     */
    public void deleteNumberOfBackupPoints() {
        this._has_numberOfBackupPoints = false;
    }

    public int getNumberOfBackupPoints() {
        return this._numberOfBackupPoints;
    }

    public int getNumberOfPoints() {
        return this._numberOfPoints;
    }

    public boolean hasNumberOfBackupPoints() {
        return this._has_numberOfBackupPoints;
    }

    public boolean hasNumberOfPoints() {
        return this._has_numberOfPoints;
    }

    /**
     * Turns a validation failure into false instead of an exception; the reason for the failure is
     * dropped.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setNumberOfBackupPoints(int numberOfBackupPoints) {
        this._numberOfBackupPoints = numberOfBackupPoints;
        this._has_numberOfBackupPoints = true;
    }

    public void setNumberOfPoints(int numberOfPoints) {
        this._numberOfPoints = numberOfPoints;
        this._has_numberOfPoints = true;
    }

    /**
     * Parses XML from reader into a new instance and casts the result; malformed input surfaces as
     * MarshalException and rule violations as ValidationException.
     */
    public static InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence unmarshalInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence(Reader reader)
            throws MarshalException, ValidationException {
        return (InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence)
                Unmarshaller.unmarshal(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence.class, reader);
    }

    public void validate()
            throws ValidationException {
        // A new Validator per call checks the descriptor's rules, including that numberOfPoints
        // has been set.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
