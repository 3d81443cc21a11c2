/*
 * Tells Castor how SelectNumberedTidalPeaksComplexTypeChoice4 maps to XML in the fews namespace.
 * Castor finds it by the bean's class name plus Descriptor. The constructor registers the float
 * validDifferenceExceedence and the string validDifferenceExceedenceAttributeId as element fields,
 * each bound to bean accessors and given a field validator. getValidator returns the descriptor
 * itself, so bean validation applies those checks.
 */
package nl.ixvodex.fews.castor;

/**
 * nsPrefix, xmlName and identity are never assigned, so their getters return null.
 */
public class SelectNumberedTidalPeaksComplexTypeChoice4Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {   private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SelectNumberedTidalPeaksComplexTypeChoice4Descriptor() {
        super();

        // Makes the fields alternatives of an XML choice rather than a sequence.
        setCompositorAsChoice();

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.TypeValidator typeValidator;
        // Float.TYPE is primitive float, matching the bean field; the first name is the Java
        // field, the second the XML element.
        desc  = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_validDifferenceExceedence", "validDifferenceExceedence", org.exolab.castor.xml.NodeType.Element);
        // The has-method lets the handler tell an unset value from an explicit 0.0f, which the
        // getter reports the same way.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4::getValidDifferenceExceedence,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4::hasValidDifferenceExceedence,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4::setValidDifferenceExceedence));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // Set on desc after it was added, which still works because the registered descriptor is
        // the same object; a FloatValidator is used instead of an IntegerValidator.
        org.exolab.castor.xml.FieldValidator fieldValidator_validDifferenceExceedenceSO4 = new org.exolab.castor.xml.FieldValidator();
        fieldValidator_validDifferenceExceedenceSO4.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.FloatValidator();
        fieldValidator_validDifferenceExceedenceSO4.setValidator(typeValidator);
        desc.setValidator(fieldValidator_validDifferenceExceedenceSO4);

        // Reassigning desc leaves the float descriptor registered along with its validator.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_validDifferenceExceedenceAttributeId", "validDifferenceExceedenceAttributeId", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4::getValidDifferenceExceedenceAttributeId,
                nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4::setValidDifferenceExceedenceAttributeId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        org.exolab.castor.xml.FieldValidator fieldValidator_validDifferenceExceedenceAttributeIdSO = new org.exolab.castor.xml.FieldValidator();
        fieldValidator_validDifferenceExceedenceAttributeIdSO.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator_validDifferenceExceedenceAttributeIdSO = new org.exolab.castor.xml.validators.StringValidator();
        // Ids of 1 to 64 characters pass: "" fails, 65 characters fail, and whitespace is
        // preserved, so " y " counts as 3 characters.
        typeValidator_validDifferenceExceedenceAttributeIdSO.setMinLength(1);
        typeValidator_validDifferenceExceedenceAttributeIdSO.setMaxLength(64);
        typeValidator_validDifferenceExceedenceAttributeIdSO.setWhiteSpace("preserve");
        fieldValidator_validDifferenceExceedenceAttributeIdSO.setValidator(typeValidator_validDifferenceExceedenceAttributeIdSO);
        desc.setValidator(fieldValidator_validDifferenceExceedenceAttributeIdSO);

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
        return nl.ixvodex.fews.castor.SelectNumberedTidalPeaksComplexTypeChoice4.class;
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
        // The descriptor is its own TypeValidator, so class validation runs the field validators
        // from the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
