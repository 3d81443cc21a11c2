package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class ExportStateActivityComplexTypeChoiceSequenceDescriptor.
 */
@SuppressWarnings("serial")
public class ExportStateActivityComplexTypeChoiceSequenceDescriptor extends XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /**
     * Never assigned, so getXMLName() returns null and this sequence has no element name of its
     * own.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportStateActivityComplexTypeChoiceSequenceDescriptor() {
        super();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc           = null;
        org.exolab.castor.mapping.FieldHandler             handler        = null;
        org.exolab.castor.xml.FieldValidator               fieldValidator = null;
        //-- set grouping compositor
        setCompositorAsSequence();
        //-- initialize attribute descriptors

        //-- initialize element descriptors

        //-- _writeIntermediateState
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.Boolean.TYPE, "_writeIntermediateState", "writeIntermediateState", org.exolab.castor.xml.NodeType.Element);
        // Optional primitive handler. hasWriteIntermediateState tells an absent value from false,
        // and deleteWriteIntermediateState makes it absent again.
        handler = (new org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter(nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence::getWriteIntermediateState, nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence::hasWriteIntermediateState, nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence::setWriteIntermediateState, nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence::deleteWriteIntermediateState
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired call, so the element may be omitted.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _writeIntermediateState
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.BooleanValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();
            // Checks only that the value is a boolean. No minimum occurrence is set.
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        //-- _minimumRunLength
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(TimeSpanComplexType.class, "_minimumRunLength", "minimumRunLength", org.exolab.castor.xml.NodeType.Element);
        // TimeSpanComplexType::new supplies the child object the handler fills when
        // minimumRunLength is read.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence::getMinimumRunLength, nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence::setMinimumRunLength, nl.ixvodex.fews.castor.TimeSpanComplexType::new
        ));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        
        //-- validation code for: _minimumRunLength
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // No minOccurs and no type validator, so the element is optional and this field validator
        // adds no checks of its own.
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
    public org.exolab.castor.mapping.AccessMode getAccessMode(
    ) {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extended XMLClassDescriptor
     */
    @Override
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
    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity(
    ) {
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
        // Describes the sequence class, not ExportStateActivityComplexType itself.
        return nl.ixvodex.fews.castor.ExportStateActivityComplexTypeChoiceSequence.class;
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
