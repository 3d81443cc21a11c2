/*
 * Tells castor how ExplorerTaskComplexTypeChoiceSequenceChoiceSequence maps to XML. It is an
 * ordered pair of text elements in the fews namespace, taskClass then binDir, each bound to the
 * bean through getter and setter references. Unlike the other descriptors here, it keeps the
 * namespace prefix, namespace URI, XML name and identity in fields of its own. It overrides the
 * matching getters to read those fields instead of any base-class values.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTaskComplexTypeChoiceSequenceChoiceSequenceDescriptor.
 * 
 * Describes the sequence elements of ExplorerTaskComplexTypeChoiceSequenceChoiceSequence for castor, one field per element.
 */
public class ExplorerTaskComplexTypeChoiceSequenceChoiceSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * The only one of the four own fields the constructor assigns; getNameSpaceURI reads it.
     */
    private java.lang.String nsURI;

    /**
     * Nothing here assigns xmlName, so getXMLName returns null and the descriptor gives no element
     * name of its own.
     */
    private java.lang.String xmlName;

    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTaskComplexTypeChoiceSequenceChoiceSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // With a sequence compositor the elements are expected in the order their descriptors are
        // added below, taskClass before binDir, so swapping the two blocks changes that order.
        setCompositorAsSequence();
        //-- _taskClass
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskClass", "taskClass", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequenceChoiceSequence::getTaskClass, ExplorerTaskComplexTypeChoiceSequenceChoiceSequence::setTaskClass));
        temp.setMultivalued(false);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // The validator is attached after addFieldDescriptor, which still takes effect because
        // temp is the same object that was just registered.
        temp.setValidator(fieldValidator);
        //-- _binDir
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_binDir", "binDir", org.exolab.castor.xml.NodeType.Element);
        temp.setImmutable(true);
        temp.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequenceChoiceSequence::getBinDir, ExplorerTaskComplexTypeChoiceSequenceChoiceSequence::setBinDir));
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
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returns null, so no parent class descriptor is involved in this mapping.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ExplorerTaskComplexTypeChoiceSequenceChoiceSequence.class;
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
        // Returns the descriptor itself as its type validator, so validation runs through the
        // checks this class inherits.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
