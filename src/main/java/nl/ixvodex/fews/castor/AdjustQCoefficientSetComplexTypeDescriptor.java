/*
 * Tells Castor how AdjustQCoefficientSetComplexType maps to XML in the fews namespace. The
 * constructor links the base coefficient-set descriptor as parent, sets sequence order, then adds
 * five element fields in the order they appear in XML. Each field's handler is built from the
 * bean's accessor method references, and primitive fields pair the getter with a has method. The
 * overridden getters report the fixed XML name, namespace and Java class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdjustQCoefficientSetComplexTypeDescriptor: the XML form of AdjustQCoefficientSetComplexType (the coefficients
 * of both passes of adjustQ), after the fields of the coefficient set base.
 */
public class AdjustQCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    /**
     * _nsPrefix is never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String _nsPrefix;

    private java.lang.String _nsURI;

    private java.lang.String _xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor _identity;

    public AdjustQCoefficientSetComplexTypeDescriptor() {
        super();
        // A fresh base descriptor becomes the parent without its fields being merged into this
        // descriptor's own field list, so the base fields are described through that parent.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        _nsURI = "http://www.ixvodex.nl/fews";
        _xmlName = "AdjustQCoefficientSetComplexType";

        // Sequence compositor: the fields are expected in the order they are added below, so
        // reordering the addFieldDescriptor calls changes the expected element order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _errorTolerance
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_errorTolerance", "errorTolerance", org.exolab.castor.xml.NodeType.Element);
        // A primitive float cannot be null, so hasErrorTolerance is what tells the handler whether
        // a value was set.
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AdjustQCoefficientSetComplexType::getErrorTolerance, AdjustQCoefficientSetComplexType::hasErrorTolerance, AdjustQCoefficientSetComplexType::setErrorTolerance));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // Each field gets a plain FieldValidator with no occurrence bounds configured here.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _maxNumberOfIterations
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_maxNumberOfIterations", "maxNumberOfIterations", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AdjustQCoefficientSetComplexType::getMaxNumberOfIterations, AdjustQCoefficientSetComplexType::hasMaxNumberOfIterations, AdjustQCoefficientSetComplexType::setMaxNumberOfIterations));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _interpolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType.class, "_interpolationType", "interpolationType", org.exolab.castor.xml.NodeType.Element);
        // The enum handler converts between the XML text and the enum type, wrapping the plain
        // getter and setter.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.AdjustQUsingObservedInstantaneousDischargeInterpolationTypeEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(AdjustQCoefficientSetComplexType::getInterpolationType, AdjustQCoefficientSetComplexType::setInterpolationType)));
        // Immutable: the value is replaced through the setter rather than filled in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _blendingSteps
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_blendingSteps", "blendingSteps", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter(AdjustQCoefficientSetComplexType::getBlendingSteps, AdjustQCoefficientSetComplexType::hasBlendingSteps, AdjustQCoefficientSetComplexType::setBlendingSteps));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _disableAdjustment
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_disableAdjustment", "disableAdjustment", org.exolab.castor.xml.NodeType.Element);
        // Unlike the other primitive fields, this one uses the optional handler, which also takes
        // deleteDisableAdjustment so the flag can be cleared back to unset when the element is
        // absent.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(AdjustQCoefficientSetComplexType::getDisableAdjustment, AdjustQCoefficientSetComplexType::hasDisableAdjustment, AdjustQCoefficientSetComplexType::setDisableAdjustment, AdjustQCoefficientSetComplexType::deleteDisableAdjustment));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override()
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override()
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // _identity is never assigned, so this always delegates to the parent descriptor's
        // identity.
        if (_identity == null) {
            return super.getIdentity();
        }
        return _identity;
    }

    @Override()
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.AdjustQCoefficientSetComplexType.class;
    }

    @Override()
    public java.lang.String getNameSpacePrefix() {
        return _nsPrefix;
    }

    @Override()
    public java.lang.String getNameSpaceURI() {
        return _nsURI;
    }

    @Override()
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    @Override()
    public java.lang.String getXMLName() {
        return _xmlName;
    }
}
