package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupSequence2Descriptor: the XML form of ClassBreaksGroupSequence2: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class ClassBreaksGroupSequence2Descriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ClassBreaksGroupSequence2Descriptor() {
        super();
        setXMLName("ClassBreaksGroupSequence2");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ClassBreaksGroupSequence2.class;
    }
}
