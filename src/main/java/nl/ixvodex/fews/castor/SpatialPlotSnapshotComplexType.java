/*
 * Plain bean for a spatial plot snapshot with an id, a relative time, a file name and a date-time
 * label choice. Each setter stores the given reference as is, with no copy or checks. Marshalling,
 * validation and unmarshalling go through Castor's static Marshaller, Validator and Unmarshaller.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class SpatialPlotSnapshotComplexType implements java.io.Serializable {

    private java.lang.String _id;
    private nl.ixvodex.fews.castor.RelativeTimeComplexType _relativeTime;
    private java.lang.String _fileName;

    /**
     * A separate object holding the date-time label choice; it is stored and returned by
     * reference.
     */
    private nl.ixvodex.fews.castor.DateTimeLabelChoice _dateTimeLabelChoice;

    public SpatialPlotSnapshotComplexType() {
        super();
    }

    public nl.ixvodex.fews.castor.DateTimeLabelChoice getDateTimeLabelChoice() {
        return this._dateTimeLabelChoice;
    }

    public java.lang.String getFileName() {
        return this._fileName;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public nl.ixvodex.fews.castor.RelativeTimeComplexType getRelativeTime() {
        return this._relativeTime;
    }

    public boolean isValid() {
        try {
            // Runs the full validate() and reports failure as false rather than as an exception.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Writes this object as XML to out through Castor's Marshaller, which can throw
        // MarshalException or ValidationException.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setDateTimeLabelChoice(nl.ixvodex.fews.castor.DateTimeLabelChoice dateTimeLabelChoice) {
        // The stored object is shared with the caller, so later changes to it show up in this
        // snapshot.
        this._dateTimeLabelChoice = dateTimeLabelChoice;
    }

    public void setFileName(java.lang.String fileName) {
        this._fileName = fileName;
    }

    public void setId(java.lang.String id) {
        this._id = id;
    }

    public void setRelativeTime(nl.ixvodex.fews.castor.RelativeTimeComplexType relativeTime) {
        this._relativeTime = relativeTime;
    }

    public static nl.ixvodex.fews.castor.SpatialPlotSnapshotComplexType unmarshalSpatialPlotSnapshotComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Reads the XML from reader and casts the result to this class, since Castor is asked for
        // exactly this type.
        return (nl.ixvodex.fews.castor.SpatialPlotSnapshotComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SpatialPlotSnapshotComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is made on each call, so no state is kept between validations.
        validator.validate(this);
    }

}
