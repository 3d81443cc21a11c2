/*
 * Tells Castor how a CompactIdMapSequence object maps to XML in the fews namespace. The object is
 * a sequence of four repeating parts, in this order: moduleInstance elements, a choice group,
 * qualifierIdFunction elements, and a second choice group. The two choice groups are container
 * fields. They have no element of their own; their content is described by
 * CompactIdMapSequenceChoiceDescriptor and CompactIdMapSequenceChoice2Descriptor and appears
 * directly inside the enclosing element. Each of the four parts is a list field whose handler
 * reads through a get method, appends through an add method and creates items through a
 * constructor reference.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CompactIdMapSequenceDescriptor.
 * 
 * Describes the sequence elements of CompactIdMapSequence for castor, one field per element.
 */
public class CompactIdMapSequenceDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String nsPrefix;

    /**
     * Namespace URI returned by getNameSpaceURI; the constructor sets it.
     */
    private java.lang.String nsURI;

    /**
     * Returned by getXMLName.
     */
    private java.lang.String xmlName;

    /**
     * Returned by getIdentity.
     */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;


      //----------------/
     //- Constructors -/
    //----------------/

    public CompactIdMapSequenceDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl temp = null;
        org.exolab.castor.xml.FieldValidator fieldValidator = null;
        // Sequence compositor: the four parts are expected in the order their descriptors are
        // added, so that order decides which XML is accepted.
        setCompositorAsSequence();
        //-- _moduleInstanceList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ModuleInstanceIdMapComplexType.class, "_moduleInstanceList", "moduleInstance", org.exolab.castor.xml.NodeType.Element);
        // moduleInstance items are read from getModuleInstance, appended with addModuleInstance
        // and created with the ModuleInstanceIdMapComplexType constructor.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CompactIdMapSequence, nl.ixvodex.fews.castor.ModuleInstanceIdMapComplexType>(CompactIdMapSequence::getModuleInstance, CompactIdMapSequence::addModuleInstance, nl.ixvodex.fews.castor.ModuleInstanceIdMapComplexType::new));
        // Multivalued: moduleInstance may repeat.
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        // Each field gets its own FieldValidator, attached to temp after the descriptor has been
        // added.
        temp.setValidator(fieldValidator);
        //-- _compactIdMapSequenceChoiceList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CompactIdMapSequenceChoice.class, "_compactIdMapSequenceChoiceList", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The choice group has no element name to look up, so its descriptor is supplied directly,
        // and Castor finds the group's fields through it.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.CompactIdMapSequenceChoiceDescriptor());
        // Each occurrence of the first group becomes one CompactIdMapSequenceChoice, added through
        // addCompactIdMapSequenceChoice.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CompactIdMapSequence, nl.ixvodex.fews.castor.CompactIdMapSequenceChoice>(CompactIdMapSequence::getCompactIdMapSequenceChoice, CompactIdMapSequence::addCompactIdMapSequenceChoice, nl.ixvodex.fews.castor.CompactIdMapSequenceChoice::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _qualifierIdFunctionList
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType.class, "_qualifierIdFunctionList", "qualifierIdFunction", org.exolab.castor.xml.NodeType.Element);
        // qualifierIdFunction entries come between the two choice groups and use the same get, add
        // and construct pattern.
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CompactIdMapSequence, nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType>(CompactIdMapSequence::getQualifierIdFunction, CompactIdMapSequence::addQualifierIdFunction, nl.ixvodex.fews.castor.QualifierIdFunctionMapComplexType::new));
        temp.setMultivalued(true);
        temp.setNameSpaceURI("http://www.ixvodex.nl/fews");
        addFieldDescriptor(temp);
        fieldValidator = new org.exolab.castor.xml.FieldValidator();
        temp.setValidator(fieldValidator);
        //-- _compactIdMapSequenceChoice2List
        temp = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2.class, "_compactIdMapSequenceChoice2List", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // a model group: its own fields stand directly in the enclosing element
        temp.setContainer(true);
        // The second group is set up the same way as the first, but through
        // CompactIdMapSequenceChoice2Descriptor.
        temp.setClassDescriptor(new nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Descriptor());
        temp.setHandler(new org.exolab.castor.xml.XmlListFieldHandler<CompactIdMapSequence, nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2>(CompactIdMapSequence::getCompactIdMapSequenceChoice2, CompactIdMapSequence::addCompactIdMapSequenceChoice2, nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2::new));
        // Multivalued, so the second group may also occur any number of times.
        temp.setMultivalued(true);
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
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.CompactIdMapSequence.class;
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
        // The descriptor acts as its own type validator.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
