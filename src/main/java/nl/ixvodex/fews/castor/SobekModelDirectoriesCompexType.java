/*
 * Serializable bean holding two strings, rootDir and stateDir. Castor's static Marshaller writes
 * it to a Writer or a SAX ContentHandler, and the static Unmarshaller reads it back from a Reader.
 * Validate runs a Castor Validator on the object, and isValid turns that outcome into a boolean.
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

public class SobekModelDirectoriesCompexType implements Serializable {

    private String _rootDir;
    private String _stateDir;
    public SobekModelDirectoriesCompexType() {
        super();
    }

    public String getRootDir() {
        return this._rootDir;
    }

    public String getStateDir() {
        return this._stateDir;
    }

    /**
     * Only ValidationException is caught and turned into false; any other exception from validate
     * still propagates to the caller.
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)

            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)

            throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setRootDir(String rootDir) {
        this._rootDir = rootDir;
    }

    public void setStateDir(String stateDir) {
        this._stateDir = stateDir;
    }

    public static SobekModelDirectoriesCompexType unmarshalSobekModelDirectoriesCompexType(Reader reader)

            throws MarshalException, ValidationException
    {
        // The cast relies on the Unmarshaller returning an instance of the class passed to it.
        return ((SobekModelDirectoriesCompexType) Unmarshaller.unmarshal(SobekModelDirectoriesCompexType.class, reader));
    }

    public void validate()

            throws ValidationException
    {
        // A new Validator is created on each call, so nothing is kept between validations.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
