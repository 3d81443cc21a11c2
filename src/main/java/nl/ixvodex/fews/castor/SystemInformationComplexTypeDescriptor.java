/*
 * Describes SystemInformationComplexType to Castor as a fews-namespace sequence of four elements,
 * in this order: description, systemCaption, appendVersionInformationToSystemCaption and regionId.
 * Only systemCaption is marked required; the other three get plain validators with no minimum. The
 * boolean element goes through a handler that takes a has and a delete reference besides get and
 * set, so presence can be tracked apart from the primitive value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SystemInformationComplexTypeDescriptor: the elements of the explorer's systemInformation
 * that the explorer reads.
 */
public class SystemInformationComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SystemInformationComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SystemInformationComplexType");
        // Sequence compositor: the order of the addFieldDescriptor calls below fixes the element
        // order.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _description
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", org.exolab.castor.xml.NodeType.Element);
        // String field read and written through getter and setter references; immutable because a
        // String is swapped, not modified.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SystemInformationComplexType::getDescription, SystemInformationComplexType::setDescription));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _systemCaption
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_systemCaption", "systemCaption", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SystemInformationComplexType::getSystemCaption, SystemInformationComplexType::setSystemCaption));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required plus minOccurs 1 on the validator means a document lacking systemCaption fails
        // validation; it is the only field in this descriptor with that rule.
        desc.setRequired(true);
        org.exolab.castor.xml.FieldValidator fieldValidator = new org.exolab.castor.xml.FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        addFieldDescriptor(desc);

        //-- _appendVersionInformationToSystemCaption
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_appendVersionInformationToSystemCaption", "appendVersionInformationToSystemCaption", org.exolab.castor.xml.NodeType.Element);
        // Boolean.TYPE is the primitive boolean, so the handler pairs the value with
        // hasAppendVersionInformationToSystemCaption to tell a set false from an absent element,
        // and is given a delete reference for unsetting it.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(SystemInformationComplexType::getAppendVersionInformationToSystemCaption, SystemInformationComplexType::hasAppendVersionInformationToSystemCaption, SystemInformationComplexType::setAppendVersionInformationToSystemCaption, SystemInformationComplexType::deleteAppendVersionInformationToSystemCaption));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _regionId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_regionId", "regionId", org.exolab.castor.xml.NodeType.Element);
        // Last element of the sequence; like description, it carries no minimum occurrence.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(SystemInformationComplexType::getRegionId, SystemInformationComplexType::setRegionId));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // Returns null: no access mode declared for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // The class whose instances this descriptor reads and writes.
        return nl.ixvodex.fews.castor.SystemInformationComplexType.class;
    }
}
