/*
 * Tells Castor how NoteGroupComplexType maps to XML: a required, non-empty "name" attribute plus a
 * container field for the items. The container has no XML name of its own. Its content is
 * described by NoteGroupComplexTypeItemDescriptor, so each item's child element appears directly
 * inside the group element, with no wrapper per item. The type itself has no namespace.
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
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Class NoteGroupComplexTypeDescriptor.
 * 
 */
@SuppressWarnings("all")
public class NoteGroupComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    {
        // Null namespace, unlike the item descriptor, which uses the fews URI.
        nsURI = null;
        xmlName = "NoteGroupComplexType";
    }

    /**
     * No compositor is set here, unlike the other descriptors in this package.
     */
    public NoteGroupComplexTypeDescriptor() {
        //-- initialize attribute descriptors

        XMLFieldDescriptorImpl desc;

        //-- _name
        desc = new XMLFieldDescriptorImpl(java.lang.String.class, "_name", "name", NodeType.Attribute);
        desc.setImmutable(true);
        desc.setHandler(new XmlFieldGetterSetter(NoteGroupComplexType::getName, NoteGroupComplexType::setName));
        // Unlike the name attribute in NoteComplexType, this one is required (minOccurs 1) and
        // must have at least one character.
        desc.setRequired(true);
        this.addFieldDescriptor(desc);

        // -- validation code for: _name
        { 
        	FieldValidator fieldValidator = new FieldValidator();
        	fieldValidator.setMinOccurs(1);
            final StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            fieldValidator.setValidator(typeValidator);
            // Called after setValidator, but the field validator holds this same StringValidator
            // object, so the whitespace rule still applies.
            typeValidator.setWhiteSpace("preserve");
            desc.setValidator(fieldValidator);
        }

        //-- initialize element descriptors

        //-- _items
        desc = new XMLFieldDescriptorImpl(NoteGroupComplexTypeItem.class, "_items", (String)null, NodeType.Element);
        // Reads through the array getter (a copy), appends through addNoteGroupComplexTypeItem,
        // and creates each new item with its no-argument constructor during unmarshalling.
        desc.setHandler(new XmlListFieldHandler<NoteGroupComplexType, NoteGroupComplexTypeItem>(NoteGroupComplexType::getNoteGroupComplexTypeItem, NoteGroupComplexType::addNoteGroupComplexTypeItem, NoteGroupComplexTypeItem::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new NoteGroupComplexTypeItemDescriptor());
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);

        // -- validation code for: _items
        {
        	FieldValidator fieldValidator = new FieldValidator();
        	// minOccurs 0: a group with zero items is valid.
        	fieldValidator.setMinOccurs(0);
        	desc.setValidator(fieldValidator);
        }
    }

    @Override
    public AccessMode getAccessMode() { return null; }

    @Override
    public ClassDescriptor getExtends() { return null; }

    @Override
    public FieldDescriptor getIdentity() { return identity; }

    @Override
    public Class getJavaClass() { return NoteGroupComplexType.class; }

    @Override
    public String getNameSpacePrefix() { return nsPrefix; }

    @Override
    public String getNameSpaceURI() { return nsURI; }

    @Override
    public TypeValidator getValidator() { return this; }

    @Override
    public String getXMLName() { return xmlName; }
}
