/*
 * Tells Castor how one NoteGroupComplexTypeItem maps to XML: a choice between a "note" element and
 * a "noteChoiceGroup" element, both in the fews namespace. Each field handler builds its child
 * object when unmarshalling and stores it through the item's setter.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class NoteGroupComplexTypeItemDescriptor.
 * 
 */
@SuppressWarnings("all")
public class NoteGroupComplexTypeItemDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    {
        nsURI = "http://www.ixvodex.nl/fews";
        // Reuses the group's XML name. The group descriptor treats items as a nameless container.
        xmlName = "NoteGroupComplexType";
    }
    
    public NoteGroupComplexTypeItemDescriptor() {
        // Choice compositor: an item is read as one of the two elements below, not as a sequence
        // of both.
        setCompositorAsChoice();

        XMLFieldDescriptorImpl desc;

        //-- initialize element descriptors

        //-- _note
        desc = new XMLFieldDescriptorImpl(TextNoteComplexType.class, "_note", "note", NodeType.Element);
        // When unmarshalling a "note" element, the handler creates a TextNoteComplexType with its
        // no-argument constructor and passes it to setNote.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(NoteGroupComplexTypeItem::getNote, NoteGroupComplexTypeItem::setNote, TextNoteComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _note
        { 
        	FieldValidator fieldValidator = new FieldValidator();
        	fieldValidator.setMinOccurs(1);
        	desc.setValidator(fieldValidator);
        }

        //-- _noteChoiceGroup
        desc = new XMLFieldDescriptorImpl(NoteChoiceGroupComplexType.class, "_noteChoiceGroup", "noteChoiceGroup", NodeType.Element);
        // Same pattern for "noteChoiceGroup": a new NoteChoiceGroupComplexType is created and
        // stored through setNoteChoiceGroup.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(NoteGroupComplexTypeItem::getNoteChoiceGroup, NoteGroupComplexTypeItem::setNoteChoiceGroup, NoteChoiceGroupComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // -- validation code for: _noteChoiceGroup
        { 
        	FieldValidator fieldValidator = new FieldValidator();
        	fieldValidator.setMinOccurs(1);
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
    public Class getJavaClass() { return NoteGroupComplexTypeItem.class; }

    @Override
    public String getNameSpacePrefix() { return nsPrefix; }

    @Override
    public String getNameSpaceURI() { return nsURI; }

    @Override
    public TypeValidator getValidator() { return this; }

    @Override
    public String getXMLName() { return xmlName; }
}
