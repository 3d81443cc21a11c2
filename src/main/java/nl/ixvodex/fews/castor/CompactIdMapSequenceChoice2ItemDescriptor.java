/*
 * Tells Castor how to map CompactIdMapSequenceChoice2Item to XML. The constructor registers one
 * element field per property, location, locationIdPattern and locationIdFunction, each in the fews
 * namespace, single-valued and reached through method references. The remaining getters report the
 * bound class and namespace, and report the descriptor itself as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class CompactIdMapSequenceChoice2ItemDescriptor.
 */
public class CompactIdMapSequenceChoice2ItemDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public CompactIdMapSequenceChoice2ItemDescriptor() {
        super();
        nsURI = "http://www.ixvodex.nl/fews";
        // A choice compositor makes Castor's class validation reject an item in which more than
        // one of the fields registered below holds a value.
        setCompositorAsChoice();
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        desc = new XMLFieldDescriptorImpl(LocationIdMapComplexType.class, "_location", "location", NodeType.Element);
        // The handler combines getter, setter and constructor references; the constructor lets the
        // unmarshaller create a new LocationIdMapComplexType when a location element arrives.
        handler = new XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoice2Item::getLocation, CompactIdMapSequenceChoice2Item::setLocation, LocationIdMapComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // The validator is attached after addFieldDescriptor, which still takes effect because the
        // registered descriptor is this same desc object; a bare FieldValidator sets no occurrence
        // limits.
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(LocationIdPatternMapComplexType.class, "_locationIdPattern", "locationIdPattern", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoice2Item::getLocationIdPattern, CompactIdMapSequenceChoice2Item::setLocationIdPattern, LocationIdPatternMapComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(LocationIdFunctionMapComplexType.class, "_locationIdFunction", "locationIdFunction", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(CompactIdMapSequenceChoice2Item::getLocationIdFunction, CompactIdMapSequenceChoice2Item::setLocationIdFunction, LocationIdFunctionMapComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);

    }

    /**
     * Returning null for both access mode and extends means default access and no parent
     * descriptor whose fields would be inherited.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * No identity field is registered, so this returns null and the item has no id for reference
     * resolution.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.CompactIdMapSequenceChoice2Item.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * XMLClassDescriptorImpl is itself a TypeValidator, so returning this makes the choice rule
     * and the per-field validators above the ones that are applied.
     */
    public TypeValidator getValidator() {
        return this;
    }

    /**
     * xmlName is never assigned in this class, so this returns null and the item reports no
     * element name of its own.
     */
    public String getXMLName() {
        return xmlName;
    }
}
