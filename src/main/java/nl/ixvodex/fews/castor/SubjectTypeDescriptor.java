/*
 * Describes SubjectType to Castor as a sequence of two element fields, subjectline then
 * substitutions. Each is a complex child type reached through SubjectType's getter and setter,
 * with its constructor supplied to the handler.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SubjectTypeDescriptor: the XML form of SubjectType: fields whose XML name the other descriptors of this
 * package write mostly as attributes (id, name, unit, start, ...) are attributes, the others elements.
 */
public class SubjectTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public SubjectTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("SubjectType");
        // As a sequence, the order of the addFieldDescriptor calls below is the expected element
        // order, so subjectline must stay registered before substitutions.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _subjectline
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubjectlineType.class, "_subjectline", "subjectline", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubjectType::getSubjectline, SubjectType::setSubjectline, nl.ixvodex.fews.castor.SubjectlineType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _substitutions
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.SubstitutionsType.class, "_substitutions", "substitutions", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(SubjectType::getSubstitutions, SubjectType::setSubstitutions, nl.ixvodex.fews.castor.SubstitutionsType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // A single substitutions element; its repeated tag children belong to SubstitutionsType.
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // null means no access mode is specified.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Ties this descriptor to SubjectType, whose method references the handlers use.
        return nl.ixvodex.fews.castor.SubjectType.class;
    }
}
