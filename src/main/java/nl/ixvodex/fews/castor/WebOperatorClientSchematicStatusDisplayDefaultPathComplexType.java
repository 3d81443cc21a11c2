/*
 * Bean for a schematic status display's default path, holding a groupId and a panelId, with Castor
 * helpers for marshal, unmarshal and validation. Its descriptor marks both strings as required
 * single elements, so validation depends on both being set.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class WebOperatorClientSchematicStatusDisplayDefaultPathComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private String _groupId;
    private String _panelId;


    //----------------/
    //- Constructors -/
    //----------------/

    public WebOperatorClientSchematicStatusDisplayDefaultPathComplexType() {}

    //-----------/
    //- Methods -/
    //-----------/

    public String getGroupId() {
        return _groupId;
    }

    public String getPanelId() {
        return _panelId;
    }

    /**
     * Only ValidationException is caught and turned into false; a marshal or other runtime error
     * still propagates.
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
        // The static Marshaller writes this object as XML, using the matching descriptor for
        // element names and order.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setGroupId(String groupId) {
        _groupId = groupId;
    }

    public void setPanelId(String panelId) {
        _panelId = panelId;
    }

    public static WebOperatorClientSchematicStatusDisplayDefaultPathComplexType unmarshalWebOperatorClientSchematicStatusDisplayDefaultPathComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast is needed because Unmarshaller.unmarshal returns Object even when given the
        // target class.
        return (WebOperatorClientSchematicStatusDisplayDefaultPathComplexType) Unmarshaller.unmarshal(WebOperatorClientSchematicStatusDisplayDefaultPathComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, so no state carries over between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
