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

/**
 *                     Definition of the map to show in a spatial display.
 *                 
 */
public class OpenSpatialDisplayComplexType implements Serializable {
    /**
     * Required, with at least one character. Whitespace is kept, so a single space meets the rule.
     */
    private String _title;
    /**
     * Required; validation fails while this is null.
     */
    private GridPlotReferenceComplexType _gridPlot;

    public GridPlotReferenceComplexType getGridPlot() {
        return _gridPlot;
    }

    public String getTitle() {
        return _title;
    }

    /**
     * Returns true when validate() throws no ValidationException. Other exceptions are not caught.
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
     * Method marshal
     * 
     * @param out
     * 
     * @throws org.exolab.castor.xml.MarshalException if object is null
     * or if any SAXException is thrown during marshaling
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        // Castor validates before writing, so a null title or grid plot throws ValidationException
        // here.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     * 
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     * 
     * @throws org.exolab.castor.xml.MarshalException if object is null
     * or if any SAXException is thrown during marshaling
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'gridPlot'.
     * 
     * @param gridPlot the value of field 'gridPlot'.
     */
    public void setGridPlot(GridPlotReferenceComplexType gridPlot) {
        this._gridPlot = gridPlot;
    }

    /**
     * Sets the value of field 'title'.
     * 
     * @param title the value of field 'title'.
     */
    public void setTitle(String title) {
        this._title = title;
    }

    public static OpenSpatialDisplayComplexType unmarshalOpenSpatialDisplayComplexType(Reader reader) throws MarshalException,
            ValidationException {
        // The result is cast to this class, so the reader's content must map to
        // OpenSpatialDisplayComplexType.
        return (OpenSpatialDisplayComplexType) Unmarshaller.unmarshal(OpenSpatialDisplayComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object
     * is an invalid instance according to the schema
     */
    public void validate() throws ValidationException {
        // Each call builds a new Validator that applies the descriptor's title and gridPlot rules.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
