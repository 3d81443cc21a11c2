/*
 * Describes to Castor how ConfigUpdateCommandComplexType maps to XML. The constructor registers
 * one element descriptor per child field, in declaration order. Each descriptor reaches its field
 * through getter and setter method references and a constructor reference that creates the child
 * object while reading. The overridden getters give Castor the class, namespace and XML type name.
 */
package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ConfigUpdateCommandComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Never assigned here, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;

    /**
     * The same namespace is set on every element descriptor below.
     */
    private String nsURI = "http://www.ixvodex.nl/fews/PI";

    private String xmlName = "ConfigUpdateCommandComplexType";

    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;


    public ConfigUpdateCommandComplexTypeDescriptor() {
        super();
        // Makes the registered elements alternatives in a choice rather than an ordered sequence.
        setCompositorAsChoice();

        // These two variables are reused for each field block below, and each block replaces both
        // before using them.
        FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl desc = null;

        // -- _addLocation

        desc = new XMLFieldDescriptorImpl(AddEditLocationComplexType.class, "_addLocation", "addLocation",  NodeType.Element);
        // The getter and setter move the value in and out of the object, and the constructor
        // reference supplies a new child instance when the element is read.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigUpdateCommandComplexType::getAddLocation, ConfigUpdateCommandComplexType::setAddLocation, AddEditLocationComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        // Each block sets required and a minimum occurrence of 1, and multivalued false holds the
        // element to a single value.
        desc.setRequired(true);
        desc.setMultivalued(false);

        // The descriptor is registered before its validator is attached, and both steps act on the
        // same object, so the order makes no difference to the result.
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _addLocationSetItem

        desc = new XMLFieldDescriptorImpl(AddEditLocationSetItemComplexType.class, "_addLocationSetItem", "addLocationSetItem",  NodeType.Element);
        // Uses the same child type as editLocationSetItem, so the element names are what tell the
        // two apart.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigUpdateCommandComplexType::getAddLocationSetItem, ConfigUpdateCommandComplexType::setAddLocationSetItem, AddEditLocationSetItemComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _removeLocationSetItem

        desc = new XMLFieldDescriptorImpl(RemoveLocationSetItemComplexType.class, "_removeLocationSetItem", "removeLocationSetItem", NodeType.Element);
        // Of the seven blocks, only this one maps a field of RemoveLocationSetItemComplexType.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigUpdateCommandComplexType::getRemoveLocationSetItem, ConfigUpdateCommandComplexType::setRemoveLocationSetItem, RemoveLocationSetItemComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _editLocation

        desc = new XMLFieldDescriptorImpl(AddEditLocationComplexType.class, "_editLocation", "editLocation", NodeType.Element);
        // Shares AddEditLocationComplexType with addLocation but binds to its own getter and
        // setter.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigUpdateCommandComplexType::getEditLocation, ConfigUpdateCommandComplexType::setEditLocation, AddEditLocationComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _editLocationSetItem

        desc = new XMLFieldDescriptorImpl(AddEditLocationSetItemComplexType.class, "_editLocationSetItem", "editLocationSetItem", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigUpdateCommandComplexType::getEditLocationSetItem, ConfigUpdateCommandComplexType::setEditLocationSetItem, AddEditLocationSetItemComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _importRatingCurves

        desc = new XMLFieldDescriptorImpl(ImportRatingCurvesComplexType.class, "_importRatingCurves", "importRatingCurves",  NodeType.Element);
        // Follows the same pattern as the blocks above, with only the type, names and handlers
        // changed.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigUpdateCommandComplexType::getImportRatingCurves, ConfigUpdateCommandComplexType::setImportRatingCurves, ImportRatingCurvesComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

        // -- _importMapLayerFiles

        desc = new XMLFieldDescriptorImpl(ImportMapLayerFilesComplexType.class, "_importMapLayerFiles", "importMapLayerFiles",  NodeType.Element);
        // The last block, which adds the seventh and final element to the choice.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ConfigUpdateCommandComplexType::getImportMapLayerFiles, ConfigUpdateCommandComplexType::setImportMapLayerFiles, ImportMapLayerFilesComplexType::new));

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/PI");

        desc.setRequired(true);
        desc.setMultivalued(false);

        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);

    }


    /**
     * Returns null, so no access mode is given for this class.
     */
    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null because the type has no base class descriptor.
     */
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
        // Ties this descriptor to the class that Castor creates and fills in.
        return ConfigUpdateCommandComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * The descriptor is itself the TypeValidator, so validation uses the field validators
     * registered in the constructor.
     */
    @Override
    public TypeValidator getValidator() {
        return this;
    }

    @Override
    public String getXMLName() {
        // Gives the schema type name, not the name of any element that uses it.
        return xmlName;
    }

}
