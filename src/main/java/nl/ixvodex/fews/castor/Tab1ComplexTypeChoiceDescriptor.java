package nl.ixvodex.fews.castor;

/**
 * Class Tab1ComplexTypeChoiceDescriptor: the XML form of Tab1ComplexTypeChoice: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class Tab1ComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public Tab1ComplexTypeChoiceDescriptor() {
        super();
        setXMLName("Tab1ComplexTypeChoice");
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.Tab1ComplexTypeChoice.class;
    }
}
