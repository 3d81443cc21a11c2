/*
 * Tells Castor how to bind ValueTriggerComplexType to XML in the fews namespace. The constructor
 * marks the content as a sequence and registers one descriptor for each of the four fields, in the
 * order relativeRunWindow, timeSeriesSet, value, valueOption. Every one of these is an element and
 * none is an attribute. Each descriptor links an XML name to the bean's getter and setter through
 * method references, and getJavaClass names the bound class.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ValueTriggerComplexTypeDescriptor: the XML form of ValueTriggerComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ValueTriggerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ValueTriggerComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ValueTriggerComplexType");
        // With a sequence compositor the child elements follow the order in which their
        // descriptors are added below, so reordering the addFieldDescriptor calls changes the
        // expected document order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _relativeRunWindow
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RelativePeriodComplexType.class, "_relativeRunWindow", "relativeRunWindow", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler gets a RelativePeriodComplexType constructor
        // reference, which gives it a way to create the nested object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ValueTriggerComplexType::getRelativeRunWindow, ValueTriggerComplexType::setRelativeRunWindow, nl.ixvodex.fews.castor.RelativePeriodComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeSeriesSet
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSeriesSetComplexType.class, "_timeSeriesSet", "timeSeriesSet", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ValueTriggerComplexType::getTimeSeriesSet, ValueTriggerComplexType::setTimeSeriesSet, nl.ixvodex.fews.castor.TimeSeriesSetComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_value", "value", org.exolab.castor.xml.NodeType.Element);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The bean has no presence flag for this float, so a trigger that was never given a value
        // reports 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ValueTriggerComplexType::getValue, ValueTriggerComplexType::setValue));
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _valueOption
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.types.ValueTriggerEnumStringType.class, "_valueOption", "valueOption", org.exolab.castor.xml.NodeType.Element);
        // The enum handler wraps the plain getter and setter together with
        // ValueTriggerEnumStringType.class, so conversion between the enum and its XML text goes
        // through that type.
        desc.setHandler(new org.exolab.castor.xml.handlers.EnumFieldHandler(nl.ixvodex.fews.castor.types.ValueTriggerEnumStringType.class, new org.exolab.castor.xml.XmlFieldGetterSetter(ValueTriggerComplexType::getValueOption, ValueTriggerComplexType::setValueOption)));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null for the access mode, like the other descriptors in this package.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ValueTriggerComplexType.class;
    }
}
