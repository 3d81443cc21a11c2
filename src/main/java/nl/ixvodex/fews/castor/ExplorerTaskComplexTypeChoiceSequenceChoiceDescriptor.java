/*
 * Tells Castor how the choice class maps to XML in the fews namespace. The constructor marks the
 * content as a choice and registers four field descriptors in order: a nested sequence container,
 * the taskExe and taskUrl string elements, and a separator element. Each one is tied to the bean's
 * getter and setter through method references and given a field validator requiring one
 * occurrence. The other methods report the Java class and namespace, and they return the
 * descriptor itself as the class's type validator.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings({"AssignmentToNull", "UnnecessaryThis"})
public class ExplorerTaskComplexTypeChoiceSequenceChoiceDescriptor
        extends org.exolab.castor.xml.util.XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    public ExplorerTaskComplexTypeChoiceSequenceChoiceDescriptor()
    {
        super();

        // With a choice compositor, Castor expects only one of the fields registered below to
        // appear in an instance.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl _xmlFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator _fieldValidator = null;
        org.exolab.castor.xml.TypeValidator _typeValidator = null;

        //-- _explorerTaskComplexTypeChoiceSequenceChoiceSequence
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(ExplorerTaskComplexTypeChoiceSequenceChoiceSequence.class, "_explorerTaskComplexTypeChoiceSequenceChoiceSequence", "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // The NewInstance handler also takes a constructor reference. This lets Castor create an
        // empty nested sequence object when unmarshalling reaches its content, and then store it
        // through the setter.
        org.exolab.castor.mapping.FieldHandler handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExplorerTaskComplexTypeChoiceSequenceChoice::getExplorerTaskComplexTypeChoiceSequenceChoiceSequence, ExplorerTaskComplexTypeChoiceSequenceChoice::setExplorerTaskComplexTypeChoiceSequenceChoiceSequence, ExplorerTaskComplexTypeChoiceSequenceChoiceSequence::new));
        _xmlFieldDescriptor.setHandler(handler);
        // A container field has no element of its own, and its children appear directly inside the
        // enclosing element. For that reason the XML name given above is a placeholder that is
        // never written.
        _xmlFieldDescriptor.setContainer(true);
        // The nested class gets an explicit descriptor here, so Castor does not have to look one
        // up when it descends into the container.
        _xmlFieldDescriptor.setClassDescriptor(new ExplorerTaskComplexTypeChoiceSequenceChoiceSequenceDescriptor());
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        
        //-- validation code for: _xmlFieldDescriptor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            _fieldValidator.setMinOccurs(1);
            _xmlFieldDescriptor.setValidator(_fieldValidator);
        }
        //-- _taskExe
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskExe", "taskExe", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequenceChoice::getTaskExe, ExplorerTaskComplexTypeChoiceSequenceChoice::setTaskExe));
        _xmlFieldDescriptor.setHandler(handler);
        // The string is marked immutable, so Castor stores a new value through the setter instead
        // of changing an existing object in place.
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        
        //-- validation code for: _xmlFieldDescriptor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            _fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            // The "preserve" setting keeps whitespace in the element text exactly as read, so
            // leading or trailing spaces in a path stay part of the value.
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        //-- _taskUrl
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(java.lang.String.class, "_taskUrl", "taskUrl", org.exolab.castor.xml.NodeType.Element);
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetter(ExplorerTaskComplexTypeChoiceSequenceChoice::getTaskUrl, ExplorerTaskComplexTypeChoiceSequenceChoice::setTaskUrl));
        _xmlFieldDescriptor.setHandler(handler);
        _xmlFieldDescriptor.setImmutable(true);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);
        
        //-- validation code for: _xmlFieldDescriptor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            _fieldValidator.setMinOccurs(1);
            org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
            typeValidator.setWhiteSpace("preserve");
            _fieldValidator.setValidator(typeValidator);
        }
        _xmlFieldDescriptor.setValidator(_fieldValidator);
        //-- _separator
        _xmlFieldDescriptor = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(SeparatorComplexType.class, "_separator", "separator", org.exolab.castor.xml.NodeType.Element);
        // Like the nested sequence, the separator gets a NewInstance handler. Unlike it, the
        // separator is written as a real namespaced element named separator.
        handler = (new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExplorerTaskComplexTypeChoiceSequenceChoice::getSeparator, ExplorerTaskComplexTypeChoiceSequenceChoice::setSeparator, SeparatorComplexType::new));
        _xmlFieldDescriptor.setHandler(handler);
        _xmlFieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        _xmlFieldDescriptor.setRequired(true);
        _xmlFieldDescriptor.setMultivalued(false);
        addFieldDescriptor(_xmlFieldDescriptor);

        //-- validation code for: _xmlFieldDescriptor
        _fieldValidator = new org.exolab.castor.xml.FieldValidator();
        { //-- local scope
            _fieldValidator.setMinOccurs(1);
            _xmlFieldDescriptor.setValidator(_fieldValidator);
        }
    }

    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        // Returning null for the access mode and the base descriptor means Castor applies its
        // defaults and looks for no inherited fields.
        return null;
    }

    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        return null;
    }

    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // Nothing in the class assigns identity, so this returns null and no field identifies
        // instances.
        return identity;
    }

    public Class getJavaClass()
    {
        return ExplorerTaskComplexTypeChoiceSequenceChoice.class;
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
        // Returning this makes the descriptor its own type validator, so Castor's Validator checks
        // instances against the field validators added in the constructor.
        return this;
    }

    public String getXMLName()
    {
        // Nothing in the class assigns xmlName, so this returns null. That matches the class only
        // ever appearing inline, as a container inside its parent's element.
        return xmlName;
    }
}
