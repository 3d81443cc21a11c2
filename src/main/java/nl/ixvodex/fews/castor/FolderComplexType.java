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
 * Class FolderComplexType.
 */
@SuppressWarnings ("unused")
public class FolderComplexType implements Serializable {


    //--------------------------/
    //- Instance Variables
    //--------------------------/

    private String _id;

    private String _name;

    private String _mcId;

    private String _url;


    //----------------/
    //- Constructors -/
    //----------------/

    public FolderComplexType() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     *
     * @return the value of field 'id'.
     */
    public String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'mcId'.
     *
     * @return the value of field 'mcId'.
     */
    public String getMcId() {
        return this._mcId;
    }

    /**
     * Returns the value of field 'name'.
     *
     * @return the value of field 'name'.
     */
    public String getName() {
        return this._name;
    }

    /**
     * Returns the value of field 'url'.
     *
     * @return the value of field 'url'.
     */
    public String getUrl() {
        return this._url;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Only a ValidationException becomes false; any other exception still propagates. The
        // rules come from FolderComplexTypeDescriptor, where id and url are required.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void marshal(final Writer out)
            throws MarshalException, ValidationException {
        // Marshalling may throw ValidationException instead of writing XML when the object breaks
        // the descriptor rules, for example when id or url is missing.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'id'.
     *
     * @param id the value of field 'id'.
     */
    public void setId(final String id) {
        // Setters do no checking. A null or over-long id is caught only by validate() or
        // marshal().
        this._id = id;
    }

    /**
     * Sets the value of field 'mcId'.
     *
     * @param mcId the value of field 'mcId'.
     */
    public void setMcId(final String mcId) {
        this._mcId = mcId;
    }

    /**
     * Sets the value of field 'name'.
     *
     * @param name the value of field 'name'.
     */
    public void setName(final String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'url'.
     *
     * @param url the value of field 'url'.
     */
    public void setUrl(final String url) {
        this._url = url;
    }

    /**
     * Method unmarshalFolderComplexType.
     *
     * @param reader
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.FolderComplexType
     */
    @SuppressWarnings("UnusedDeclaration")
    public static FolderComplexType unmarshalFolderComplexType(
            final Reader reader)
            throws MarshalException, ValidationException {
        // The unmarshaller builds an instance of the class passed in, so the cast matches the
        // result.
        return (FolderComplexType) Unmarshaller.unmarshal(FolderComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void validate()
            throws ValidationException {
        // A new Validator is created on each call. It checks this object against the rules in
        // FolderComplexTypeDescriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
