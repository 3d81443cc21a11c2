/*
 * Maps PixelPosition to XML as an x element followed by a y element in the fews namespace, each
 * read and written through the bean's accessors.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PixelPositionDescriptor: the XML form of PixelPosition: the x and y of a point in pixels, as elements.
 */
public class PixelPositionDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PixelPositionDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("PixelPosition");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _x
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_x", "x", org.exolab.castor.xml.NodeType.Element);
        // A plain getter/setter pair with no has-check, so the boxed int is never null and x is
        // always written, even when 0; for example x=0, y=7 gives <x>0</x><y>7</y>.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PixelPosition::getX, PixelPosition::setX));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _y
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Integer.TYPE, "_y", "y", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PixelPosition::getY, PixelPosition::setY));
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
        // Castor creates PixelPosition instances from this class when reading.
        return nl.ixvodex.fews.castor.PixelPosition.class;
    }
}
