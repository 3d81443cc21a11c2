/*
 * Holds the second alternative of the spatial inverse-distance choice: a required
 * points-per-quadrant count and an optional backup count per quadrant. Each count is an int that
 * sits beside a flag recording whether a setter has stored it. Castor uses the accessors through
 * InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2Descriptor, which reads the
 * has-methods and calls the delete-method to clear the optional count. Validation, marshalling and
 * unmarshalling all go through Castor's static entry points with this object.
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

public class InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2 implements Serializable {

    /**
     * Defaults to 0 with its flag false, unlike the default of 8 in the other alternative. Only
     * hasNumberOfPointsPerQuadrant() distinguishes an unset 0 from an explicitly stored 0.
     */
    private int _numberOfPointsPerQuadrant;
    private boolean _has_numberOfPointsPerQuadrant;
    private int _numberOfBackupPointsPerQuadrant;
    private boolean _has_numberOfBackupPointsPerQuadrant;

    /**
     * Resets the flag alone; getNumberOfBackupPointsPerQuadrant() keeps returning the last stored
     * value, for example 2 after setNumberOfBackupPointsPerQuadrant(2).
     */
    public void deleteNumberOfBackupPointsPerQuadrant() {
        this._has_numberOfBackupPointsPerQuadrant = false;
    }

    public int getNumberOfBackupPointsPerQuadrant() {
        return this._numberOfBackupPointsPerQuadrant;
    }

    public int getNumberOfPointsPerQuadrant() {
        return this._numberOfPointsPerQuadrant;
    }

    public boolean hasNumberOfBackupPointsPerQuadrant() {
        return this._has_numberOfBackupPointsPerQuadrant;
    }

    public boolean hasNumberOfPointsPerQuadrant() {
        return this._has_numberOfPointsPerQuadrant;
    }

    /**
     * Reports validity as a boolean by running validate() and catching its exception.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML to out, validating it first; a validation failure stops the write
     * with ValidationException.
     */
    public void marshal(Writer out)
            throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same as the Writer form but emits SAX events to handler, which can also raise IOException.
     */
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setNumberOfBackupPointsPerQuadrant(int numberOfBackupPointsPerQuadrant) {
        this._numberOfBackupPointsPerQuadrant = numberOfBackupPointsPerQuadrant;
        this._has_numberOfBackupPointsPerQuadrant = true;
    }

    /**
     * Storing any int, including 0 or a negative value, sets the flag; the descriptor's
     * IntegerValidator has no range configured.
     */
    public void setNumberOfPointsPerQuadrant(int numberOfPointsPerQuadrant) {
        this._numberOfPointsPerQuadrant = numberOfPointsPerQuadrant;
        this._has_numberOfPointsPerQuadrant = true;
    }

    /**
     * Reads an instance of this class from reader; the cast cannot fail because the class to build
     * is passed explicitly.
     */
    public static InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2 unmarshalInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2(Reader reader)
            throws MarshalException, ValidationException {
        return (InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2)
                Unmarshaller.unmarshal(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2.class, reader);
    }

    public void validate()
            throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
