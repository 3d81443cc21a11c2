/*
 * Maps a flat V weir coefficient set to XML as a sequence of four float elements after the fields
 * of the coefficient set base: pUpValue, width, cSlope and sSlope. Each element is bound through
 * the coefficient set's matching getter and setter. The order of the blocks below, not the field
 * order in the class, decides the element order.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureFlatVWeirCoefficientSetComplexTypeDescriptor: the XML form of StructureFlatVWeirCoefficientSetComplexType (the weir coefficients after the fields of the coefficient set base).
 */
public class StructureFlatVWeirCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public StructureFlatVWeirCoefficientSetComplexTypeDescriptor() {
        super();
        // The base fields were already added by super(), and recording the base without flattening
        // keeps them from being added twice.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureFlatVWeirCoefficientSetComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _pUpValue
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_pUpValue", "pUpValue", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirCoefficientSetComplexType::getPUpValue, StructureFlatVWeirCoefficientSetComplexType::setPUpValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _width
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_width", "width", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirCoefficientSetComplexType::getWidth, StructureFlatVWeirCoefficientSetComplexType::setWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _cSlope
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_cSlope", "cSlope", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirCoefficientSetComplexType::getCSlope, StructureFlatVWeirCoefficientSetComplexType::setCSlope));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _sSlope
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_sSlope", "sSlope", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureFlatVWeirCoefficientSetComplexType::getSSlope, StructureFlatVWeirCoefficientSetComplexType::setSSlope));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returning null means no access mode is named for this descriptor.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureFlatVWeirCoefficientSetComplexType.class;
    }
}
