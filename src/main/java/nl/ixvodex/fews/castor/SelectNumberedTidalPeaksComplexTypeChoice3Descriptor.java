/*
 * Tells Castor how SelectNumberedTidalPeaksComplexTypeChoice3 maps to XML in the fews namespace.
 * Castor locates it by the bean's class name plus Descriptor. The constructor registers the int
 * regressionPeriodInMinutes and the string regressionPeriodInMinutesAttributeId as element fields,
 * each wired to the bean through method references and given a validator. Because getValidator
 * returns this descriptor, bean validation applies those validators.
 */
package nl.ixvodex.fews.castor;

/**
 * nsPrefix, xmlName and identity are never assigned, so their getters return null.
 */
public class SelectNumberedTidalPeaksComplexTypeChoice3Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {   private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SelectNumberedTidalPeaksComplexTypeChoice3Descriptor() {
        super();

        // Makes the fields alternatives of an XML choice instead of a sequence.
        setCompositorAsChoice();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.TypeValidator typeValidator;
        // Integer.TYPE is primitive int, matching the bean field; the first name is the Java
        // field, the second the XML element.
        desc  = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_regressionPeriodInMinutes", "regressionPeriodInMinutes", org.exolab.castor.xml.NodeType.Element);
        // The has-method lets the handler tell an unset period from an explicit 0, which the
        // getter alone reports identically.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3::getRegressionPeriodInMinutes,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3::hasRegressionPeriodInMinutes,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3::setRegressionPeriodInMinutes));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Set on desc after it was added, which still takes effect because the registered
        // descriptor is the same object.
        org.exolab.castor.xml.FieldValidator fieldValidator_regressionPeriodInMinutesSO3 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator_regressionPeriodInMinutesSO3.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
        fieldValidator_regressionPeriodInMinutesSO3.setValidator(typeValidator);
        desc.setValidator(fieldValidator_regressionPeriodInMinutesSO3);

        // desc now refers to a new descriptor; the first stays registered and keeps its validator.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_regressionPeriodInMinutesAttributeId", "regressionPeriodInMinutesAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3::getRegressionPeriodInMinutesAttributeId,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3::setRegressionPeriodInMinutesAttributeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator fieldValidator_regressionPeriodInMinutesAttributeIdSO = new org.exolab.castor.xml.FieldValidator();
        fieldValidator_regressionPeriodInMinutesAttributeIdSO.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator_regressionPeriodInMinutesAttributeIdSO = new org.exolab.castor.xml.validators.StringValidator();
        // Lengths 1 to 64 are accepted: "" fails, 65 characters fail, and with whitespace
        // preserved " x " counts as 3 characters.
        typeValidator_regressionPeriodInMinutesAttributeIdSO.setMinLength(1);
        typeValidator_regressionPeriodInMinutesAttributeIdSO.setMaxLength(64);
        typeValidator_regressionPeriodInMinutesAttributeIdSO.setWhiteSpace("preserve");
        fieldValidator_regressionPeriodInMinutesAttributeIdSO.setValidator(typeValidator_regressionPeriodInMinutesAttributeIdSO);
        desc.setValidator(fieldValidator_regressionPeriodInMinutesAttributeIdSO);

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so no inherited fields join the two registered above.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class<?> getJavaClass() {
        return nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice3.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, so validating the class runs the field
        // validators from the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
