/*
 * Extends the attachment type AbstractattachmentType with an optional zip flag and a
 * ReportcontentsType element, and sends marshalling, unmarshalling and validation for this
 * subclass through Castor. The zip flag keeps a presence marker beside its value, so a flag that
 * was never set can be told apart from one set to false.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class ReportsattachmentType extends AbstractattachmentType implements java.io.Serializable {

    /**
     * Starts false, so getZip returns false both when the flag was never set and when it was set
     * to false; hasZip tells the two apart.
     */
    private boolean _zip = false;
    private boolean _has_zip;
    private ReportcontentsType _reportcontents;

    public ReportsattachmentType() {
        super();
    }

    /**
     * Clears only the presence marker; getZip still returns the last value passed to setZip.
     */
    public void deleteZip() {
        this._has_zip = false;
    }

    public ReportcontentsType getReportcontents() {
        return this._reportcontents;
    }

    public boolean getZip() {
        return this._zip;
    }

    public boolean hasZip() {
        return this._has_zip;
    }

    /**
     * Calls validate and reports a ValidationException as false; other exceptions still reach the
     * caller.
     */
    @Override
    public boolean isValid() {
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Marshals this object to the given Writer.
     * 
     * @param out
     *        the Writer to use
     */
    @Override
    public void marshal(final java.io.Writer out)
    throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Marshals this object to the given ContentHandler.
     * 
     * @param handler
     *        the ContentHandler to use
     */
    @Override
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public void setReportcontents(final ReportcontentsType reportcontents) {
        this._reportcontents = reportcontents;
    }

    public void setZip(final boolean zip) {
        this._zip = zip;
        this._has_zip = true;
    }

    public static ReportsattachmentType unmarshalReportsattachmentType(final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // Castor builds the object from the XML read from reader, and the cast expects Castor to
        // return this class.
        return (ReportsattachmentType) Unmarshaller.unmarshal(ReportsattachmentType.class, reader);
    }

    @Override
    public void validate()
    throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
