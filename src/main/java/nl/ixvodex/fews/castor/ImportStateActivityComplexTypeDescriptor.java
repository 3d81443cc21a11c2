/*
 * Castor class descriptor for ImportStateActivityComplexType. It keeps its own namespace URI,
 * prefix, XML name and identity in private fields and returns them from overridden getters. The
 * constructor declares a sequence of two string elements, description and then stateConfigFile,
 * each bound through the bean's getter and setter. Only stateConfigFile gets a validator, which
 * makes it required and non-empty. getValidator returns the descriptor itself, so Castor checks
 * instances against the rules registered here.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Castor descriptor that maps the general adapter's importStateActivity: its description and the
 * state descriptor file (stateConfigFile) that ImportStateActivity reads, in this order.
 */
public class ImportStateActivityComplexTypeDescriptor extends XMLClassDescriptorImpl
{
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ImportStateActivityComplexTypeDescriptor()
    {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        xmlName = "ImportStateActivityComplexType";
        // With a sequence compositor, the elements must appear in registration order: description
        // before stateConfigFile.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl  desc           = null;
        FieldValidator          fieldValidator = null;
        //-- initialize element descriptors

        //-- _description
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_description", "description", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler( new XmlFieldGetterSetter(ImportStateActivityComplexType::getDescription, ImportStateActivityComplexType::setDescription));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        // No validator or required flag is set for description, so no presence or length rule is
        // checked for it.
        addFieldDescriptor(desc);

        //-- _stateConfigFile
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_stateConfigFile", "stateConfigFile", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler( new XmlFieldGetterSetter(ImportStateActivityComplexType::getStateConfigFile, ImportStateActivityComplexType::setStateConfigFile));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _stateConfigFile
        fieldValidator = new FieldValidator();
        // minOccurs 1, together with setRequired(true) above, makes a missing stateConfigFile
        // element a validation error.
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // With a minimum length of 1 and whitespace preserved, an empty element fails. A
            // single space passes, because it is not trimmed before the length check.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // The validator is attached after addFieldDescriptor and still takes effect, because desc
        // is the same object that was already registered.
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode()
    {
        return null;
    }

    public ClassDescriptor getExtends()
    {
        return null;
    }

    public FieldDescriptor getIdentity()
    {
        return identity;
    }

    public Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.ImportStateActivityComplexType.class;
    }

    public String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public String getNameSpaceURI()
    {
        return nsURI;
    }

    public TypeValidator getValidator()
    {
        return this;
    }

    public String getXMLName()
    {
        return xmlName;
    }
}
