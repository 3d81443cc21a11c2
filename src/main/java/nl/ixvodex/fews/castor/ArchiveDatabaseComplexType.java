/*
 * Holds the settings of an ArchiveDatabaseComplexType element as plain fields with getters and
 * setters: a database URL, plugin class, factory method, panel bin directory and two nested
 * groups. Marshalling, unmarshalling and validation all delegate to Castor's static Marshaller,
 * Unmarshaller and Validator. Castor finds the matching descriptor to learn element names, their
 * order and which fields are required. Setters store values as given without checks; required
 * fields are checked when validate runs.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ArchiveDatabaseComplexType implements java.io.Serializable {
    private String _archiveDatabaseUrl;
    private nl.ixvodex.fews.castor.UserAndPassword _userAndPassword;
    private String _pluginClass;
    private String _pluginFactoryMethod;
    private String _openDatabasePluginPanelBinDir;
    private nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup _seamlessIntegrationTimeSeriesGroup;

    public ArchiveDatabaseComplexType() {
        super();
    }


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

    public nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup getSeamlessIntegrationTimeSeriesGroup() {
        return _seamlessIntegrationTimeSeriesGroup;
    }

    public nl.ixvodex.fews.castor.UserAndPassword getUserAndPassword() {
        return _userAndPassword;
    }

    /**
     * Turns a ValidationException from validate into false; no other failure is caught here.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML to the writer through Castor's static Marshaller, which can throw
     * ValidationException when the object breaks its descriptor's rules.
     */
    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,  org.exolab.castor.xml.MarshalException,  org.exolab.castor.xml.ValidationException {Marshaller.marshal(this, handler);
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

    public void setSeamlessIntegrationTimeSeriesGroup(nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeriesGroup) {
        _seamlessIntegrationTimeSeriesGroup = seamlessIntegrationTimeSeriesGroup;
    }

    public void setUserAndPassword(nl.ixvodex.fews.castor.UserAndPassword userAndPassword) {
        _userAndPassword = userAndPassword;
    }

    /**
     * Builds a new instance from the XML in the reader; the cast holds because Castor is asked for
     * this exact class.
     */
    public static nl.ixvodex.fews.castor.ArchiveDatabaseComplexType unmarshalArchiveDatabaseComplexType(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ArchiveDatabaseComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ArchiveDatabaseComplexType.class, reader);
    }

    /**
     * Checks this object against its descriptor's rules, such as the required pluginClass and
     * pluginFactoryMethod elements, and throws ValidationException on a breach.
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        new Validator().validate(this);
    }
}
