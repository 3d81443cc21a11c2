/*
 * Tells Castor how UrlTemplateComplexType maps to XML: three string elements in sequence, baseUrl,
 * fileUrl and timeZone, all in the fews namespace. For each element the constructor builds a
 * descriptor, attaches a handler that wraps the bean's getter and setter, and registers it. It
 * then attaches a field validator holding a string type validator. baseUrl and fileUrl are
 * required with at least one occurrence, while timeZone is neither required nor given a minimum.
 * Only fileUrl has content limits: at most 255 characters, and a pattern that rejects leading or
 * trailing whitespace.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class UrlTemplateComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "UrlTemplateComplexType";
    private XMLFieldDescriptor identity;

    public UrlTemplateComplexTypeDescriptor() {
        // Sequence compositor: the order in which the descriptors are added below is the element
        // order.
        setCompositorAsSequence();

        XMLFieldDescriptorImpl desc = null;
        XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;

        desc = new XMLFieldDescriptorImpl(String.class,
                "_baseUrl",
                "baseUrl",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                x -> ((UrlTemplateComplexType) x).getBaseUrl(),
                (x, v) -> ((UrlTemplateComplexType)x).setBaseUrl((String)v));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Together with the minOccurs of 1 below, this makes a missing or null baseUrl fail
        // validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator = new StringValidator();
            // "preserve" keeps whitespace as written, so surrounding spaces are not trimmed before
            // the checks.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        // Reuses the local variables for the next element. The previous descriptor is already
        // registered, so each block must finish configuring its own descriptor before the next
        // begins.
        desc = new XMLFieldDescriptorImpl(String.class,
                "_fileUrl",
                "fileUrl",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                x -> ((UrlTemplateComplexType)x).getFileUrl(),
                (x, v) -> ((UrlTemplateComplexType)x).setFileUrl((String)v));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            StringValidator typeValidator = new StringValidator();
            // Combined with the pattern, a valid fileUrl has between 1 and 255 characters.
            typeValidator.setMaxLength(255);
            typeValidator.setWhiteSpace("preserve");
            // Matches either one non-whitespace character, or a string that starts and ends with
            // non-whitespace and has anything in between. For example, "a" and "a b" match, " a"
            // and "a " do not, and an empty string matches neither branch.
            typeValidator.addPattern("([^\\s])|([^\\s].*[^\\s])");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class,
                "_timeZone",
                "timeZone",
                NodeType.Element);
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(
                x -> ((UrlTemplateComplexType)x).getTimeZone(),
                (x, v) -> ((UrlTemplateComplexType)x).setTimeZone((String)v));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // No setRequired and no minOccurs, so timeZone may be omitted.
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        { // -- local scope 
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return UrlTemplateComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
