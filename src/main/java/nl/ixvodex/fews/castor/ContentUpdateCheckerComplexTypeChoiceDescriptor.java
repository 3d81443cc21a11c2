/*
 * Tells Castor how ContentUpdateCheckerComplexTypeChoice maps to XML as a choice between a plain
 * file string element and a nested sequence object. The constructor builds both field descriptors
 * once, and getJavaClass ties this descriptor to the choice class. The sequence's own elements are
 * read and written through ContentUpdateCheckerComplexTypeChoiceSequenceDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ContentUpdateCheckerComplexTypeChoiceDescriptor: the XML form of ContentUpdateCheckerComplexTypeChoice: a file element,
 * or the url sequence.
 */
public class ContentUpdateCheckerComplexTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ContentUpdateCheckerComplexTypeChoiceDescriptor() {
        super();
        setXMLName("ContentUpdateCheckerComplexTypeChoice");
        // A choice compositor lets only one of the two fields added below be present in a valid
        // document.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _file
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_file", "file", org.exolab.castor.xml.NodeType.Element);
        // The getter and setter method references read and write the file value as a string on the
        // choice object.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ContentUpdateCheckerComplexTypeChoice::getFile, ContentUpdateCheckerComplexTypeChoice::setFile));
        desc.setImmutable(true);
        // Only this field gets a namespace here; the constructor sets no class-level namespace
        // URI.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _contentUpdateCheckerComplexTypeChoiceSequence
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoiceSequence.class, "_contentUpdateCheckerComplexTypeChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies a new ContentUpdateCheckerComplexTypeChoiceSequence
        // for the handler to fill while the url content is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ContentUpdateCheckerComplexTypeChoice::getContentUpdateCheckerComplexTypeChoiceSequence, ContentUpdateCheckerComplexTypeChoice::setContentUpdateCheckerComplexTypeChoiceSequence, nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoiceSequence::new));
        // As a container the sequence has no element of its own, so the placeholder XML name is
        // not written and its url and user content sits directly inside the parent element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoiceSequenceDescriptor());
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
        return nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoice.class;
    }
}
