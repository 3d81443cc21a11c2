/*
 * Tells Castor how a GeoMapComplexType object maps to and from XML in the fews namespace. The
 * constructor registers one field descriptor per property. Each descriptor pairs an XML name with
 * a handler built from GeoMapComplexType's getters and setters, or its adders for lists, and with
 * a FieldValidator holding occurrence and value rules. Because the compositor is a sequence, the
 * registration order fixes the element order. Choice groups are registered as containers with
 * their own descriptor classes. The overridden getters report the mapped class, XML name and
 * namespace, and getValidator returns this descriptor so the registered field validators are
 * applied.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.IntegerValidator;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class GeoMapComplexTypeDescriptor.
 * 
 */
public class GeoMapComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    // ------------------------------------------------------------------------
    // Instance members
    // ------------------------------------------------------------------------

    private java.lang.String nsPrefix;
    /**
     * Namespace returned by getNameSpaceURI; each element field below repeats the same literal on
     * its own descriptor, so changing the namespace means changing every copy.
     */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName = "GeoMapComplexType";
    /**
     * Not assigned anywhere in this class, so getIdentity returns null and no field acts as the
     * object's identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // ------------------------------------------------------------------------
    // Constructor(s)
    // ------------------------------------------------------------------------

    public GeoMapComplexTypeDescriptor() {
        super();
        // Sequence compositor: fields are matched in the order they are added below, so inserting
        // or moving an addFieldDescriptor call changes the expected element order.
        setCompositorAsSequence();

        java.lang.Class javaClass = null;
        java.lang.Class fieldClass = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // Initialize element descriptors:

        //-- _description field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_description",
                "description",
                org.exolab.castor.xml.NodeType.Element);
        // Strings cannot be changed in place, so marking the field immutable makes Castor store a
        // new value through the setter instead of modifying an existing object.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapComplexType::getDescription,
                GeoMapComplexType::setDescription);
        desc.setHandler(handler);
        // The child element is qualified with the same namespace as the class itself.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _description
        fieldValidator = new FieldValidator();
        // Description is optional because no minOccurs is set, and whitespace "preserve" keeps
        // spaces, tabs and line breaks exactly as they were read.
        final StringValidator typeValidator = new StringValidator();
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
        //-- _geoDatum field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_geoDatum",
                "geoDatum",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapComplexType::getGeoDatum,
                GeoMapComplexType::setGeoDatum);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _geoDatum
        fieldValidator = new FieldValidator();
        final StringValidator typeValidator1 = new StringValidator();
        typeValidator1.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator1);
        desc.setValidator(fieldValidator);
        //-- _projection field
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.types.MapProjectionEnumStringType.class,
                "_projection",
                "projection",
                org.exolab.castor.xml.NodeType.Element);
        // This getter/setter handler is not installed directly; it is wrapped at the next step.
        handler = new XmlFieldGetterSetter(
                GeoMapComplexType::getProjection,
                GeoMapComplexType::setProjection);
        // EnumFieldHandler converts between the XML text and MapProjectionEnumStringType values
        // and delegates the actual get and set to the wrapped handler, so setProjection receives
        // the enum type rather than the text.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(
                nl.ixvodex.fews.castor.types.MapProjectionEnumStringType.class, handler));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _projection
        fieldValidator = new FieldValidator();
        // An empty FieldValidator sets no minimum occurrence, so the projection element may be
        // absent.
        desc.setValidator(fieldValidator);
        //-- _geoMapComplexTypeChoice
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.GeoMapComplexTypeChoice.class,
                "_geoMapComplexTypeChoice",
                "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);
        // The third argument builds a new GeoMapComplexTypeChoice whenever unmarshalling needs an
        // instance to fill.
        handler = new XmlFieldGetterSetterNewInstance(
                GeoMapComplexType::getGeoMapComplexTypeChoice,
                GeoMapComplexType::setGeoMapComplexTypeChoice,
                GeoMapComplexTypeChoice::new);
        desc.setHandler(handler);
        // Container field: the fields of the choice object are read and written directly inside
        // this element, so the placeholder XML name above is not used as an element name.
        desc.setContainer(true);
        // The nested descriptor supplies the choice's alternatives, and a new one is built for
        // each GeoMapComplexTypeDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceDescriptor());
        // Required together with minOccurs 1 below, so validation fails when the choice object is
        // null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _geoMapComplexTypeChoice
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _scaleBarChoice
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ScaleBarChoice.class,
                "_scaleBarChoice",
                "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                GeoMapComplexType::getScaleBarChoice,
                GeoMapComplexType::setScaleBarChoice,
                ScaleBarChoice::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ScaleBarChoiceDescriptor());
        // The scale bar choice and the north arrow choice below use the same container setup, but
        // they are optional: neither calls setRequired nor sets a minOccurs.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _scaleBarChoice
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _northArrowChoice
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.NorthArrowChoice.class,
                "_northArrowChoice",
                "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                GeoMapComplexType::getNorthArrowChoice,
                GeoMapComplexType::setNorthArrowChoice,
                NorthArrowChoice::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.NorthArrowChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _northArrowChoice
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
        //-- _labelsVisible
        desc = new XMLFieldDescriptorImpl(
                Boolean.TYPE,
                "_labelsVisible",
                "labelsVisible",
                org.exolab.castor.xml.NodeType.Element);
        // A primitive boolean cannot be null, so the has/delete pair records whether labelsVisible
        // was set, letting Castor tell an unset field apart from an explicit false.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(
                GeoMapComplexType::getLabelsVisible,
                GeoMapComplexType::hasLabelsVisible,
                GeoMapComplexType::setLabelsVisible,
                GeoMapComplexType::deleteLabelsVisible);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _labelsVisible
        fieldValidator = new FieldValidator();
        final BooleanValidator typeValidator2 = new BooleanValidator();
        fieldValidator.setValidator(typeValidator2);
        desc.setValidator(fieldValidator);
        //-- _backgroundColor field
        desc = new XMLFieldDescriptorImpl(
                String.class,
                "_backgroundColor",
                "backgroundColor",
                org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                GeoMapComplexType::getBackgroundColor,
                GeoMapComplexType::setBackgroundColor);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _backgroundColor
        fieldValidator = new FieldValidator();
        final StringValidator typeValidator3 = new StringValidator();
        typeValidator3.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator3);
        desc.setValidator(fieldValidator);
        //-- _backgroundOpaquenessPercentage
        desc = new XMLFieldDescriptorImpl(
                Integer.TYPE,
                "_backgroundOpaquenessPercentage",
                "backgroundOpaquenessPercentage",
                org.exolab.castor.xml.NodeType.Element);
        // Same optional-primitive pattern for an int, where an unset value would otherwise look
        // like 0.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(
                GeoMapComplexType::getBackgroundOpaquenessPercentage,
                GeoMapComplexType::hasBackgroundOpaquenessPercentage,
                GeoMapComplexType::setBackgroundOpaquenessPercentage,
                GeoMapComplexType::deleteBackgroundOpaquenessPercentage);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _backgroundOpaquenessPercentage
        fieldValidator = new FieldValidator();
        final IntegerValidator typeValidator4 = new IntegerValidator();
        // The range is 0 to 100 inclusive: 0 and 100 pass, while -1 or 101 raises a validation
        // error.
        typeValidator4.setMinInclusive(0);
        typeValidator4.setMaxInclusive(100);
        fieldValidator.setValidator(typeValidator4);
        desc.setValidator(fieldValidator);
        //-- _geoMapComplexTypeChoice2List
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2.class,
                "_geoMapComplexTypeChoice2List",
                "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);
        // List handler: when unmarshalling, each matching element is built with the constructor
        // and passed to addGeoMapComplexTypeChoice2; when marshalling, the getter supplies the
        // items.
        handler = new XmlListFieldHandler<GeoMapComplexType, nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2>(
                GeoMapComplexType::getGeoMapComplexTypeChoice2,
                GeoMapComplexType::addGeoMapComplexTypeChoice2,
                GeoMapComplexTypeChoice2::new
                        );
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Descriptor());
        // Multivalued with minOccurs 0 below, so zero or more occurrences are accepted.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _geoMapComplexTypeChoice2List
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        //-- _layerChoiceList
        desc = new XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.LayerChoice.class,
                "_layerChoiceList",
                "-error-if-this-is-used-",
                org.exolab.castor.xml.NodeType.Element);
        // Layer choices use the same list pattern, adding each element through addLayerChoice.
        handler = new XmlListFieldHandler<GeoMapComplexType, nl.ixvodex.fews.castor.LayerChoice>(
                GeoMapComplexType::getLayerChoice,
                GeoMapComplexType::addLayerChoice,
                LayerChoice::new
                        );
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.LayerChoiceDescriptor());
        // Required with minOccurs 1 below, so a map with no layer choice fails validation.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _layerChoiceList
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        //-- _toolbarButtonToolTipAvailable
        desc = new XMLFieldDescriptorImpl(
                Boolean.TYPE,
                "_toolbarButtonToolTipAvailable",
                "toolbarButtonToolTipAvailable",
                org.exolab.castor.xml.NodeType.Element);
        // Same optional-boolean pattern as labelsVisible, tracked through the has/delete pair.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(
                GeoMapComplexType::getToolbarButtonToolTipAvailable,
                GeoMapComplexType::hasToolbarButtonToolTipAvailable,
                GeoMapComplexType::setToolbarButtonToolTipAvailable,
                GeoMapComplexType::deleteToolbarButtonToolTipAvailable);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _toolbarButtonToolTipAvailable
        fieldValidator = new FieldValidator();
        final BooleanValidator typeValidator5 = new BooleanValidator();
        fieldValidator.setValidator(typeValidator5);
        desc.setValidator(fieldValidator);
    } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeDescriptor()


    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Null: no access mode is defined for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     *
     * @return the extended xml descriptor
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Null: this descriptor extends no other class descriptor, so every field comes from the
        // constructor above.
        return null;
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     *
     * @return the identity field, null if this class has no
     *             identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass() {
        // Castor instantiates and fills this class when unmarshalling with this descriptor.
        return nl.ixvodex.fews.castor.GeoMapComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this always returns null and no prefix is chosen here.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI() {
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, so validating a GeoMapComplexType runs the
        // field validators registered in the constructor, such as the minOccurs and range checks.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName() {
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
