/*
 * Maps StructureGeneralWeirVariableHeightCoefficientSetComplexType to XML for Castor as four float
 * elements. Each element is bound by a getter and setter pair of that class, and they are added in
 * sequence order after the base coefficient set fields. The values are primitives, so no object is
 * created per element, and a set whose element is absent keeps the float default of 0.0.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureGeneralWeirVariableHeightCoefficientSetComplexTypeDescriptor: the XML form of StructureGeneralWeirVariableHeightCoefficientSetComplexType (width, freeFlowLimitCoefficient, freeDischargeCoefficient, drownedDischargeCoefficient after the fields of the coefficient set base, in the order the function reads them).
 */
public class StructureGeneralWeirVariableHeightCoefficientSetComplexTypeDescriptor extends nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor {

    public StructureGeneralWeirVariableHeightCoefficientSetComplexTypeDescriptor() {
        super();
        // Links the base descriptor as parent rather than merging it, so the base coefficient set
        // fields stay defined there.
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.CoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructureGeneralWeirVariableHeightCoefficientSetComplexType");
        // Sequence: width, freeFlowLimitCoefficient, freeDischargeCoefficient and
        // drownedDischargeCoefficient must appear in this order. That is the order of the
        // addFieldDescriptor calls, not the order of the getters in the type class.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _width
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_width", "width", org.exolab.castor.xml.NodeType.Element);
        // Float.TYPE marks a primitive float, so element text such as 2.5 becomes 2.5f and is
        // handed to setWidth.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureGeneralWeirVariableHeightCoefficientSetComplexType::getWidth, StructureGeneralWeirVariableHeightCoefficientSetComplexType::setWidth));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _freeFlowLimitCoefficient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_freeFlowLimitCoefficient", "freeFlowLimitCoefficient", org.exolab.castor.xml.NodeType.Element);
        // Mapped like width: one element carrying one float, not multivalued.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureGeneralWeirVariableHeightCoefficientSetComplexType::getFreeFlowLimitCoefficient, StructureGeneralWeirVariableHeightCoefficientSetComplexType::setFreeFlowLimitCoefficient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _freeDischargeCoefficient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_freeDischargeCoefficient", "freeDischargeCoefficient", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureGeneralWeirVariableHeightCoefficientSetComplexType::getFreeDischargeCoefficient, StructureGeneralWeirVariableHeightCoefficientSetComplexType::setFreeDischargeCoefficient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _drownedDischargeCoefficient
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Float.TYPE, "_drownedDischargeCoefficient", "drownedDischargeCoefficient", org.exolab.castor.xml.NodeType.Element);
        // Last in the sequence, so this element must follow freeDischargeCoefficient in the
        // document.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructureGeneralWeirVariableHeightCoefficientSetComplexType::getDrownedDischargeCoefficient, StructureGeneralWeirVariableHeightCoefficientSetComplexType::setDrownedDischargeCoefficient));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this descriptor; null is returned, as in the other
        // descriptors shown here.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.StructureGeneralWeirVariableHeightCoefficientSetComplexType.class;
    }
}
