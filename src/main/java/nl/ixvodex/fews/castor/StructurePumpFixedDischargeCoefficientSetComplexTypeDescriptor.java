/*
 * Tells Castor how to map a fixed-capacity pump coefficient set to and from XML. The extended base
 * descriptor keeps the inherited coefficient set fields, and this one adds a single float element,
 * discharge, which it reads and writes through the bean's getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpFixedDischargeCoefficientSetComplexTypeDescriptor: the XML form of StructurePumpFixedDischargeCoefficientSetComplexType (the capacity `discharge` after the fields of the coefficient set base).
 */
public class StructurePumpFixedDischargeCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public StructurePumpFixedDischargeCoefficientSetComplexTypeDescriptor() {
        super();
        // Extending without flattening leaves the inherited fields with the base descriptor
        // instead of copying them here, so only discharge is listed in this class.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpFixedDischargeCoefficientSetComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        // A primitive float needs no constructor reference, so the plain getter/setter handler is
        // used; if the element is absent the setter is not called and the field keeps 0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpFixedDischargeCoefficientSetComplexType::getDischarge, StructurePumpFixedDischargeCoefficientSetComplexType::setDischarge));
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
        return nl.ixvodex.fews.castor.StructurePumpFixedDischargeCoefficientSetComplexType.class;
    }
}
