/*
 * Maps the sequence class to XML in the fews namespace. The constructor sets a sequence compositor
 * and registers three fields in order: the arguments and workDir string elements, then a required
 * container holding the choice class, whose descriptor it builds. The choice descriptor in turn
 * builds the descriptor for the inner sequence class, so one constructor call creates the whole
 * nested chain of descriptors. The remaining methods report class, namespace and validator the
 * same way the choice descriptor does.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({"AssignmentToNull", "UnnecessaryThis"})
public class ExplorerTaskComplexTypeChoiceSequenceDescriptor
        extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ExplorerTaskComplexTypeChoiceSequenceDescriptor()
    {
        super();

        // With a sequence compositor, content is expected in registration order: arguments, then
        // workDir, then whichever choice branch is present.
        setCompositorAsSequence();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator _typeValidator = null;

        //-- _arguments
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_arguments", "arguments", org.exolab.castor.xml.NodeType.Element);
        org.exolab.castor.mapping.FieldHandler handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequence::getArguments, ExplorerTaskComplexTypeChoiceSequence::setArguments));
        _xmlFieldDescriptor.setHandler(handler);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Neither setRequired nor a minimum occurrence is set for arguments, so unlike the choice
        // fields it may be left out.
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        
        //-- validation code for: _xmlFieldDescriptor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // Whitespace is preserved, so argument text reaches the bean exactly as written in the
            // XML.
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        //-- _workDir
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_workDir", "workDir", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequence::getWorkDir, ExplorerTaskComplexTypeChoiceSequence::setWorkDir));
        _xmlFieldDescriptor.setHandler(handler);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // The workDir field follows the same pattern as arguments: a single, optional string
        // element with whitespace kept.
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        
        //-- validation code for: _xmlFieldDescriptor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        //-- _explorerTaskComplexTypeChoiceSequenceChoice
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ExplorerTaskComplexTypeChoiceSequenceChoice.class, "_explorerTaskComplexTypeChoiceSequenceChoice", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExplorerTaskComplexTypeChoiceSequence::getExplorerTaskComplexTypeChoiceSequenceChoice, ExplorerTaskComplexTypeChoiceSequence::setExplorerTaskComplexTypeChoiceSequenceChoice, ExplorerTaskComplexTypeChoiceSequenceChoice::new));
        _xmlFieldDescriptor.setHandler(handler);
        _xmlFieldDescriptor.setContainer(true);
        // A new choice descriptor is created for each sequence descriptor. Its constructor in turn
        // creates the inner sequence descriptor.
        _xmlFieldDescriptor.setClassDescriptor(new ExplorerTaskComplexTypeChoiceSequenceChoiceDescriptor());
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        
        //-- validation code for: _xmlFieldDescriptor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            // At least one occurrence is required, so validation fails when the object has no
            // choice instance set.
            _fieldValidator.setMinOccurs(1);
            _xmlFieldDescriptor.setValidator(_fieldValidator);
        }
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // Nothing in the class assigns identity, so this returns null.
        return identity;
    }

    public Class getJavaClass()
    {
        return ExplorerTaskComplexTypeChoiceSequence.class;
    }

    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator()
    {
        // The descriptor itself validates instances of the sequence class, using the three field
        // validators above.
        return this;
    }

    public String getXMLName()
    {
        // Nothing in the class assigns xmlName, so this returns null, just as the choice
        // descriptor does.
        return xmlName;
    }
}
