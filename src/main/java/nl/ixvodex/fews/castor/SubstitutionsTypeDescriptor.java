package nl.ixvodex.fews.castor;

/**
 * Class SubstitutionsTypeDescriptor: the XML form of SubstitutionsType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SubstitutionsTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SubstitutionsTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SubstitutionsType");
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _tagList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.Tagtype.class, "_tagList", "tag", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<SubstitutionsType, nl.ixvodex.fews.castor.Tagtype>(SubstitutionsType::getTag, SubstitutionsType::addTag, nl.ixvodex.fews.castor.Tagtype::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.SubstitutionsType.class;
    }
}
