/*
 * Holds the settings of one archive database element as plain fields that Castor fills and reads
 * through the getters and setters: a URL, an optional nested user and password group, a plugin
 * class with its factory method, and a plugin panel bin directory. Castor's Marshaller and
 * Unmarshaller convert instances to and from XML. The Validator checks them against the rules that
 * ArchiveDatabaseComplexTypeDescriptor registers for this class.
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

public class ArchiveDatabaseComplexType implements Serializable {
    private String _archiveDatabaseUrl;
    private UserAndPassword _userAndPassword;
    private String _pluginClass;
    private String _pluginFactoryMethod;
    private String _openDatabasePluginPanelBinDir;
    
    public String getArchiveDatabaseUrl() {
        return _archiveDatabaseUrl;
    }
    
    public String getOpenDatabasePluginPanelBinDir() {
        return _openDatabasePluginPanelBinDir;
    }
    
    public String getPluginClass() {
        return _pluginClass;
    }
    
    public String getPluginFactoryMethod() {
        return _pluginFactoryMethod;
    }
    
    public UserAndPassword getUserAndPassword() {
        return _userAndPassword;
    }
    
    /**
     * Turns a ValidationException from validate into false; any other exception thrown during
     * validation still reaches the caller.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(Writer out)  throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }
    
    public void marshal(ContentHandler handler)  throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public void setArchiveDatabaseUrl(String archiveDatabaseUrl) {
        _archiveDatabaseUrl = archiveDatabaseUrl;
    }
    
    public void setOpenDatabasePluginPanelBinDir(String openDatabasePluginPanelBinDir) {
        _openDatabasePluginPanelBinDir = openDatabasePluginPanelBinDir;
    }
    
    public void setPluginClass(String pluginClass) {
        _pluginClass = pluginClass;
    }
    
    public void setPluginFactoryMethod(String pluginFactoryMethod) {
        _pluginFactoryMethod = pluginFactoryMethod;
    }
    
    public void setUserAndPassword(UserAndPassword userAndPassword) {
        _userAndPassword = userAndPassword;
    }
    
    /**
     * Static because it builds a new instance from XML. The cast holds because Castor is asked for
     * this exact class. Malformed or rule-breaking XML surfaces as MarshalException or
     * ValidationException instead of returning.
     */
    public static ArchiveDatabaseComplexType unmarshalArchiveDatabaseComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ArchiveDatabaseComplexType) Unmarshaller.unmarshal(ArchiveDatabaseComplexType.class, reader);
    }
    
    /**
     * A new Validator is made on each call, so nothing is kept between validations. It throws a
     * ValidationException when the object breaks a registered rule, for example a null
     * archiveDatabaseUrl, which the descriptor marks as required.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
