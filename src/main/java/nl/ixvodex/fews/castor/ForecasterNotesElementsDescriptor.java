/*
 * Maps ForecasterNotesElements to and from XML for Castor. The constructor builds one field
 * descriptor per child element. Each descriptor has a handler that reaches the bean through its
 * getter and setter, or through its adder for repeating children, and complex children also get a
 * constructor reference that builds new instances. The order of the addFieldDescriptor calls
 * matches the sequence compositor. The overriding methods then report the bound class and the
 * namespace values held in the fields. All setup happens in the constructor, so the descriptor is
 * complete once constructed.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecasterNotesElementsDescriptor.
 * 
 * Describes the sequence elements of ForecasterNotesElements for castor, one field per element.
 */
public class ForecasterNotesElementsDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI returned by getNameSpaceURI; the same URI is also set on every field
     * descriptor, so the children share it.
     */
    private java.lang.String nsURI;

    private java.lang.String xmlName;

    /**
     * Not assigned anywhere in this class, so getIdentity returns null and the class has no
     * identity field.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecasterNotesElementsDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Marks the children as an ordered sequence; with the call order below, columns comes
        // first and multipleForecasterNotesMaker last.
        setCompositorAsSequence();
        //-- _columns
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.NotesTableColumnsComplexType.class, "_columns", "columns", org.exolab.castor.xml.NodeType.Element);
        // The handler reads and writes columns on the bean and, when unmarshalling, creates a
        // NotesTableColumnsComplexType through its no-argument constructor.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecasterNotesElements::getColumns, ForecasterNotesElements::setColumns, nl.ixvodex.fews.castor.NotesTableColumnsComplexType::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        // Each field gets its own FieldValidator, and no occurrence bounds are set on it here.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _maxNumberOfLinesInTableRow
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_maxNumberOfLinesInTableRow", "maxNumberOfLinesInTableRow", org.exolab.castor.xml.NodeType.Element);
        // The String value is marked immutable, so a value read from XML is stored through the
        // setter instead of changing an existing object.
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecasterNotesElements::getMaxNumberOfLinesInTableRow, ForecasterNotesElements::setMaxNumberOfLinesInTableRow));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _defaultTopologyNodeId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultTopologyNodeId", "defaultTopologyNodeId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecasterNotesElements::getDefaultTopologyNodeId, ForecasterNotesElements::setDefaultTopologyNodeId));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _defaultAreaId
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_defaultAreaId", "defaultAreaId", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ForecasterNotesElements::getDefaultAreaId, ForecasterNotesElements::setDefaultAreaId));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _forecasterNotesElementsChoice
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ForecasterNotesElementsChoice.class, "_forecasterNotesElementsChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // Creates the ForecasterNotesElementsChoice holder on demand, so the choice's elements
        // read from the enclosing element have an object to be stored in.
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecasterNotesElements::getForecasterNotesElementsChoice, ForecasterNotesElements::setForecasterNotesElementsChoice, nl.ixvodex.fews.castor.ForecasterNotesElementsChoice::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _eventCodeList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.EventCodeComplexType.class, "_eventCodeList", "eventCode", org.exolab.castor.xml.NodeType.Element);
        // eventCode may repeat: the getter supplies the whole list for marshalling, and each
        // element read is built by the constructor reference and then appended through
        // addEventCode.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ForecasterNotesElements, nl.ixvodex.fews.castor.EventCodeComplexType>(ForecasterNotesElements::getEventCode, ForecasterNotesElements::addEventCode, nl.ixvodex.fews.castor.EventCodeComplexType::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _userTemplateList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_userTemplateList", "userTemplate", org.exolab.castor.xml.NodeType.Element);
        // userTemplate repeats as plain text, so no factory is passed and each String goes
        // straight to addUserTemplate.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ForecasterNotesElements, java.lang.String>(ForecasterNotesElements::getUserTemplate, ForecasterNotesElements::addUserTemplate));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _multipleForecasterNotesMaker
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType.class, "_multipleForecasterNotesMaker", "multipleForecasterNotesMaker", org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ForecasterNotesElements::getMultipleForecasterNotesMaker, ForecasterNotesElements::setMultipleForecasterNotesMaker, nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType::new));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is declared for this class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // No parent descriptor, so only the fields registered in the constructor describe
        // ForecasterNotesElements.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Binds the descriptor to the class whose accessors the handlers above reference.
        return nl.ixvodex.fews.castor.ForecasterNotesElements.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor itself acts as the type validator and checks an instance against the
        // field descriptors registered in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
