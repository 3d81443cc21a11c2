package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupChoiceDescriptor: the XML form of ClassBreaksGroupChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ClassBreaksGroupChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ClassBreaksGroupChoiceDescriptor() {
        super();
        setXMLName("ClassBreaksGroupChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _classBreaksGroupChoiceItem
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem.class, "_classBreaksGroupChoiceItem", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ClassBreaksGroupChoice::getClassBreaksGroupChoiceItem, ClassBreaksGroupChoice::setClassBreaksGroupChoiceItem, nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItem::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ClassBreaksGroupChoiceItemDescriptor());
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
        return nl.ixvodex.fews.castor.ClassBreaksGroupChoice.class;
    }
}
