/*
 * Describes to the Castor XML framework how a TwoDimensionalLookupCoefficientSetComplexType maps
 * to the element type named below in the fews namespace. The constructor first links a fresh
 * CoefficientSetBaseComplexTypeDescriptor as parent. It then registers three child elements in
 * sequence order: the required strings interpolationType and extrapolationType, then the nested
 * lookupTable. Each field handler moves values through the bean's getters and setters, and the
 * lookupTable handler also builds a new table object when one is read. The accessors that follow
 * report the Java class, XML name, namespace and validator Castor needs.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class TwoDimensionalLookupCoefficientSetComplexTypeDescriptor.
 */
public class TwoDimensionalLookupCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Never assigned in this class, so getIdentity always falls through to the parent descriptor's
     * identity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public TwoDimensionalLookupCoefficientSetComplexTypeDescriptor() {
        super();
        // Links the parent descriptor without copying its field descriptors into this one;
        // getExtends returns it.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "TwoDimensionalLookupCoefficientSetComplexType";
        // Sequence compositor: the three elements are expected in the order they are added below.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = null;

        //-- _interpolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_interpolationType", "interpolationType", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(TwoDimensionalLookupCoefficientSetComplexType::getInterpolationType, TwoDimensionalLookupCoefficientSetComplexType::setInterpolationType));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, unlike lookupTable below, which has no setRequired call.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _extrapolationType
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_extrapolationType", "extrapolationType", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(TwoDimensionalLookupCoefficientSetComplexType::getExtrapolationType, TwoDimensionalLookupCoefficientSetComplexType::setExtrapolationType));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());

        //-- _lookupTable
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType.class, "_lookupTable", "lookupTable", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies an empty TwoDimensionalLookupTableComplexType for the
        // unmarshaller to fill before setLookupTable stores it.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(TwoDimensionalLookupCoefficientSetComplexType::getLookupTable,
                TwoDimensionalLookupCoefficientSetComplexType::setLookupTable, nl.ixvodex.fews.castor.TwoDimensionalLookupTableComplexType::new));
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
        return identity == null ? super.getIdentity() : identity;
    }

    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.TwoDimensionalLookupCoefficientSetComplexType.class;
    }

    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, so validation of this type goes through the
        // field validators registered above.
        return this;
    }

    public java.lang.String getXMLName() {
        return xmlName;
    }

}
