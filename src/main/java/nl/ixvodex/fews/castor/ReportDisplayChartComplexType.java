package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.ImageFormatStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Struktuur t_report/reportDisplays/chart (ReportDisplayChartComplexType.java)
 */
@SuppressWarnings("serial")
public class ReportDisplayChartComplexType implements java.io.Serializable {

    /** id (uniek) int_id_req */
    private String _id;

    /** fotobreedte */
    private int _width;

    /**
     * keeps track of state for field: _width
     */
    private boolean _has_width;

    /** foto hoogte */
    private int _height;

    /**
     * keeps track of state for field: _height
     */
    private boolean _has_height;

    /** display id */
    private String _displayId;

    /** bestandsnaam zonder extensie */
    private String _fileName;

    /** bestand formaat */
    private ImageFormatStringType _fileFormat;




    public String getDisplayId() {
        return this._displayId;
    }

    public ImageFormatStringType getFileFormat() {
        return this._fileFormat;
    }

    public String getFileName() {
        return this._fileName;
    }

    /**
     * getter van foto hoogte
     * @return foto hoogte
     *
     */
    public int getHeight() {
        return this._height;
    }

    /**
     * id (uniek) int_id_req
     *
     * @return id (uniek) int_id
     *
     */
    public String getId() {
        return this._id;
    }

    /**
     * getter van fotobreedte
     * @return fotobreedte
     *
     */
    public int getWidth() {
        return this._width;
    }

    /**
     * @return a value indicating if this object has height
     *
     */
    public boolean hasHeight() {
        return this._has_height;
    }

    /**
     * @return a value indicating if this object has width
     *
     */
    public boolean hasWidth() {
        return this._has_width;
    }

    /**
     * Method isValid
     *
     *
     * @return if the object is valid according to the schema
     *
     */
    public boolean isValid() {
        // The ValidationException and its message are dropped here; call validate directly when
        // the reason is needed.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     *
     * @param out
     *            a Writer
     *
     * @throws org.exolab.castor.xml.MarshalException
     *             if marshaling fails
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     *
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Marshalling can fail with ValidationException when the object breaks the descriptor's
        // rules, e.g. an id that is null or longer than 64 characters.
        Marshaller.marshal(this, out);
    }

    /**
     *
     * @param handler
     *
     * @throws java.io.IOException
     *             if an IOException occurs
     * @throws org.exolab.castor.xml.MarshalException
     *             if marshaling fails
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     *
     */
    public void marshal(final ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * @param displayIdParam
     *
     */
    public void setDisplayId(final String displayIdParam) {
        this._displayId = displayIdParam;
    }

    /**
     * @param fileFormatParam
     *            bestand formaat
     *
     */
    public void setFileFormat(final ImageFormatStringType fileFormatParam) {
        this._fileFormat = fileFormatParam;
    }

    /**
     * @param fileNameParam
     *
     */
    public void setFileName(final String fileNameParam) {
        this._fileName = fileNameParam;
    }

    /**
     * setter van foto hoogte
     * @param heightParam foto hoogte
     *
     */
    public void setHeight(final int heightParam) {

        this._height = heightParam;
        // The flag lets hasHeight tell an explicit 0 apart from the int default, which is also 0.
        // The descriptor's required-primitive handler reads hasHeight to decide whether height was
        // given.
        this._has_height = true;
    }

    /**
     * id (uniek) int_id
     *
     * @param id (uniek) int_id_req
     *
     */
    public void setId(final String id) {
        this._id = id;
    }

    /**
     * setter van fotobreedte
     * @param width fotobreedte
     *
     */
    public void setWidth(final int width) {
        this._width = width;
        // Same as setHeight: without this flag an unset width and an explicit 0 look alike, and
        // the required check on width uses hasWidth.
        this._has_width = true;
    }

    /**
     * Method unmarshalReportDisplayChartComplexType
     *
     *
     * @param reader met stream met xml gegevens
     *
     * @throws org.exolab.castor.xml.MarshalException
     *             if object is null or if any SAXException is thrown during
     *             marshaling
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     * @return chart met gegevens
     *
     */
    public static ReportDisplayChartComplexType unmarshalReportDisplayChartComplexType(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (ReportDisplayChartComplexType) Unmarshaller.unmarshal(ReportDisplayChartComplexType.class, reader);
    }

    /**
     *
     * @throws org.exolab.castor.xml.ValidationException
     *             if this object is an invalid instance according to the schema
     *
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        // Checks the rules registered in ReportDisplayChartComplexTypeDescriptor: id and displayId
        // of 1 to 64 characters, width and height set, and fileName within 255 characters and its
        // pattern.
        validator.validate(this);
    }
}
