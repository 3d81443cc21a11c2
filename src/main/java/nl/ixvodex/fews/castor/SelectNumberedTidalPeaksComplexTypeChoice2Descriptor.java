/*
 * Tells Castor how SelectNumberedTidalPeaksComplexTypeChoice2 maps to XML in the fews namespace.
 * Castor finds it by the bean's class name plus Descriptor. The constructor registers two element
 * fields, the int minutesAfterTidalExtreme and the string minutesAfterTidalExtremeAttributeId,
 * each with a handler built from the bean's method references and its own field validator.
 * getValidator hands back the descriptor itself, so validating the bean runs those field
 * validators.
 */
package nl.ixvodex.fews.castor;

/**
 * nsPrefix, xmlName and identity are never assigned here, so their getters return null.
 */
public class SelectNumberedTidalPeaksComplexTypeChoice2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {   private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SelectNumberedTidalPeaksComplexTypeChoice2Descriptor() {
        super();

        // Declares the registered fields as alternatives of an XML choice rather than a sequence.
        setCompositorAsChoice();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.TypeValidator typeValidator;
        // Integer.TYPE is the primitive int class, matching the bean field; the first name is the
        // Java field, the second the XML element.
        desc  = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_minutesAfterTidalExtreme", "minutesAfterTidalExtreme", org.exolab.castor.xml.NodeType.Element);
        // Without the has-method the handler would see only the getter, which returns 0 for both
        // an unset value and an explicit 0.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2::getMinutesAfterTidalExtreme,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2::hasMinutesAfterTidalExtreme,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2::setMinutesAfterTidalExtreme));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Attached after addFieldDescriptor, yet it still applies because desc is the same object
        // already registered.
        org.exolab.castor.xml.FieldValidator fieldValidator_minutesAfterTidalExtremeSO2 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator_minutesAfterTidalExtremeSO2.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.IntegerValidator();
        fieldValidator_minutesAfterTidalExtremeSO2.setValidator(typeValidator);
        desc.setValidator(fieldValidator_minutesAfterTidalExtremeSO2);

        // Reassigning desc leaves the first descriptor registered; only the variable now points to
        // the new one.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_minutesAfterTidalExtremeAttributeId", "minutesAfterTidalExtremeAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2::getMinutesAfterTidalExtremeAttributeId,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2::setMinutesAfterTidalExtremeAttributeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator fieldValidator_minutesAfterTidalExtremeAttributeIdSO = new org.exolab.castor.xml.FieldValidator();
        fieldValidator_minutesAfterTidalExtremeAttributeIdSO.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator_minutesAfterTidalExtremeAttributeIdSO = new org.exolab.castor.xml.validators.StringValidator();
        // Ids must be 1 to 64 characters: an empty string fails, a 65-character one fails, and
        // with whitespace preserved a padded " a " counts as 3.
        typeValidator_minutesAfterTidalExtremeAttributeIdSO.setMinLength(1);
        typeValidator_minutesAfterTidalExtremeAttributeIdSO.setMaxLength(64);
        typeValidator_minutesAfterTidalExtremeAttributeIdSO.setWhiteSpace("preserve");
        fieldValidator_minutesAfterTidalExtremeAttributeIdSO.setValidator(typeValidator_minutesAfterTidalExtremeAttributeIdSO);
        desc.setValidator(fieldValidator_minutesAfterTidalExtremeAttributeIdSO);

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so the field set is only the two registered in the constructor.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class<?> getJavaClass() {
        return nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice2.class;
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
        // XMLClassDescriptorImpl is itself a TypeValidator, so returning this makes class
        // validation run the per-field validators.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
