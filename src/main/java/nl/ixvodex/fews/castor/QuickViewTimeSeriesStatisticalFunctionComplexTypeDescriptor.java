/*
 * Describes to Castor how a QuickViewTimeSeriesStatisticalFunctionComplexType maps to XML, as an
 * extension of the time-series statistical function type. The constructor first links a fresh
 * parent descriptor as the extended type, then sets the namespace and XML name, then appends four
 * string elements (iconName, label, toolTip and accelerator) in sequence order. Each has a
 * getter/setter handler and a string validator that requires at least one character. Inherited
 * fields and identity are resolved through the superclass, while the class, namespace and XML name
 * come from this class's own fields.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class QuickViewTimeSeriesStatisticalFunctionComplexTypeDescriptor.
 *
 */
public class QuickViewTimeSeriesStatisticalFunctionComplexTypeDescriptor extends TimeSeriesStatisticalFunctionComplexTypeDescriptor {
    // --------------------------------/
    // - Member Variables ------------/
    // --------------------------------/
    private String nsPrefix;
    /**
     * These fields hide the superclass fields of the same names; the getters below read these, so
     * they are assigned in the constructor after super() has run.
     */
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned here, so getIdentity always falls back to the superclass.
     */
    private XMLFieldDescriptor identity;

    // --------------------------------/
    // - Constructors ----------------/
    // --------------------------------/

    @SuppressWarnings("unchecked")
    public QuickViewTimeSeriesStatisticalFunctionComplexTypeDescriptor() {
        super();
        // Registers a separate parent descriptor as the extended type; the parent's fields are
        // reached through it instead of being copied into this descriptor's field list.
        setExtendsWithoutFlatten(new TimeSeriesStatisticalFunctionComplexTypeDescriptor());
        nsPrefix  = null;
        nsURI = "http://www.ixvodex.nl/fews";
        // Returned by getXMLName; the namespace set just above applies to the type and to each
        // element added below.
        xmlName = "QuickViewTimeSeriesStatisticalFunctionComplexType";

        //-- set grouping compositor
        setCompositorAsSequence();
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;

        //-- initialize element descriptors

        //-- _iconName
        XMLFieldDescriptorImpl iconNameField = new XMLFieldDescriptorImpl(String.class, "_iconName",
                "iconName", NodeType.Element);
        // The string value is treated as immutable, so the handler replaces it through the setter
        // instead of changing it in place.
        iconNameField.setImmutable(true);
        iconNameField.setHandler(new XmlFieldGetterSetter(QuickViewTimeSeriesStatisticalFunctionComplexType::getIconName, QuickViewTimeSeriesStatisticalFunctionComplexType::setIconName));
        iconNameField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        iconNameField.setMultivalued(false);
        addFieldDescriptor(iconNameField);

        //-- validation code for: _iconName
        fieldValidator = new FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // With a minimum length of 1 and whitespace preserved, an empty iconName fails
            // validation, while a single space has length 1 and passes because it is not collapsed
            // away.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        iconNameField.setValidator(fieldValidator);

        //-- _label
        XMLFieldDescriptorImpl labelField = new XMLFieldDescriptorImpl(String.class, "_label",
                "label", NodeType.Element);
        labelField.setImmutable(true);
        // Uses this class's getLabel and setLabel, which override the parent's and store the value
        // in this class's own _label field.
        labelField.setHandler(new XmlFieldGetterSetter(QuickViewTimeSeriesStatisticalFunctionComplexType::getLabel, QuickViewTimeSeriesStatisticalFunctionComplexType::setLabel));
        labelField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        labelField.setMultivalued(false);
        addFieldDescriptor(labelField);

        //-- validation code for: _label
        fieldValidator = new FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Same rule as iconName: at least one character, counted without trimming or
            // collapsing whitespace.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        labelField.setValidator(fieldValidator);

        //-- _toolTip
        XMLFieldDescriptorImpl toolTipField = new XMLFieldDescriptorImpl(String.class, "_toolTip",
                "toolTip", NodeType.Element);
        // Same getter and setter pattern as the other string fields, bound to _toolTip.
        toolTipField.setImmutable(true);
        toolTipField.setHandler(new XmlFieldGetterSetter(QuickViewTimeSeriesStatisticalFunctionComplexType::getToolTip, QuickViewTimeSeriesStatisticalFunctionComplexType::setToolTip));
        toolTipField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        toolTipField.setMultivalued(false);
        addFieldDescriptor(toolTipField);

        //-- validation code for: _toolTip
        fieldValidator = new FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An empty toolTip element fails validation; whitespace-only text of length 1 or more
            // passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        toolTipField.setValidator(fieldValidator);

        //-- _accelerator
        XMLFieldDescriptorImpl acceleratorField = new XMLFieldDescriptorImpl(String.class, "_accelerator",
                "accelerator", NodeType.Element);
        // Added last, so accelerator is the final element of this type's own sequence.
        acceleratorField.setImmutable(true);
        acceleratorField.setHandler(new XmlFieldGetterSetter(QuickViewTimeSeriesStatisticalFunctionComplexType::getAccelerator, QuickViewTimeSeriesStatisticalFunctionComplexType::setAccelerator));
        acceleratorField.setNameSpaceURI("http://www.ixvodex.nl/fews");
        acceleratorField.setMultivalued(false);
        addFieldDescriptor(acceleratorField);

        //-- validation code for: _accelerator
        fieldValidator = new FieldValidator();
        {//-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Same one-character minimum with preserved whitespace as the other three fields.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        acceleratorField.setValidator(fieldValidator);
    }

    // --------------------/
    // - Methods ----------/
    // --------------------/

    /**
     * Method getAccessMode.
     *
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        // Reports no access mode for this class.
        return null;
    } //-- org.exolab.castor.mapping.AccessMode getAccessMode() 

    /**
     * Method getExtends.
     *
     * @return the extends field
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // Delegates to the superclass, which returns the parent descriptor linked in the
        // constructor.
        return super.getExtends();
    } //-- org.exolab.castor.mapping.ClassDescriptor getExtends() 

    /**
     * Method getIdentity.
     *
     * @return the identity field
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // Because identity is never assigned here, this branch is always taken, so any identity
        // declared on the parent type also applies to this type.
        if ((identity == null)) {
            return super.getIdentity();
        } //-- end if
        return identity;
    } //-- org.exolab.castor.mapping.FieldDescriptor getIdentity() 

    /**
     * Method getJavaClass.
     *
     * @return the Java class represented by this descriptor.
     */
    public Class getJavaClass(
    ) {
        // Ties this descriptor to the subclass, not to the parent statistical function type.
        return nl.ixvodex.fews.castor.QuickViewTimeSeriesStatisticalFunctionComplexType.class;
    } //-- java.lang.Class getJavaClass() 

    /**
     * Method getNameSpacePrefix.
     *
     * @return the namespace prefix to use when marshaling as XML.
     */
    public String getNameSpacePrefix(
    ) {
        // nsPrefix is set to null in the constructor, so no particular prefix is requested.
        return nsPrefix;
    } //-- java.lang.String getNameSpacePrefix() 

    /**
     * Method getNameSpaceURI.
     *
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public String getNameSpaceURI(
    ) {
        // Returns the URI set in the constructor, not the superclass's hidden field.
        return nsURI;
    } //-- java.lang.String getNameSpaceURI() 

    /**
     * Method getValidator.
     *
     * @return a specific validator for the class described by this ClassDescriptor.
     */
    public TypeValidator getValidator(
    ) {
        // The descriptor is its own validator and checks instances through the registered field
        // validators.
        return this;
    } //-- org.exolab.castor.xml.TypeValidator getValidator() 

    /**
     * Method getXMLName.
     *
     * @return the XML Name for the Class being described.
     */
    public String getXMLName(
    ) {
        // Returns this class's XML name, set in the constructor after the superclass constructor
        // had run.
        return xmlName;
    } //-- java.lang.String getXMLName() 

}
