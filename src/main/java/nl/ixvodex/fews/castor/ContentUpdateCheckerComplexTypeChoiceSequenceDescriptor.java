/*
 * Tells Castor how ContentUpdateCheckerComplexTypeChoiceSequence maps to XML as an ordered pair of
 * fields: a url string element and a UserAndPassword object. The second field is a container, so
 * its content is written in line rather than wrapped in an element of its own. Each field reaches
 * the object through method references to its getter and setter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ContentUpdateCheckerComplexTypeChoiceSequenceDescriptor: the XML form of ContentUpdateCheckerComplexTypeChoiceSequence:
 * the url element, then the optional user and password elements (the UserAndPassword group).
 */
public class ContentUpdateCheckerComplexTypeChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ContentUpdateCheckerComplexTypeChoiceSequenceDescriptor() {
        super();
        setXMLName("ContentUpdateCheckerComplexTypeChoiceSequence");
        // In a sequence the order of the addFieldDescriptor calls is the element order, so url
        // must come before the user and password content.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _url
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_url", "url", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ContentUpdateCheckerComplexTypeChoiceSequence::getUrl, ContentUpdateCheckerComplexTypeChoiceSequence::setUrl));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _userAndPassword
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.UserAndPassword.class, "_userAndPassword", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The UserAndPassword constructor reference provides a new object for the handler to fill
        // when that content is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ContentUpdateCheckerComplexTypeChoiceSequence::getUserAndPassword, ContentUpdateCheckerComplexTypeChoiceSequence::setUserAndPassword, nl.ixvodex.fews.castor.UserAndPassword::new));
        // Being a container, the placeholder XML name is never written; the nested fields appear
        // directly after url.
        desc.setContainer(true);
        // The nested descriptor supplies the element names and handlers of the inlined user and
        // password fields.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.UserAndPasswordDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is given for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoiceSequence.class;
    }
}
