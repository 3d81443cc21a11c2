/*
 * Tells Castor how a MultipleTableLookupCoefficientSetComplexType instance maps to XML in the fews
 * namespace. The constructor registers five elements in sequence order: two enum-typed settings,
 * two index lookup table strings and an optional outputLookupTable child. Each element is bound to
 * the matching getter and setter of the bound class. The overridden methods report the fixed Java
 * class, XML name and namespace, and they defer identity and base type to the parent descriptor
 * linked at construction.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class MultipleTableLookupCoefficientSetComplexTypeDescriptor.
 */
public class MultipleTableLookupCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    /**
     * Nothing in this class assigns nsPrefix, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Nothing in this class assigns identity, so getIdentity always falls through to the parent
     * descriptor's identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public MultipleTableLookupCoefficientSetComplexTypeDescriptor() {
        super();
        // Links a new parent descriptor as the base type without copying its field descriptors
        // into this one, so inherited elements are resolved through getExtends.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "MultipleTableLookupCoefficientSetComplexType";
        // Under a sequence compositor, the order of the addFieldDescriptor calls below is the
        // expected element order. Moving a block changes which XML documents are accepted.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _interpolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType.class, "_interpolationType", "interpolationType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the getter and setter pair, so the element text is converted to
        // and from the enum type instead of being stored as a raw string.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType.class, new XmlFieldGetterSetter(MultipleTableLookupCoefficientSetComplexType::getInterpolationType, MultipleTableLookupCoefficientSetComplexType::setInterpolationType)));
        // Immutable values are built whole and passed to the setter, rather than created empty and
        // filled in place.
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Because the field is required, validation fails when the interpolation type is unset.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        // The validator is attached after registration. It still applies because the registered
        // descriptor is this same object.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _extrapolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup.class, "_extrapolationType", "extrapolationType", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup.class, new XmlFieldGetterSetter(MultipleTableLookupCoefficientSetComplexType::getExtrapolationType, MultipleTableLookupCoefficientSetComplexType::setExtrapolationType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _rowIndexLookupTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_rowIndexLookupTable", "rowIndexLookupTable", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MultipleTableLookupCoefficientSetComplexType::getRowIndexLookupTable, MultipleTableLookupCoefficientSetComplexType::setRowIndexLookupTable));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _columnIndexLookupTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnIndexLookupTable", "columnIndexLookupTable", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(MultipleTableLookupCoefficientSetComplexType::getColumnIndexLookupTable, MultipleTableLookupCoefficientSetComplexType::setColumnIndexLookupTable));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _outputLookupTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MultipleTableLookupRowComplexType.class, "_outputLookupTable", "outputLookupTable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference gives the handler a way to create a fresh row object for the
        // unmarshaller to fill. This field has no setRequired call, so the element may be absent.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(MultipleTableLookupCoefficientSetComplexType::getOutputLookupTable,
                MultipleTableLookupCoefficientSetComplexType::setOutputLookupTable, nl.ixvodex.fews.castor.MultipleTableLookupRowComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns the base descriptor passed to setExtendsWithoutFlatten in the constructor.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.MultipleTableLookupCoefficientSetComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself acts as the type validator, checking each registered field against
        // its required flag and FieldValidator.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
