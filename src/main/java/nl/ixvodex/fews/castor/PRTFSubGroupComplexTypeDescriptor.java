/*
 * Maps a PRTFSubGroupComplexType object to the PRTFSubGroupComplexType element in the fews
 * namespace, for use by the Castor XML framework. A required name attribute identifies the
 * subgroup. Its element content is declared as a choice between a list of locationId strings and a
 * single locationSetId. Every string here is checked for a length of 1 to 64 characters with
 * whitespace kept as is. Each locationId read is appended to the object one by one through
 * addLocationId.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class PRTFSubGroupComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned, so getNameSpacePrefix returns null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    /**
     * Never assigned, so getIdentity returns null.
     */
    private XMLFieldDescriptor identity;

    public PRTFSubGroupComplexTypeDescriptor() {
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PRTFSubGroupComplexType";
        // A choice compositor, unlike the sequence used by the other descriptors, treats the
        // element members added below as alternatives rather than as an ordered series.
        this.setCompositorAsChoice();
        java.lang.Object _forExample = null;
        java.lang.Object _toBeUsedForResolving = null;
        java.lang.Object _toBeUsedForUnmarshalling = null;
        // No namespace is set, so the name attribute is matched without one.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFSubGroupComplexType::getName, PRTFSubGroupComplexType::setName));
        // Unlike the group's own name attribute, this one is required, so a subgroup without a
        // name fails validation.
        desc.setRequired(true);
        this.addFieldDescriptor(desc);
        FieldValidator fv = new FieldValidator();
        fv.setMinOccurs(1);
        org.exolab.castor.xml.validators.StringValidator typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        fv.setValidator(typeValidator);
        desc.setValidator(fv);
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationIdList", "locationId", NodeType.Element);
        desc.setImmutable(true);
        // No factory is given because each value is a String taken from the element text. Each
        // locationId is passed to addLocationId in document order, and getLocationId supplies the
        // values when writing.
        desc.setHandler(new XmlListFieldHandler<PRTFSubGroupComplexType, java.lang.String>(PRTFSubGroupComplexType::getLocationId, PRTFSubGroupComplexType::addLocationId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);
        // minOccurs 1 applies to the list as a whole. The length rule that follows applies to each
        // string in it, so an entry of "" is rejected even when other entries are valid.
        fv = new FieldValidator();
        fv.setMinOccurs(1);
        // A new StringValidator is built for each field. The earlier instance was already handed
        // to the name attribute's validator.
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        fv.setValidator(typeValidator);
        desc.setValidator(fv);
        // A single-valued alternative to the locationId list, with the same 1 to 64 character
        // limit.
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_locationSetId", "locationSetId", NodeType.Element);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(PRTFSubGroupComplexType::getLocationSetId, PRTFSubGroupComplexType::setLocationSetId));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        this.addFieldDescriptor(desc);
        fv = new FieldValidator();
        fv.setMinOccurs(1);
        typeValidator = new org.exolab.castor.xml.validators.StringValidator();
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        typeValidator.setWhiteSpace("preserve");
        fv.setValidator(typeValidator);
        desc.setValidator(fv);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return PRTFSubGroupComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        // Returning this makes the descriptor its own type validator, so validation runs the field
        // validators set up in the constructor, including the choice between the element members.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
