/*
 * Maps PcrModel to the element pcrModel, whose character content is bound to the text property
 * through getText and setText.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PcrModelDescriptor: the XML form of PcrModel, the element pcrModel whose content is the PCRaster model text.
 */
public class PcrModelDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public PcrModelDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("pcrModel");
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _text
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_text", "text", org.exolab.castor.xml.NodeType.Text);
        // NodeType.Text binds the element's body rather than an attribute or a child element. The
        // validator sets no minimum, so the text may be absent.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(PcrModel::getText, PcrModel::setText));
        desc.setImmutable(true);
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
        return nl.ixvodex.fews.castor.PcrModel.class;
    }
}
