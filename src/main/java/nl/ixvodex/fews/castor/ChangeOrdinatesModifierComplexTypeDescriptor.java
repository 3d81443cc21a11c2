/*
 * Castor class descriptor that maps ChangeOrdinatesModifierComplexType to its XML element. The
 * constructor registers the modifier base descriptor as parent, then adds three element field
 * descriptors in sequence order: the period dates group, overwriteParameterValues and
 * useAttributeModifiers. Each gets a handler built from the data class's method references and a
 * field validator. The overridden getters report the fixed Java class, namespace and XML name, and
 * the descriptor serves as its own type validator.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ChangeOrdinatesModifierComplexTypeDescriptor.
 */
@SuppressWarnings("all")
public class ChangeOrdinatesModifierComplexTypeDescriptor extends ModifierBaseComplexTypeDescriptor {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned here, so getIdentity always falls back to the base descriptor's identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    /**
     * Tells Castor how ChangeOrdinatesModifierComplexType maps to XML in the ixvodex fews
     * namespace.
     */
    public ChangeOrdinatesModifierComplexTypeDescriptor() {
        super();
        // The base descriptor describes the inherited modifier fields; getExtends below returns
        // what is registered here.
        setExtendsWithoutFlatten(new ModifierBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ChangeOrdinatesModifierComplexType";
        // With a sequence compositor the elements are expected in the order their descriptors are
        // added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // -- initialize attribute descriptors

        // -- initialize element descriptors

        desc = null;

        handler = null;
        // The third reference creates a new PeriodModifierDatesGroup when one is needed while
        // unmarshalling.
        org.exolab.castor.xml.XMLFieldHandler periodModifierDatesGroup = new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(
                ChangeOrdinatesModifierComplexType::getPeriodModifierDatesGroup,
                ChangeOrdinatesModifierComplexType::setPeriodModifierDatesGroup,
                PeriodModifierDatesGroup::new);
        // The group is marked as a container and given its own class descriptor, so its contents
        // are mapped through PeriodModifierDatesGroupDescriptor rather than under the placeholder
        // XML name given here.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(PeriodModifierDatesGroup.class, "_periodModifierDatesGroup", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(periodModifierDatesGroup);
        desc.setContainer(true);
        desc.setClassDescriptor(new PeriodModifierDatesGroupDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _periodModifierDatesGroup
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);

        desc = null;

        handler = null;
        // The optional primitive handler also takes the has and delete methods, so an absent
        // element can be told apart from a false one.
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ChangeOrdinatesModifierComplexType::getOverwriteParameterValues,
                ChangeOrdinatesModifierComplexType::hasOverwriteParameterValues,
                ChangeOrdinatesModifierComplexType::setOverwriteParameterValues,
                ChangeOrdinatesModifierComplexType::deleteOverwriteParameterValues);
        // Unlike the group, this field and the next carry an explicit namespace URI.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_overwriteParameterValues", "overwriteParameterValues", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _overwriteParameterValues
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- initialize attribute validators
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);
        // -- _useAttributeModifiers
        desc = null;

        handler = null;
        handler = new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(
                ChangeOrdinatesModifierComplexType::getUseAttributeModifiers,
                ChangeOrdinatesModifierComplexType::hasUseAttributeModifiers,
                ChangeOrdinatesModifierComplexType::setUseAttributeModifiers,
                ChangeOrdinatesModifierComplexType::deleteUseAttributeModifiers);
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(boolean.class, "_useAttributeModifiers", "useAttributeModifiers", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _useAttributeModifiers
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        {
            //-- initialize attribute validators
            fieldValidator.setValidator(new org.exolab.castor.xml.validators.BooleanValidator());
        }
        desc.setValidator(fieldValidator);

    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        if (identity == null) return super.getIdentity();
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return ChangeOrdinatesModifierComplexType.class;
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
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returning this makes the descriptor act as the type validator Castor calls for this
        // class.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
