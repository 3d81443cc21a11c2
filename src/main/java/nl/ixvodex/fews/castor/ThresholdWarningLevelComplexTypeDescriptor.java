/*
 * Describes the Castor XML binding for ThresholdWarningLevelComplexType, so the Marshaller,
 * Unmarshaller and Validator know how to read, write and check it. The constructor registers two
 * attributes (id, name) and six child elements (color, opaquenessPercentage, iconName,
 * historicOverlayIconName, forecastOverlayIconName, symbolId). Each field gets a handler that
 * calls the bean's accessors and a FieldValidator with its occurrence and length rules. The
 * getters then report the element name, the namespace and the Java class that Castor uses to match
 * this descriptor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class ThresholdWarningLevelComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    // Matches the namespace set on every child element below, so the type and its elements share
    // one namespace.
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ThresholdWarningLevelComplexType";
    private XMLFieldDescriptor identity;

    @SuppressWarnings("KeywordThis")
    public ThresholdWarningLevelComplexTypeDescriptor() {
        super();
        // Child elements must appear in the order they are added below: color first, symbolId
        // last.
        this.setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.mapping.FieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        //-- initialize attribute descriptors
        XMLFieldDescriptorImpl id = new XMLFieldDescriptorImpl(String.class, "_id", "id", NodeType.Attribute);
        id.setImmutable(true);
        // The method references are how Castor reads and writes the bean's id when marshalling and
        // unmarshalling.
        handler = new XmlFieldGetterSetter(ThresholdWarningLevelComplexType::getId, ThresholdWarningLevelComplexType::setId);
        id.setHandler(handler);
        // Required, and backed by minOccurs 1 below, so a document without an id attribute fails
        // validation.
        id.setRequired(true);
        this.addFieldDescriptor(id);

        //-- validation code for: id
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator = new StringValidator();
        // Together with the maximum of 64, an empty id is rejected, 64 characters pass and 65
        // characters fail.
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        // Whitespace is kept as written before the length check, so " ab " counts as length 4.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        id.setValidator(fieldValidator);

        // Unlike id, name is neither required nor given a minOccurs, so the attribute may be left
        // out.
        XMLFieldDescriptorImpl name = new XMLFieldDescriptorImpl(String.class, "_name", "name", NodeType.Attribute);
        name.setImmutable(true);
        handler = new XmlFieldGetterSetter(ThresholdWarningLevelComplexType::getName, ThresholdWarningLevelComplexType::setName);
        name.setHandler(handler);
        this.addFieldDescriptor(name);

        //-- validation code for: name
        fieldValidator = new FieldValidator();
        typeValidator = new StringValidator();
        typeValidator.setMinLength(1);
        // Only a minimum length is set, so a present name must be non-empty but has no upper
        // limit.
        typeValidator.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator);
        name.setValidator(fieldValidator);

        //-- initialize element descriptors
        XMLFieldDescriptorImpl color = new XMLFieldDescriptorImpl(String.class, "_color", "color", NodeType.Element);
        color.setImmutable(true);
        handler = new XmlFieldGetterSetter(ThresholdWarningLevelComplexType::getColor, ThresholdWarningLevelComplexType::setColor);
        color.setHandler(handler);
        color.setNameSpaceURI("http://www.ixvodex.nl/fews");
        color.setRequired(true);
        color.setMultivalued(false);
        this.addFieldDescriptor(color);

        //-- validation code for: color
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_1 = new StringValidator();
        // Only whitespace handling is configured, so color has no length bounds.
        typeValidator_1.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_1);
        color.setValidator(fieldValidator);
        // A primitive int element that is optional, since it has no setRequired and no minOccurs.
        desc = new XMLFieldDescriptorImpl(int.class, "_opaquenessPercentage", "opaquenessPercentage", NodeType.Element);
        // The has and delete methods let the handler tell whether a value is present and clear it,
        // which an int alone cannot express because 0 is itself a valid value.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ThresholdWarningLevelComplexType::getOpaquenessPercentage, ThresholdWarningLevelComplexType::hasOpaquenessPercentage,
                ThresholdWarningLevelComplexType::setOpaquenessPercentage, ThresholdWarningLevelComplexType::deleteOpaquenessPercentage);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);

        //-- validation code for: opaquenessPercentage
        fieldValidator = new FieldValidator();
        org.exolab.castor.xml.validators.IntegerValidator typeValidator_2 = new org.exolab.castor.xml.validators.IntegerValidator();
        // Inclusive bounds: 0 and 100 pass, while -1 and 101 fail validation.
        typeValidator_2.setMinInclusive(0);
        typeValidator_2.setMaxInclusive(100);
        fieldValidator.setValidator(typeValidator_2);
        desc.setValidator(fieldValidator);
        // iconName and the two overlay icon names that follow share the same rules: required,
        // single, 1 to 64 characters.
        XMLFieldDescriptorImpl iconName = new XMLFieldDescriptorImpl(String.class, "_iconName", "iconName", NodeType.Element);
        iconName.setImmutable(true);
        handler = new XmlFieldGetterSetter(ThresholdWarningLevelComplexType::getIconName, ThresholdWarningLevelComplexType::setIconName);
        iconName.setHandler(handler);
        iconName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        iconName.setRequired(true);
        iconName.setMultivalued(false);
        this.addFieldDescriptor(iconName);

        //-- validation code for: iconName
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_3 = new StringValidator();
        typeValidator_3.setMinLength(1);
        typeValidator_3.setMaxLength(64);
        typeValidator_3.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_3);
        iconName.setValidator(fieldValidator);
        XMLFieldDescriptorImpl historicOverlayIconName = new XMLFieldDescriptorImpl(String.class, "_historicOverlayIconName", "historicOverlayIconName", NodeType.Element);
        historicOverlayIconName.setImmutable(true);
        handler = new XmlFieldGetterSetter(ThresholdWarningLevelComplexType::getHistoricOverlayIconName, ThresholdWarningLevelComplexType::setHistoricOverlayIconName);
        historicOverlayIconName.setHandler(handler);
        historicOverlayIconName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        historicOverlayIconName.setRequired(true);
        historicOverlayIconName.setMultivalued(false);
        this.addFieldDescriptor(historicOverlayIconName);

        //-- validation code for: historicOverlayIconName
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_4 = new StringValidator();
        typeValidator_4.setMinLength(1);
        typeValidator_4.setMaxLength(64);
        typeValidator_4.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_4);
        historicOverlayIconName.setValidator(fieldValidator);
        XMLFieldDescriptorImpl forecastOverlayIconName = new XMLFieldDescriptorImpl(String.class, "_forecastOverlayIconName", "forecastOverlayIconName", NodeType.Element);
        forecastOverlayIconName.setImmutable(true);
        handler = new XmlFieldGetterSetter(ThresholdWarningLevelComplexType::getForecastOverlayIconName, ThresholdWarningLevelComplexType::setForecastOverlayIconName);
        forecastOverlayIconName.setHandler(handler);
        forecastOverlayIconName.setNameSpaceURI("http://www.ixvodex.nl/fews");
        forecastOverlayIconName.setRequired(true);
        forecastOverlayIconName.setMultivalued(false);
        this.addFieldDescriptor(forecastOverlayIconName);

        //-- validation code for: forecastOverlayIconName
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        StringValidator typeValidator_5 = new StringValidator();
        typeValidator_5.setMinLength(1);
        typeValidator_5.setMaxLength(64);
        typeValidator_5.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_5);
        forecastOverlayIconName.setValidator(fieldValidator);
        // symbolId is optional, but when present it must still be 1 to 64 characters long.
        XMLFieldDescriptorImpl symbolId = new XMLFieldDescriptorImpl(String.class, "_symbolId", "symbolId", NodeType.Element);
        symbolId.setImmutable(true);
        handler = new XmlFieldGetterSetter(ThresholdWarningLevelComplexType::getSymbolId, ThresholdWarningLevelComplexType::setSymbolId);
        symbolId.setHandler(handler);
        symbolId.setNameSpaceURI("http://www.ixvodex.nl/fews");
        symbolId.setMultivalued(false);
        this.addFieldDescriptor(symbolId);

        //-- validation code for: symbolId
        fieldValidator = new FieldValidator();
        StringValidator typeValidator_6 = new StringValidator();
        typeValidator_6.setMinLength(1);
        typeValidator_6.setMaxLength(64);
        typeValidator_6.setWhiteSpace("preserve");
        fieldValidator.setValidator(typeValidator_6);
        symbolId.setValidator(fieldValidator);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this type.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null, so no base-type descriptor contributes fields to this one.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // Nothing in this class assigns identity, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ThresholdWarningLevelComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        // nsPrefix is never set, so no fixed namespace prefix is requested.
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the type validator, checking each registered field's
        // FieldValidator.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
