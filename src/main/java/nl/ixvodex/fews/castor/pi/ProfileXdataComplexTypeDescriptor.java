/*
 * Describes to Castor how a ProfileXdataComplexType maps to XML: two attributes, label and value,
 * with no child elements. Namespace and XML name are set in the constructor, so only getAccessMode
 * and getJavaClass are overridden.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ProfileXdataComplexTypeDescriptor: the XML form of ProfileXdataComplexType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ProfileXdataComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ProfileXdataComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews/PI");
        setXMLName("ProfileXdataComplexType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _label
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_label", "label", org.exolab.castor.xml.NodeType.Attribute);
        // label is a String read and written through the plain getter and setter.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProfileXdataComplexType::getLabel, ProfileXdataComplexType::setLabel));
        desc.setImmutable(true);
        // Attribute descriptors here set no namespace URI of their own.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _value
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(float.class, "_value", "value", org.exolab.castor.xml.NodeType.Attribute);
        // value is a float bound through the plain getter and setter; no has-flag exists, so
        // marshalling cannot tell an unset value from 0.0.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ProfileXdataComplexType::getValue, ProfileXdataComplexType::setValue));
        desc.setMultivalued(false);
        // Neither attribute is required and no minimum is set.
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds this descriptor to ProfileXdataComplexType.
        return nl.ixvodex.fews.castor.pi.ProfileXdataComplexType.class;
    }
}
