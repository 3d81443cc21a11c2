/*
 * Describes to Castor how a GeoMapLayerComplexType maps to the GeoMapLayerComplexType XML type in
 * its namespace, and how each of its fields is checked. The constructor builds seven field
 * descriptors: the id and name attributes, then the description, viewPermission, className,
 * visible and properties elements. Each descriptor is tied to the bean's getter and setter through
 * a handler and given a FieldValidator. Because the compositor is a sequence, the elements are
 * taken in the order they are added here, so reordering the blocks changes the expected XML order.
 * The getters at the end give Castor the target class, the namespace, the XML name and the
 * descriptor itself as validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class GeoMapLayerComplexTypeDescriptor.
 */
@SuppressWarnings("serial")
public class GeoMapLayerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    /**
     * Field identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Field nsPrefix.
     */
    private java.lang.String nsPrefix;

    /**
     * Field nsURI.
     */
    private java.lang.String nsURI;

    /**
     * Field xmlName.
     */
    private java.lang.String xmlName;

    //-----------/
    //- Methods -/
    //-----------/

    public GeoMapLayerComplexTypeDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "GeoMapLayerComplexType";
        // Declares the child elements an ordered sequence; attributes are not part of that order,
        // but the element descriptors below must stay in schema order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp;
        java.lang.Class<?> type = null;
        java.lang.Class<?> target = null;

        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_id", "id", NodeType.Attribute);
        temp.setImmutable(true);
        XmlFieldGetterSetter idHandler = new XmlFieldGetterSetter(GeoMapLayerComplexType::getId, GeoMapLayerComplexType::setId);
        temp.setHandler(idHandler);
        // Required at the descriptor level; the FieldValidator below repeats this with a minimum
        // occurrence of one, so an object without an id fails validation.
        temp.setRequired(true);
        addFieldDescriptor(temp);

        //-- validation code for: _id
        org.exolab.castor.xml.FieldValidator idFieldValidator = new org.exolab.castor.xml.FieldValidator();
        idFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator idTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Length bounds apply to the id text as given, with whitespace preserved: an empty id
        // fails the minimum of 1, a 65-character id fails the maximum of 64, and lengths 1 to 64
        // pass.
        idTypeValidator.setMinLength(1);
        idTypeValidator.setMaxLength(64);
        idTypeValidator.setWhiteSpace("preserve");
        idFieldValidator.setValidator(idTypeValidator);
        temp.setValidator(idFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        temp.setImmutable(true);
        XmlFieldGetterSetter nameHandler = new XmlFieldGetterSetter(GeoMapLayerComplexType::getName, GeoMapLayerComplexType::setName);
        temp.setHandler(nameHandler);
        // No setRequired here, so the name attribute may be absent; when present it must still be
        // at least one character long, with no upper bound.
        addFieldDescriptor(temp);

        //-- validation code for: _name
        org.exolab.castor.xml.FieldValidator nameFieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator nameTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        nameTypeValidator.setMinLength(1);
        nameTypeValidator.setWhiteSpace("preserve");
        nameFieldValidator.setValidator(nameTypeValidator);
        temp.setValidator(nameFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        temp.setImmutable(true);
        XmlFieldGetterSetter descriptionHandler = new XmlFieldGetterSetter(GeoMapLayerComplexType::getDescription, GeoMapLayerComplexType::setDescription);
        temp.setHandler(descriptionHandler);
        // Child elements share the type's own namespace URI.
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Single-valued, so at most one description element maps to this field.
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _description
        org.exolab.castor.xml.FieldValidator descriptionFieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator descriptionTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        // Description and viewPermission are optional and carry no length limits; only whitespace
        // handling is set for them.
        descriptionTypeValidator.setWhiteSpace("preserve");
        descriptionFieldValidator.setValidator(descriptionTypeValidator);
        temp.setValidator(descriptionFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_viewPermission", "viewPermission", NodeType.Element);
        temp.setImmutable(true);
        XmlFieldGetterSetter viewPermissionHandler = new XmlFieldGetterSetter(GeoMapLayerComplexType::getViewPermission, GeoMapLayerComplexType::setViewPermission);
        temp.setHandler(viewPermissionHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _viewPermission
        org.exolab.castor.xml.FieldValidator viewPermissionFieldValidator = new org.exolab.castor.xml.FieldValidator();
        org.exolab.castor.xml.validators.StringValidator viewPermissionTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        viewPermissionTypeValidator.setWhiteSpace("preserve");
        viewPermissionFieldValidator.setValidator(viewPermissionTypeValidator);
        temp.setValidator(viewPermissionFieldValidator);
        // - - - - - - - - - - - -

        type = java.lang.String.class;
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(type, "_className", "className", NodeType.Element);
        temp.setImmutable(true);
        XmlFieldGetterSetter classNameHandler = new XmlFieldGetterSetter(GeoMapLayerComplexType::getClassName, GeoMapLayerComplexType::setClassName);
        temp.setHandler(classNameHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // className is the only required String element in this type; the validator below demands
        // one occurrence but sets no minimum length.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _className
        org.exolab.castor.xml.FieldValidator classNameFieldValidator = new org.exolab.castor.xml.FieldValidator();
        classNameFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator classNameTypeValidator = new org.exolab.castor.xml.validators.StringValidator();
        classNameTypeValidator.setWhiteSpace("preserve");
        classNameFieldValidator.setValidator(classNameTypeValidator);
        temp.setValidator(classNameFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_visible", "visible", NodeType.Element);
        // visible is a primitive boolean, which cannot be null, so the handler is also given
        // hasVisible to tell an unset value from false.
        XmlRequiredPrimitiveFieldGetterSetter visibleHandler = new XmlRequiredPrimitiveFieldGetterSetter(GeoMapLayerComplexType::getVisible, GeoMapLayerComplexType::hasVisible, GeoMapLayerComplexType::setVisible);
        temp.setHandler(visibleHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required together with minOccurs(1) below, so the visible element must be present.
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _visible
        org.exolab.castor.xml.FieldValidator visibleFieldValidator = new org.exolab.castor.xml.FieldValidator();
        visibleFieldValidator.setMinOccurs(1);
        org.exolab.castor.xml.validators.BooleanValidator visibleTypeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
        visibleFieldValidator.setValidator(visibleTypeValidator);
        temp.setValidator(visibleFieldValidator);
        // - - - - - - - - - - - -

        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PropertiesComplexType.class, "_properties", "properties", NodeType.Element);
        // The third argument is a factory, so Castor can build a fresh PropertiesComplexType for a
        // properties element being read and then pass it to setProperties.
        XmlFieldGetterSetterNewInstance propertiesHandler = new XmlFieldGetterSetterNewInstance(GeoMapLayerComplexType::getProperties, GeoMapLayerComplexType::setProperties, PropertiesComplexType::new);
        temp.setHandler(propertiesHandler);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setRequired(true);
        temp.setMultivalued(false);
        addFieldDescriptor(temp);

        //-- validation code for: _properties
        org.exolab.castor.xml.FieldValidator propertiesFieldValidator = new org.exolab.castor.xml.FieldValidator();
        propertiesFieldValidator.setMinOccurs(1);
        // Only occurrence is checked here; no type validator is attached for the nested properties
        // object.
        temp.setValidator(propertiesFieldValidator);
    }

    /**
     * Returns null, so no access mode is declared for this class.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Links the descriptor to the Java class that Castor instantiates and reads for this XML type.
     */
    public Class getJavaClass() {
        return GeoMapLayerComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returns the descriptor itself as the type validator, so validating a GeoMapLayerComplexType
     * applies the field validators set up in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
