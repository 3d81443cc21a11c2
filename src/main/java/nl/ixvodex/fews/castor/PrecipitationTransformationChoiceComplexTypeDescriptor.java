/*
 * Tells Castor how PrecipitationTransformationChoiceComplexType maps to XML: a choice over one
 * element, tippingBucket, in the fews namespace, accessed through the type's getter and setter.
 * The namespace and name go to the base-class setters rather than to local fields, so the
 * inherited getters return them.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PrecipitationTransformationChoiceComplexTypeDescriptor: the XML form of PrecipitationTransformationChoiceComplexType.
 */
public class PrecipitationTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PrecipitationTransformationChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PrecipitationTransformationChoiceComplexType");
        // A choice means only one of the described elements appears; with a single element,
        // tippingBucket is the only option.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _tippingBucket
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType.class, "_tippingBucket", "tippingBucket", org.exolab.castor.xml.NodeType.Element);
        // The handler is given the getter, the setter and a constructor reference for new
        // PrecipitationTippingBucketComplexType instances.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(PrecipitationTransformationChoiceComplexType::getTippingBucket, PrecipitationTransformationChoiceComplexType::setTippingBucket, nl.ixvodex.fews.castor.PrecipitationTippingBucketComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.PrecipitationTransformationChoiceComplexType.class;
    }
}
