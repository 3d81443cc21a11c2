/*
 * Maps TriggerOptionsComplexType to XML in the package namespace as a sequence of a
 * stepValueTrigger element followed by a valueTrigger element. Each field is bound to the bean's
 * getter and setter and to the child type's constructor. Both are single-valued elements, and
 * unlike the String fields of the other descriptors, neither is marked immutable.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TriggerOptionsComplexTypeDescriptor: the XML form of TriggerOptionsComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class TriggerOptionsComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public TriggerOptionsComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("TriggerOptionsComplexType");
        // Order matters for reading and writing: stepValueTrigger is registered first, so it comes
        // before valueTrigger.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _stepValueTrigger
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.StepValueTriggerComplexType.class, "_stepValueTrigger", "stepValueTrigger", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TriggerOptionsComplexType::getStepValueTrigger, TriggerOptionsComplexType::setStepValueTrigger, nl.ixvodex.fews.castor.StepValueTriggerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _valueTrigger
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ValueTriggerComplexType.class, "_valueTrigger", "valueTrigger", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(TriggerOptionsComplexType::getValueTrigger, TriggerOptionsComplexType::setValueTrigger, nl.ixvodex.fews.castor.ValueTriggerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to TriggerOptionsComplexType; the method references above must
        // belong to this same class.
        return nl.ixvodex.fews.castor.TriggerOptionsComplexType.class;
    }
}
