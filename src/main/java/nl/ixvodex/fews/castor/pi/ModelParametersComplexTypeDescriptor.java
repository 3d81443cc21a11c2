/*
 * Maps a ModelParametersComplexType to and from XML in the PI namespace for Castor. It registers
 * an optional version attribute converted through VersionString, any number of modifierType string
 * elements and one or more group elements. List fields use handlers that read the whole list
 * through a getter and append each unmarshalled item through an add method. The overrides report
 * the bound class, XML name and namespace and return the descriptor as its own validator.
 */
package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.VersionString;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class ModelParametersComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews/PI";
    private String xmlName = "ModelParametersComplexType";
    private XMLFieldDescriptor identity;

    public ModelParametersComplexTypeDescriptor() {
        // Elements are expected in sequence, so every modifierType element precedes the group
        // elements.
        setCompositorAsSequence();
        Object clazz = null;
        Object answer = null;
        Object handler = null;

        org.exolab.castor.mapping.FieldHandler fh = null;

        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl version = new XMLFieldDescriptorImpl(
                VersionString.class, "_version", "version",
                NodeType.Attribute);
        fh = new XmlFieldGetterSetter(
                ModelParametersComplexType::getVersion,
                ModelParametersComplexType::setVersion);
        // The plain getter and setter handler is wrapped so the attribute text is converted to and
        // from a VersionString value.
        fh = new EnumFieldHandler(VersionString.class,
                (XmlFieldGetterSetter) fh);
        version.setHandler(fh);
        version.setImmutable(true);
        addFieldDescriptor(version);

        //-- validation code for: _version
        fieldValidator = new FieldValidator();
        // No minimum occurrence or type validator is set, and the descriptor is not required, so
        // version may be absent.
        version.setValidator(fieldValidator);

        XMLFieldDescriptorImpl modifier = new XMLFieldDescriptorImpl(
                java.lang.String.class, "_modifierTypeList", "modifierType", NodeType.Element);
        modifier.setImmutable(true);
        // The getter returns the whole list for marshalling, while the add reference appends each
        // element read during unmarshalling.
        fh = new XmlListFieldHandler<ModelParametersComplexType, String>(
                ModelParametersComplexType::getModifierType,
                ModelParametersComplexType::addModifierType);
        modifier.setHandler(fh);
        modifier.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        // Multivalued lets the modifierType element repeat, each occurrence becoming one list
        // entry.
        modifier.setMultivalued(true);
        addFieldDescriptor(modifier);

        //-- validation code for: _modifierTypeList
        fieldValidator = new FieldValidator();
        // A minimum of zero lets the modifierType list be empty.
        fieldValidator.setMinOccurs(0);
        {
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        modifier.setValidator(fieldValidator);

        XMLFieldDescriptorImpl group = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType.class,
                "_groupList", "group", NodeType.Element);
        // The constructor reference gives the handler a way to create each
        // ModelParameterGroupComplexType before its content is read.
        fh = new XmlListFieldHandler<ModelParametersComplexType, nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType>(
                ModelParametersComplexType::getGroup,
                ModelParametersComplexType::addGroup,
                ModelParameterGroupComplexType::new);
        group.setHandler(fh);
        group.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        group.setRequired(true);
        group.setMultivalued(true);
        addFieldDescriptor(group);

        //-- validation code for: _groupList
        fieldValidator = new FieldValidator();
        // Required with a minimum of one, so a document without any group element fails
        // validation.
        fieldValidator.setMinOccurs(1);
        group.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.pi.ModelParametersComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
