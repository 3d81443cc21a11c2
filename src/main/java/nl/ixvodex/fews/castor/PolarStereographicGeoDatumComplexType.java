/*
 * Holds the parameters of a polar stereographic datum for Castor XML binding: an origin latitude
 * and longitude, an optional choice object, and equator and pole radii that start from built-in
 * defaults. Each double has a presence flag raised by its setter. Only the two radii can have
 * their flags lowered again, so once an origin coordinate is set its flag stays true for the life
 * of the object. Getters ignore the flags and return whatever the field holds.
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

public class PolarStereographicGeoDatumComplexType implements Serializable {
    private double _originLatitude;
    private boolean _has_originLatitude;
    private double _originLongitude;
    private boolean _has_originLongitude;
    private PolarStereographicGeoDatumComplexTypeChoice _polarStereographicGeoDatumComplexTypeChoice;
    /**
     * The getters return these starting values until a setter runs, while hasEquatorRadius and
     * hasPoleRadius stay false, so a caller can tell an explicit radius from the default.
     */
    private double _equatorRadius= 6378137.0;
    private boolean _has_equatorRadius;
    private double _poleRadius= 6356752.314;
    private boolean _has_poleRadius;

    public PolarStereographicGeoDatumComplexType() {
        super();
    }

    /**
     * Only lowers the flag: after setEquatorRadius(6000000.0) and deleteEquatorRadius(),
     * getEquatorRadius() still returns 6000000.0, not the initial default.
     */
    public void deleteEquatorRadius() {
        this._has_equatorRadius= false;
    }

    public void deletePoleRadius() {
        this._has_poleRadius= false;
    }

    public double getEquatorRadius() {
        return this._equatorRadius;
    }

    /**
     * Returns 0.0 before setOriginLatitude is called; use hasOriginLatitude to tell that from a
     * real zero latitude.
     */
    public double getOriginLatitude() {
        return this._originLatitude;
    }

    public double getOriginLongitude() {
        return this._originLongitude;
    }

    public PolarStereographicGeoDatumComplexTypeChoice getPolarStereographicGeoDatumComplexTypeChoice() {
        return this._polarStereographicGeoDatumComplexTypeChoice;
    }

    public double getPoleRadius() {
        return this._poleRadius;
    }

    public boolean hasEquatorRadius() {
        return this._has_equatorRadius;
    }

    public boolean hasOriginLatitude() {
        return this._has_originLatitude;
    }

    public boolean hasOriginLongitude() {
        return this._has_originLongitude;
    }

    public boolean hasPoleRadius() {
        return this._has_poleRadius;
    }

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

    public void setEquatorRadius(double equatorRadius) {
        this._equatorRadius= equatorRadius;
        this._has_equatorRadius= true;
    }

    public void setOriginLatitude(double originLatitude) {
        this._originLatitude= originLatitude;
        this._has_originLatitude= true;
    }

    public void setOriginLongitude(double originLongitude) {
        this._originLongitude= originLongitude;
        this._has_originLongitude= true;
    }

    /**
     * Stores the reference as given, null included; this field has no presence flag, so null is
     * how absence shows.
     */
    public void setPolarStereographicGeoDatumComplexTypeChoice(PolarStereographicGeoDatumComplexTypeChoice polarStereographicGeoDatumComplexTypeChoice) {
        this._polarStereographicGeoDatumComplexTypeChoice= polarStereographicGeoDatumComplexTypeChoice;
    }

    public void setPoleRadius(double poleRadius) {
        this._poleRadius= poleRadius;
        this._has_poleRadius= true;
    }

    public static PolarStereographicGeoDatumComplexType unmarshalPolarStereographicGeoDatumComplexType(Reader reader) throws MarshalException, ValidationException {
        return (PolarStereographicGeoDatumComplexType) Unmarshaller.unmarshal(PolarStereographicGeoDatumComplexType.class, reader);
    }

    /**
     * Creates a new Castor Validator on each call and checks the whole object, so isValid reflects
     * the current field values.
     */
    public void validate() throws ValidationException {
        Validator validator= new Validator();
        validator.validate(this);
    }
}
