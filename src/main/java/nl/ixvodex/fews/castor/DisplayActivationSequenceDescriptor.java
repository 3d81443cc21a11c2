package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;

/**
 * Class DisplayActivationSequenceDescriptor.
 */
public class DisplayActivationSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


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

    public DisplayActivationSequenceDescriptor() {
        super();
        // The namespace URI is applied to this class only; the element field below sets the same
        // URI for itself.
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "displayActivationSequence";

        //-- set grouping compositor
        setCompositorAsSequence();
        // Fields must be added in document order because the compositor is a sequence, so
        // displayConfigFileName has to come before the choice content.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl  desc           = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;

        //-- initialize element descriptors

        //-- _displayConfigFileName
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_displayConfigFileName", "displayConfigFileName", org.exolab.castor.xml.NodeType.Element);
        // The field type is String. Castor treats an immutable field as a whole value that is
        // replaced, not updated in place.
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(DisplayActivationSequence::getDisplayConfigFileName,
                DisplayActivationSequence::setDisplayConfigFileName));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // Together with setRequired(true), this makes the displayConfigFileName element
            // mandatory.
            fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator;
            typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // An empty displayConfigFileName fails validation. Because whitespace is preserved, a
            // value of three spaces has length 3 and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // desc still refers to the descriptor that was already added, so attaching the validator
        // after addFieldDescriptor still takes effect.
        desc.setValidator(fieldValidator);
        
        //-- _displayActivationElementsChoice
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(DisplayActivationElementsChoice.class, "_displayActivationElementsChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(DisplayActivationSequence::getDisplayActivationElementsChoice,
                DisplayActivationSequence::setDisplayActivationElementsChoice, DisplayActivationElementsChoice::new));
        // As a container, the choice's child elements are written directly inside
        // displayActivationSequence with no wrapper element, so the placeholder XML name is never
        // emitted.
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.DisplayActivationElementsChoiceDescriptor());
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        
        // This validator sets no occurrence limits and no type validator.
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        desc.setValidator(fieldValidator);
        
    } //-- nl.ixvodex.fews.castor.DisplayActivationSequenceDescriptor()


    //-----------/
    //- Methods -/
    //-----------/

    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended descriptor
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends(
    ) {
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     * identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Class type represented by this descriptor.
     */
    public java.lang.Class getJavaClass(
    ) {
        return nl.ixvodex.fews.castor.DisplayActivationSequence.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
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
    public org.exolab.castor.xml.TypeValidator getValidator(
    ) {
        // The descriptor acts as its own type validator.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName(
    ) {
        return xmlName;
    }

}
