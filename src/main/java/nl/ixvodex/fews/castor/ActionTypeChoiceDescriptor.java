package nl.ixvodex.fews.castor;

/**
 * Class ActionTypeChoiceDescriptor.
 */
public class ActionTypeChoiceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI;

    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActionTypeChoiceDescriptor() {
        super();
        // No xmlName is set here, so getXMLName returns null, and nsPrefix likewise stays null.
        nsURI = "http://www.ixvodex.nl/fews";

        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Choice compositor: the three element kinds are alternatives within this group instead of
        // a fixed sequence.
        setCompositorAsChoice();
        
        //-- initialize element descriptors
        
        //-- _webPageList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.WebPageType.class, "_webPageList", "webPage", 
                org.exolab.castor.xml.NodeType.Element);
        // On reading, each webPage element is built with the no-arg constructor and appended
        // through addWebPage; on writing, the array getter supplies the elements.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ActionTypeChoice, nl.ixvodex.fews.castor.WebPageType>(ActionTypeChoice::getWebPage, ActionTypeChoice::addWebPage,
                nl.ixvodex.fews.castor.WebPageType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated webPage elements all collect into the one list.
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        
        //-- validation code for: _webPageList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // minOccurs 0 with no maximum set, so an empty list is accepted.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);
        //-- _javaAppList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.JavaAppType.class, "_javaAppList", "javaApp", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ActionTypeChoice, nl.ixvodex.fews.castor.JavaAppType>(ActionTypeChoice::getJavaApp, ActionTypeChoice::addJavaApp,
                nl.ixvodex.fews.castor.JavaAppType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        
        //-- validation code for: _javaAppList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same rule as webPage: zero or more javaApp elements.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);
        //-- _executableList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ExecutableType.class, "_executableList", "executable", 
                org.exolab.castor.xml.NodeType.Element);
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<ActionTypeChoice, nl.ixvodex.fews.castor.ExecutableType>(ActionTypeChoice::getExecutable, ActionTypeChoice::addExecutable,
                nl.ixvodex.fews.castor.ExecutableType::new));
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        temp.setMultivalued(true);
        addFieldDescriptor(temp);
        
        //-- validation code for: _executableList
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Same rule as webPage: zero or more executable elements.
        fieldValidator.setMinOccurs(0);
        temp.setValidator(fieldValidator);
    } //-- ActionTypeChoiceDescriptor()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
	public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends
     */
    @Override
	public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        // No base type: this descriptor has no parent descriptor.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
	public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
	public java.lang.Class getJavaClass(
    ) {
        // Links this descriptor to ActionTypeChoice, whose getters and adders the handlers above
        // reference.
        return nl.ixvodex.fews.castor.ActionTypeChoice.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
	public java.lang.String getNameSpacePrefix(
    ) {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
	public java.lang.String getNameSpaceURI(
    ) {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
	public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
	public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
