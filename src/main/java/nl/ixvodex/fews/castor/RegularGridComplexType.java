/*
 * Carries a regular grid's settings for Castor XML binding: a location id, a description, row and
 * column counts, a projection and two choice sub-objects. Plain getters and setters hold the
 * values. Rows and columns are primitive ints, so each has a companion flag that its setter
 * raises, which tells a value that was set apart from the default zero. Marshal and unmarshal
 * delegate to Castor, and validate and isValid run Castor's Validator over the object.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class RegularGridComplexType implements Serializable {
    private String _locationId;
    private String _description;
    /**
     * Defaults to 0 and cannot be null, so _has_rows records whether setRows was called; for
     * example, setRows(0) makes hasRows true, while a fresh object reports false with the same
     * value.
     */
    private int _rows;
    private boolean _has_rows;
    private int _columns;

    private boolean _has_columns;
    private GridProjection _gridProjection;
    private RegularGridComplexTypeChoice _regularGridComplexTypeChoice;
    private RegularGridComplexTypeChoice2 _regularGridComplexTypeChoice2;

    public RegularGridComplexType() {
        super();
    }

    public int getColumns() {
        return this._columns;
    }

    public String getDescription() {
        return this._description;
    }

    public GridProjection getGridProjection() {
        return this._gridProjection;
    }

    public String getLocationId() {
        return this._locationId;
    }

    public RegularGridComplexTypeChoice getRegularGridComplexTypeChoice() {
        return this._regularGridComplexTypeChoice;
    }

    public RegularGridComplexTypeChoice2 getRegularGridComplexTypeChoice2() {
        return this._regularGridComplexTypeChoice2;
    }

    public int getRows() {
        return this._rows;
    }

    /**
     * Reports only whether setColumns has ever run; no method here sets the flag back to false.
     */
    public boolean hasColumns() {
        return this._has_columns;
    }

    public boolean hasRows() {
        return this._has_rows;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value and raises the presence flag together; any call counts, even with 0 or a
     * negative number, since no range check happens here.
     */
    public void setColumns(final int columns) {
        this._columns = columns;
        this._has_columns = true;
    }

    public void setDescription(final String description) {
        this._description = description;
    }

    public void setGridProjection(final GridProjection gridProjection) {
        this._gridProjection = gridProjection;
    }

    public void setLocationId(final String locationId) {
        this._locationId = locationId;
    }

    public void setRegularGridComplexTypeChoice(
            final RegularGridComplexTypeChoice regularGridComplexTypeChoice) {
        this._regularGridComplexTypeChoice = regularGridComplexTypeChoice;
    }

    public void setRegularGridComplexTypeChoice2(
            final RegularGridComplexTypeChoice2 regularGridComplexTypeChoice2) {
        this._regularGridComplexTypeChoice2 = regularGridComplexTypeChoice2;
    }

    /**
     * As with setColumns, the flag is raised on every call, so hasRows stays true from then on.
     */
    public void setRows(final int rows) {
        this._rows = rows;
        this._has_rows = true;
    }

    public static RegularGridComplexType unmarshalRegularGridComplexType(final java.io.Reader reader)
            throws MarshalException, ValidationException {
        return (RegularGridComplexType) Unmarshaller.unmarshal(RegularGridComplexType.class, reader);
    }

    /**
     * Builds a new Castor Validator on each call and checks this object with it, throwing
     * ValidationException when the object fails.
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
