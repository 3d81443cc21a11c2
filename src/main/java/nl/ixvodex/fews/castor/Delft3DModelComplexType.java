/*
 * Holds one Delft3D model configuration as a description plus general, pre-adapter and
 * post-adapter sections. It moves to and from XML through Castor's static Marshaller and
 * Unmarshaller, and is checked with Castor's Validator. isValid turns that validator's exception
 * into a boolean.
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

@SuppressWarnings("serial")
public class Delft3DModelComplexType implements Serializable {
    private String _description;
    private Delft3DGeneralComplexType _general;
    private Delft3DPreAdapterComplexType _preAdapter;
    private Delft3DPostAdapterComplexType _postAdapter;

    public String getDescription() {
        return this._description;
    }

    public Delft3DGeneralComplexType getGeneral() {
        return this._general;
    }

    public Delft3DPostAdapterComplexType getPostAdapter() {
        return this._postAdapter;
    }

    public Delft3DPreAdapterComplexType getPreAdapter() {
        return this._preAdapter;
    }

    public boolean isValid() {
        // Any ValidationException is swallowed and reported only as false, so callers who need the
        // failing rule should call validate directly.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        // Marshalling can validate the object before writing, which is why ValidationException is
        // declared.
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public void setGeneral(Delft3DGeneralComplexType general) {
        this._general = general;
    }

    public void setPostAdapter(Delft3DPostAdapterComplexType postAdapter) {
        this._postAdapter = postAdapter;
    }

    public void setPreAdapter(Delft3DPreAdapterComplexType preAdapter) {
        this._preAdapter = preAdapter;
    }

    public static Delft3DModelComplexType unmarshalDelft3DModelComplexType(Reader reader) throws MarshalException, ValidationException {
        // The Unmarshaller is given the target class, so the root element is bound to
        // Delft3DModelComplexType and the result is cast back to that type.
        return (nl.ixvodex.fews.castor.Delft3DModelComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.Delft3DModelComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        // A fresh Validator is created on each call and checks the object against the rules Castor
        // holds for this class.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
