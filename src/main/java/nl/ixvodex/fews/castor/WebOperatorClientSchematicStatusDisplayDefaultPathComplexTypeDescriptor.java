/*
 * Castor descriptor for the schematic default-path bean, mapping groupId and panelId to two
 * required string elements in that order. Each field gets a handler built from the bean's getter
 * and setter references, plus a validator that demands at least one occurrence and keeps
 * whitespace. The overrides report the bound class, XML name and namespace that marshalling and
 * validation rely on.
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

public class WebOperatorClientSchematicStatusDisplayDefaultPathComplexTypeDescriptor extends XMLClassDescriptorImpl {

    /**
     * Left null, so getNameSpacePrefix declares no fixed prefix.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WebOperatorClientSchematicStatusDisplayDefaultPathComplexType";
    /**
     * No identity field is assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    @SuppressWarnings({"unchecked"})
    public WebOperatorClientSchematicStatusDisplayDefaultPathComplexTypeDescriptor() {
        super();
        // Sequence compositor: groupId must come before panelId in the XML.
        setCompositorAsSequence();
        XMLFieldDescriptorImpl desc = null;
        FieldValidator fieldValidator = null;
        desc = new XMLFieldDescriptorImpl(String.class, "_groupId", "groupId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WebOperatorClientSchematicStatusDisplayDefaultPathComplexType::getGroupId, WebOperatorClientSchematicStatusDisplayDefaultPathComplexType::setGroupId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // setRequired together with setMinOccurs(1) below makes a missing groupId element or null
        // value fail validation.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            // Whitespace in the id is preserved, so leading or trailing spaces stay part of the
            // value.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_panelId", "panelId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(WebOperatorClientSchematicStatusDisplayDefaultPathComplexType::getPanelId, WebOperatorClientSchematicStatusDisplayDefaultPathComplexType::setPanelId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // panelId is required in the same way as groupId; both must be present for a valid default
        // path.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        { //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return null;
    }

    @Override
    public FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return WebOperatorClientSchematicStatusDisplayDefaultPathComplexType.class;
    }

    @Override
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // Returning itself makes the descriptor the type validator that applies the required and
        // occurrence rules set above.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }

}
