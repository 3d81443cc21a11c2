/*
 * Describes to Castor how a SnapShotComplexType maps to the XML type SnapShotComplexType in the
 * archive namespace. The constructor builds one field descriptor per child and registers it. Each
 * descriptor gets a getter/setter handler made from method references and a FieldValidator holding
 * occurrence and string rules. The overridden getters then report the class-level data: Java
 * class, namespace and XML name. getValidator returns the descriptor itself, so it also serves as
 * the type validator.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class SnapShotComplexTypeDescriptor.
 */
public class SnapShotComplexTypeDescriptor extends
        XMLClassDescriptorImpl {
    // --------------------------/
    // - Class/Member Variables -/
    // --------------------------/

    private String nsPrefix;

    /**
     * Same URI as the one set on each element descriptor below; change them together so the type
     * and its fields stay in one namespace.
     */
    private String nsURI = "http://www.ixvodex.nl/fews/archive";

    private String xmlName = "SnapShotComplexType";

    /**
     * Never assigned in this class, so getIdentity returns null and no field acts as identity.
     */
    private XMLFieldDescriptor identity;

    // -----------/
    // - Methods -/
    // -----------/

    public SnapShotComplexTypeDescriptor() {
        super();

        // Sequence compositor: elements must appear in the order added below. That order is
        // relativeFilePath, areaId, creationTime, then the group's content. Moving an
        // addFieldDescriptor call changes the accepted order.
        setCompositorAsSequence();
        // Both locals are reused for every field, so each validator block must follow its own
        // descriptor and end with setValidator before desc is reassigned.
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;

        // -- _relativeFilePath
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_relativeFilePath",
                "relativeFilePath",
                NodeType.Element);
        desc.setImmutable(true);
        // The handler reads and writes the field only through these getter and setter references.
        desc.setHandler(new XmlFieldGetterSetter(SnapShotComplexType::getRelativeFilePath,
                SnapShotComplexType::setRelativeFilePath));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        // Together with minOccurs 1 below, a missing relativeFilePath element makes validation
        // fail.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _relativeFilePath
        fieldValidator = new FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            // Refuses an empty value: "" has length 0, which is below 1.
            typeValidator.setMinLength(1);
            // Whitespace is kept as written, so leading or trailing spaces count as content.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        // -- _areaId
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_areaId",
                "areaId",
                NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(SnapShotComplexType::getAreaId, SnapShotComplexType::setAreaId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _areaId
        fieldValidator = new FieldValidator();
        { // -- local scope
            fieldValidator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            fieldValidator.setValidator(typeValidator);
            typeValidator.setMinLength(1);
            // 1 to 64 characters.
            typeValidator.setMaxLength(64);
            // With whitespace preserved, spaces count toward the 64 limit: 63 letters plus a
            // trailing space gives 64 and passes, while 65 fails.
            typeValidator.setWhiteSpace("preserve");
        }
        desc.setValidator(fieldValidator);
        // -- _creationTime
        desc = new XMLFieldDescriptorImpl(
                DateTimeComplexType.class,
                "_creationTime",
                "creationTime",
                NodeType.Element);
        // The factory DateTimeComplexType::new gives the handler a way to create the nested object
        // before filling it.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SnapShotComplexType::getCreationTime,
                SnapShotComplexType::setCreationTime, DateTimeComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _creationTime
        fieldValidator = new FieldValidator();
        { // -- local scope
            // Only presence is checked; no type validator is attached to this field.
            fieldValidator.setMinOccurs(1);
        }
        desc.setValidator(fieldValidator);
        // -- _sharedGeneralSettingsGroup
        desc = new XMLFieldDescriptorImpl(
                SharedGeneralSettingsGroup.class,
                "_sharedGeneralSettingsGroup",
                "-error-if-this-is-used-",
                NodeType.Element);
        // Because this field is a container, the placeholder XML name is not used, and its child
        // elements come from the group's own descriptor.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SnapShotComplexType::getSharedGeneralSettingsGroup,
                SnapShotComplexType::setSharedGeneralSettingsGroup, SharedGeneralSettingsGroup::new));
        desc.setMultivalued(false);
        // group content is written inline, not as its own element
        desc.setContainer(true);
        // Supplies the field descriptors for the group's inline content.
        desc.setClassDescriptor(new SharedGeneralSettingsGroupDescriptor());
        addFieldDescriptor(desc);

        // -- validation code for: _sharedGeneralSettingsGroup
        fieldValidator = new FieldValidator();
        // The validator has no rules set and setRequired is never called, so the group may be
        // absent.
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        // Returning null means no base type descriptor is declared.
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // Names the class that Castor creates when it reads this XML type.
        return SnapShotComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never assigned in this class, so this returns null.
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
