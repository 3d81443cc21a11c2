/*
 * Pairs a FiltersTableComplexType with a FilterTimeSeriesKeysTableComplexType as a Castor XML
 * bean. Each field is a plain reference that is set and read through its own setter and getter,
 * with no copying or null checks. Reading starts at the static unmarshal method, which parses from
 * a Reader. Writing goes through either marshal overload, and both of these declare
 * ValidationException in their signatures. isValid wraps validate so callers can test the current
 * values without handling the exception.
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

public class ExternalTablesComplexTypeSequenceSequence3 implements Serializable {
    private FiltersTableComplexType _filtersTable;

    private FilterTimeSeriesKeysTableComplexType _filterTimeSeriesKeysTable;

    public FilterTimeSeriesKeysTableComplexType getFilterTimeSeriesKeysTable() {
        return this._filterTimeSeriesKeysTable;
    }

    public FiltersTableComplexType getFiltersTable() {
        return this._filtersTable;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setFilterTimeSeriesKeysTable(final FilterTimeSeriesKeysTableComplexType filterTimeSeriesKeysTable) {
        this._filterTimeSeriesKeysTable = filterTimeSeriesKeysTable;
    }

    public void setFiltersTable(final FiltersTableComplexType filtersTable) {
        this._filtersTable = filtersTable;
    }

    public static ExternalTablesComplexTypeSequenceSequence3 unmarshalExternalTablesComplexTypeSequenceSequence3(final Reader in)
            throws MarshalException, ValidationException {
        return (ExternalTablesComplexTypeSequenceSequence3) Unmarshaller.unmarshal(ExternalTablesComplexTypeSequenceSequence3.class, in);
    }

    /**
     * A new Validator is made on each call and checks this object's current values, so results
     * change as soon as a setter stores something else.
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
