/*
 * Tells Castor how ContentUpdateCheckerComplexType maps to XML in its namespace. The constructor
 * adds seven field descriptors whose order is the element order. Each field is reached through
 * method references, and the handler type matches the field's kind: string elements use plain
 * getter and setter pairs, nested time spans get new TimeSpanComplexType instances, the pattern
 * list is filled by an adder, and the boolean carries a presence flag. The first field is the file
 * or url choice, which is described by ContentUpdateCheckerComplexTypeChoiceDescriptor and is not
 * wrapped in an element of its own.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ContentUpdateCheckerComplexTypeDescriptor: the XML form of ContentUpdateCheckerComplexType (contentUpdateChecker.xsd):
 * the file or url choice first, then the elements in the order of the class's fields.
 */
public class ContentUpdateCheckerComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ContentUpdateCheckerComplexTypeDescriptor() {
        super();
        // Unlike the two choice descriptors, this one sets the namespace on the class itself.
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ContentUpdateCheckerComplexType");
        // The sequence order here gives, for example, file or url, then any contentIgnorePattern
        // elements, then eventCode, interval, messagePrefix, timeout and stopAfterNewContent.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _contentUpdateCheckerComplexTypeChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoice.class, "_contentUpdateCheckerComplexTypeChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference provides a new choice object to fill when file or url content
        // is read.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ContentUpdateCheckerComplexType::getContentUpdateCheckerComplexTypeChoice, ContentUpdateCheckerComplexType::setContentUpdateCheckerComplexTypeChoice, nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoice::new));
        // As a container the choice writes no element of its own, so its file or url element sits
        // directly inside this type's element.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.ContentUpdateCheckerComplexTypeChoiceDescriptor());
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _contentIgnorePatternList
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_contentIgnorePatternList", "contentIgnorePattern", org.exolab.castor.xml.NodeType.Element);
        // When writing, the handler gets the patterns from getContentIgnorePattern; when reading,
        // it passes each element to addContentIgnorePattern, so three contentIgnorePattern
        // elements become three add calls in document order.
        desc.setHandler(new org.exolab.castor.xml.XmlListPrimitiveFieldHandler<ContentUpdateCheckerComplexType, java.lang.String>(ContentUpdateCheckerComplexType::getContentIgnorePattern, ContentUpdateCheckerComplexType::addContentIgnorePattern));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets the element repeat, unlike every other field in this descriptor.
        desc.setMultivalued(true);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _eventCode
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_eventCode", "eventCode", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ContentUpdateCheckerComplexType::getEventCode, ContentUpdateCheckerComplexType::setEventCode));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _interval
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_interval", "interval", org.exolab.castor.xml.NodeType.Element);
        // Interval and timeout are nested TimeSpanComplexType elements, and the constructor
        // reference gives the handler a new instance to fill. Unlike the string fields, they are
        // not marked immutable.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ContentUpdateCheckerComplexType::getInterval, ContentUpdateCheckerComplexType::setInterval, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _messagePrefix
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_messagePrefix", "messagePrefix", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ContentUpdateCheckerComplexType::getMessagePrefix, ContentUpdateCheckerComplexType::setMessagePrefix));
        desc.setImmutable(true);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _timeout
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TimeSpanComplexType.class, "_timeout", "timeout", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ContentUpdateCheckerComplexType::getTimeout, ContentUpdateCheckerComplexType::setTimeout, nl.ixvodex.fews.castor.TimeSpanComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _stopAfterNewContent
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_stopAfterNewContent", "stopAfterNewContent", org.exolab.castor.xml.NodeType.Element);
        // With the has and delete references the handler can test and clear presence, so a missing
        // stopAfterNewContent element is kept apart from one that reads false.
        desc.setHandler(new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(ContentUpdateCheckerComplexType::getStopAfterNewContent, ContentUpdateCheckerComplexType::hasStopAfterNewContent, ContentUpdateCheckerComplexType::setStopAfterNewContent, ContentUpdateCheckerComplexType::deleteStopAfterNewContent));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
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
        return nl.ixvodex.fews.castor.ContentUpdateCheckerComplexType.class;
    }
}
