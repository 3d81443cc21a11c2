/*
 * Describes Tab1ComplexTypeChoice to Castor as a choice between two text elements in the fews
 * namespace, columnHeader or dateTimeFormattingString. Tab1ComplexTypeDescriptor installs it as
 * the class descriptor of a container field, so these two elements appear directly inside the tab
 * element. The class itself sets no namespace; only its two field descriptors do.
 */
package nl.ixvodex.fews.castor;

/**
 * Class Tab1ComplexTypeChoiceDescriptor: the XML form of Tab1ComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class Tab1ComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public Tab1ComplexTypeChoiceDescriptor() {
        super();
        setXMLName("Tab1ComplexTypeChoice");
        // Choice compositor: one of the fields below stands in the group, not both in sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _columnHeader
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_columnHeader", "columnHeader", org.exolab.castor.xml.NodeType.Element);
        // Single-valued String read and written through getter and setter references; immutable
        // because the String is replaced whole.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab1ComplexTypeChoice::getColumnHeader, Tab1ComplexTypeChoice::setColumnHeader));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _dateTimeFormattingString
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_dateTimeFormattingString", "dateTimeFormattingString", org.exolab.castor.xml.NodeType.Element);
        // The other branch of the choice, with the same handler form as columnHeader.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(Tab1ComplexTypeChoice::getDateTimeFormattingString, Tab1ComplexTypeChoice::setDateTimeFormattingString));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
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
        return nl.ixvodex.fews.castor.Tab1ComplexTypeChoice.class;
    }
}
