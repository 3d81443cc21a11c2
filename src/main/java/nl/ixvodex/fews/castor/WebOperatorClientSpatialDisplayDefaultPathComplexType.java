/*
 * Bean for the spatial display's default path, holding a single grid plot id. It offers Castor
 * marshal and unmarshal helpers and a validate method that checks the object against its
 * descriptor. isValid wraps validate and reports the result as a boolean.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class WebOperatorClientSpatialDisplayDefaultPathComplexType implements java.io.Serializable {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    /**
     * The ID of the grid plot element of the default path.
     */
    private String _gridPlotId;


//----------------/
//- Constructors -/
//----------------/

    public WebOperatorClientSpatialDisplayDefaultPathComplexType() {}

//-----------/
//- Methods -/
//-----------/

    public String getGridPlotId() {
        return _gridPlotId;
    }

    /**
     * A ValidationException becomes false; other exceptions from validation still propagate.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The static Marshaller writes this object as XML to the given writer.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // This variant sends SAX events to the handler instead of writing text.
        Marshaller.marshal(this, handler);
    }

    public void setGridPlotId(String gridPlotId) {
        _gridPlotId = gridPlotId;
    }

    public static WebOperatorClientSpatialDisplayDefaultPathComplexType unmarshalWebOperatorClientSpatialDisplayDefaultPathComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because the Unmarshaller returns Object.
        return (WebOperatorClientSpatialDisplayDefaultPathComplexType) Unmarshaller.unmarshal(WebOperatorClientSpatialDisplayDefaultPathComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created per call, so validation keeps no state between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
