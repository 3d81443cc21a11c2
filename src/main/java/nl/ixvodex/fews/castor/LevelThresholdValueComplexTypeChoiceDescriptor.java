/*
 * Describes to Castor the choice group held by LevelThresholdValueComplexType: either a value
 * element holding a float or a valueFunction element holding a string. The choice compositor means
 * one of the two alternatives is expected, and each field binds to the bean's getter and setter.
 * LevelThresholdValueComplexTypeDescriptor attaches this descriptor to its container field.
 */
package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoiceDescriptor: the XML form of LevelThresholdValueComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class LevelThresholdValueComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public LevelThresholdValueComplexTypeChoiceDescriptor() {
        super();
        setXMLName("LevelThresholdValueComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_value", "value", org.exolab.castor.xml.NodeType.Element);
        // Reading <value>2.5</value> converts the text to 2.5f and calls setValue, which also sets
        // hasValue to true. That flag is the only way to tell a stored 0 from a value that was
        // never read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LevelThresholdValueComplexTypeChoice::getValue, LevelThresholdValueComplexTypeChoice::setValue));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _valueFunction
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_valueFunction", "valueFunction", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(LevelThresholdValueComplexTypeChoice::getValueFunction, LevelThresholdValueComplexTypeChoice::setValueFunction));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null, so no access mode is declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice.class;
    }
}
