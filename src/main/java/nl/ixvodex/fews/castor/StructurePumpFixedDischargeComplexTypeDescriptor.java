/*
 * Describes to Castor how a fixed-capacity pump function is read from and written to XML. The
 * extended base descriptor keeps the function base fields, and this one adds, in sequence, the
 * status input, the coefficient choice without an element of its own, the discharge output and the
 * className element. Each handler links an element to the matching getter and setter of
 * StructurePumpFixedDischargeComplexType. The handlers for object-valued fields also get a
 * constructor, so the child object can be created while reading.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpFixedDischargeComplexTypeDescriptor: the XML form of StructurePumpFixedDischargeComplexType (status, the coefficient sets, the discharge output).
 */
public class StructurePumpFixedDischargeComplexTypeDescriptor extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor {

    public StructurePumpFixedDischargeComplexTypeDescriptor() {
        super();
        setExtendsWithoutFlatten(new nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexTypeDescriptor());
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("StructurePumpFixedDischargeComplexType");
        // The order of the addFieldDescriptor calls below is the order of the sequence: status,
        // coefficient choice, discharge, className. Moving one call changes which element order is
        // accepted.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _status
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.InputVariableComplexType.class, "_status", "status", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpFixedDischargeComplexType::getStatus, StructurePumpFixedDischargeComplexType::setStatus, nl.ixvodex.fews.castor.InputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _structurePumpFixedDischargeComplexTypeChoice (the coefficient sets, no element of its own)
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexTypeChoice.class, "_structurePumpFixedDischargeComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpFixedDischargeComplexType::getStructurePumpFixedDischargeComplexTypeChoice, StructurePumpFixedDischargeComplexType::setStructurePumpFixedDischargeComplexTypeChoice, nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexTypeChoice::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new StructurePumpFixedDischargeComplexTypeChoiceDescriptor());
        // Required means a pump with neither coefficient sets nor a coefficient reference fails
        // validation; the choice descriptor set above decides which of the two alternatives is
        // present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _discharge
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.OutputVariableComplexType.class, "_discharge", "discharge", org.exolab.castor.xml.NodeType.Element);
        // The discharge output gets a fresh OutputVariableComplexType from the constructor
        // reference before the contents of its element are read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(StructurePumpFixedDischargeComplexType::getDischarge, StructurePumpFixedDischargeComplexType::setDischarge, nl.ixvodex.fews.castor.OutputVariableComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _className
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_className", "className", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(StructurePumpFixedDischargeComplexType::getClassName, StructurePumpFixedDischargeComplexType::setClassName));
        // Strings are immutable, so Castor stores a new value through setClassName rather than
        // changing the existing one in place; if no className element is read, the default
        // implementation name set in the bean remains.
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.StructurePumpFixedDischargeComplexType.class;
    }
}
