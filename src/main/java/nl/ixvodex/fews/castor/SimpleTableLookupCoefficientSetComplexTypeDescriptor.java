/*
 * Tells Castor how a SimpleTableLookupCoefficientSetComplexType maps to XML. The constructor
 * builds on the base coefficient-set descriptor it extends and adds one field descriptor for each
 * child element, in sequence order: interpolationType, extrapolationType and lookupTable. When
 * marshalling and unmarshalling, Castor reads these descriptors and calls the getter and setter
 * references held in each handler. The overridden getters report the bound class, the namespace,
 * the element name and the validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class SimpleTableLookupCoefficientSetComplexTypeDescriptor.
 */
public class SimpleTableLookupCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public SimpleTableLookupCoefficientSetComplexTypeDescriptor() {
        super();
        // Records a new base descriptor as the type this one extends, and getExtends below returns
        // it through super.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "SimpleTableLookupCoefficientSetComplexType";
        // The sequence compositor means the three elements below are expected in the order they
        // are added.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _interpolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType.class, "_interpolationType", "interpolationType", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler converts between the enum type and the element text, while the plain
        // getter and setter pair stores the value. The type is marked immutable, so a new value is
        // set rather than changed in place. Because the field is required, a missing element fails
        // validation.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.SimpleTableLookupInterpolationEnumStringType.class, new XmlFieldGetterSetter(SimpleTableLookupCoefficientSetComplexType::getInterpolationType, SimpleTableLookupCoefficientSetComplexType::setInterpolationType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _extrapolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup.class, "_extrapolationType", "extrapolationType", org.exolab.castor.xml.NodeType.Element);
        // This follows the same pattern as interpolationType, for the extrapolation enum, and it
        // is also required.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ExtrapolationTypeLookup.class, new XmlFieldGetterSetter(SimpleTableLookupCoefficientSetComplexType::getExtrapolationType, SimpleTableLookupCoefficientSetComplexType::setExtrapolationType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _lookupTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.LookupTableComplexType.class, "_lookupTable", "lookupTable", org.exolab.castor.xml.NodeType.Element);
        // The third argument is a factory, so Castor can create a new LookupTableComplexType when
        // it meets a lookupTable element. Unlike the two enums, this field is not marked required.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(SimpleTableLookupCoefficientSetComplexType::getLookupTable,
                SimpleTableLookupCoefficientSetComplexType::setLookupTable, nl.ixvodex.fews.castor.LookupTableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return super.getExtends();
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        // identity is never assigned in this class, so this always defers to the base descriptor's
        // identity.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SimpleTableLookupCoefficientSetComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        // nsPrefix is never assigned, so this returns null and no fixed prefix is requested.
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor also serves as the type validator, which checks the field validators
        // registered above.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
