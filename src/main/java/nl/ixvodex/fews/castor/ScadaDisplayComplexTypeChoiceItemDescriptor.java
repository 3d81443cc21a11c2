package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class ScadaDisplayComplexTypeChoiceItemDescriptor.
 * 
 */
@SuppressWarnings("ALL")
public class ScadaDisplayComplexTypeChoiceItemDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public ScadaDisplayComplexTypeChoiceItemDescriptor() {
        super();
        // Each field descriptor below sets the same namespace URI separately, so a change here
        // must be repeated in both of them.
        nsURI = "http://www.ixvodex.nl/fews";

        //-- set grouping compositor
        setCompositorAsChoice();
        // Both locals are reused for the second field, so each validator must be attached before
        // desc is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- initialize element descriptors

        //-- _scadaPanel
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaPanelComplexType.class, "_scadaPanel", "scadaPanel", org.exolab.castor.xml.NodeType.Element);
        // The constructor reference supplies a fresh ScadaPanelComplexType for Castor to fill
        // while unmarshalling the nested element.
        desc.setHandler( new XmlFieldGetterSetterNewInstance(ScadaDisplayComplexTypeChoiceItem::getScadaPanel,
                ScadaDisplayComplexTypeChoiceItem::setScadaPanel, nl.ixvodex.fews.castor.ScadaPanelComplexType::new) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _scadaPanel
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // Attached here because desc is reassigned to the panel-id field just below.
        desc.setValidator(fieldValidator);
        //-- _scadaPanelId
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_scadaPanelId", "scadaPanelId", org.exolab.castor.xml.NodeType.Element);
        // Strings are set as a whole new value rather than changed in place, so the handler needs
        // no factory.
        desc.setImmutable(true);
        desc.setHandler( new XmlFieldGetterSetter(ScadaDisplayComplexTypeChoiceItem::getScadaPanelId,
                ScadaDisplayComplexTypeChoiceItem::setScadaPanelId) );
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        //-- validation code for: _scadaPanelId
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Length limits are 1 to 64 characters inclusive, so an empty id fails validation, and
            // so does a 65-character id.
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // Whitespace is kept as written, so leading and trailing spaces count toward the
            // length. For example, " a " is 3 characters.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends value specified for this class.
     */
    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoiceItem.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    @Override
    public org.exolab.castor.xml.TypeValidator getValidator() {
        // The descriptor is its own TypeValidator, so validating an item runs the field validators
        // set up in the constructor.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
