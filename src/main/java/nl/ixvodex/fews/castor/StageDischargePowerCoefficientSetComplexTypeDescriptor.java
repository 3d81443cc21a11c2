/*
 * Describes StageDischargePowerCoefficientSetComplexType for castor as an extension of the
 * coefficient-set base type. It adds a required calculation-type enum and three float coefficients
 * a, b and c, in that sequence order. The constructor first registers a base descriptor and then
 * adds one field descriptor per element, each wired to method references on the bound class.
 * getExtends and getIdentity defer to the inherited descriptor, so base-type fields and any
 * identity are resolved there.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;

/**
 * Class StageDischargePowerCoefficientSetComplexTypeDescriptor.
 */
public class StageDischargePowerCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public StageDischargePowerCoefficientSetComplexTypeDescriptor() {
        super();
        // Registers a separate CoefficientSetBaseComplexTypeDescriptor as the extended type
        // without flattening. The base type's fields therefore stay on that descriptor instead of
        // being copied into this one, and getExtends hands that descriptor back.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "StageDischargePowerCoefficientSetComplexType";
        // In a sequence the order of the addFieldDescriptor calls below matters: type comes first,
        // then a, b and c.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _type
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType.class, "_type", "type", org.exolab.castor.xml.NodeType.Element);
        // EnumFieldHandler wraps the plain getter and setter and converts between the element text
        // and a StageDischargeCalculationTypeEnumStringType value.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.StageDischargeCalculationTypeEnumStringType.class, new XmlFieldGetterSetter(StageDischargePowerCoefficientSetComplexType::getType, StageDischargePowerCoefficientSetComplexType::setType)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, so an instance with no type set fails validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _a
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_a", "a", org.exolab.castor.xml.NodeType.Element);
        // A primitive float cannot be null, so the handler takes hasA alongside getA and setA;
        // this lets it tell an unset coefficient apart from a stored 0.0. The handlers for b and c
        // below work the same way.
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StageDischargePowerCoefficientSetComplexType::getA, StageDischargePowerCoefficientSetComplexType::hasA, StageDischargePowerCoefficientSetComplexType::setA));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _b
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_b", "b", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StageDischargePowerCoefficientSetComplexType::getB, StageDischargePowerCoefficientSetComplexType::hasB, StageDischargePowerCoefficientSetComplexType::setB));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _c
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_c", "c", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlRequiredPrimitiveFieldGetterSetter(StageDischargePowerCoefficientSetComplexType::getC, StageDischargePowerCoefficientSetComplexType::hasC, StageDischargePowerCoefficientSetComplexType::setC));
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
        // identity is never assigned in this class, so this always falls back to the base
        // descriptor's identity, which is null if the base has none.
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        // Binds to the coefficient-set class itself, not to the base class that the parent
        // descriptor describes.
        return nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
