/*
 * Holds one configuration block of six optional parts: three child objects, two EmptyElement parts
 * and one text value, with plain getters and setters plus Castor marshal, unmarshal and validate
 * calls. Nothing is created up front; every field starts null and is filled only by a setter or by
 * the unmarshaller through the handlers its descriptor registers.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ConfigComplexType.
 */
@SuppressWarnings("serial")
public class ConfigComplexType implements Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private ModuleParameterFilesComplexType _moduleParameterFiles;

    private ModuleDataSetFilesComplexType _moduleDataSetFiles;

    /**
     * Typed as EmptyElement; the descriptor maps it to the element hideModuleDataSetFilesPanel and
     * gives its handler EmptyElement::new to make an instance when reading.
     */
    private EmptyElement _hideModuleDataSetFilesPanel;

    private ModuleParametersComplexType _moduleParameters;

    private EmptyElement _hideModuleParameterFilesPanel;

    /**
     * Text of the piModelParametersContent element; its descriptor sets whitespace to preserve, so
     * the text is kept as read.
     */
    private String _piModelParametersContent;

    public ConfigComplexType() {
        // Leaves all six fields null, so every getter returns null on a fresh object.
        super();
    }

    public EmptyElement getHideModuleDataSetFilesPanel()
    {
        return this._hideModuleDataSetFilesPanel;
    }

    public EmptyElement getHideModuleParameterFilesPanel()
    {
        return this._hideModuleParameterFilesPanel;
    }

    public ModuleDataSetFilesComplexType getModuleDataSetFiles()
    {
        return this._moduleDataSetFiles;
    }

    public ModuleParameterFilesComplexType getModuleParameterFiles()
    {
        return this._moduleParameterFiles;
    }

    public ModuleParametersComplexType getModuleParameters()
    {
        return this._moduleParameters;
    }

    public String getPiModelParametersContent()
    {
        return this._piModelParametersContent;
    }

    public boolean isValid()
    {
        try {
            // Only ValidationException maps to false; other exceptions from validate propagate.
            validate();
        } catch (final org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setHideModuleDataSetFilesPanel(
            final EmptyElement hideModuleDataSetFilesPanel)
    {
        // Stores the reference as given, with no copy and no null check; passing null clears this
        // part.
        this._hideModuleDataSetFilesPanel = hideModuleDataSetFilesPanel;
    }

    public void setHideModuleParameterFilesPanel(
            final EmptyElement hideModuleParameterFilesPanel)
    {
        this._hideModuleParameterFilesPanel = hideModuleParameterFilesPanel;
    }

    public void setModuleDataSetFiles(
            final ModuleDataSetFilesComplexType moduleDataSetFiles)
    {
        this._moduleDataSetFiles = moduleDataSetFiles;
    }

    public void setModuleParameterFiles(
            final ModuleParameterFilesComplexType moduleParameterFiles)
    {
        this._moduleParameterFiles = moduleParameterFiles;
    }

    public void setModuleParameters(
            final ModuleParametersComplexType moduleParameters)
    {
        this._moduleParameters = moduleParameters;
    }

    public void setPiModelParametersContent(
            final String piModelParametersContent)
    {
        this._piModelParametersContent = piModelParametersContent;
    }

    public static ConfigComplexType unmarshalConfigComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's Unmarshaller builds the object from the XML in reader, and the result is cast
        // to the class passed in.
        return (ConfigComplexType) Unmarshaller.unmarshal(ConfigComplexType.class, reader);
    }

    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
