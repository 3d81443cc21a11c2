/*
 * Tells Castor how FilterComplexTypeChoice2 maps to XML as a choice among three alternatives.
 * These are the group held by the first sequence field, the group held by the second sequence
 * field, and a repeated child element. The two group fields are marked as containers with nested
 * descriptors, so their own field layouts come from those descriptors. The child list is bound
 * through a list handler. The class-level getters give the described class and the namespace;
 * xmlName is never assigned, so getXMLName returns null.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;

/**
 * Class FilterComplexTypeChoice2Descriptor.
 */
public class FilterComplexTypeChoice2Descriptor extends XMLClassDescriptorImpl {

    /** Field nsPrefix. */
    private java.lang.String nsPrefix;

    /** Field nsURI. */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /** Field xmlName. */
    private java.lang.String xmlName;

    /** Field identity. */
    private XMLFieldDescriptor identity;

    /**
     * The constructor registers the three alternatives. For each one it creates a descriptor,
     * attaches a handler, registers it, and then sets its validator before desc is reused for the
     * next alternative.
     */
    public FilterComplexTypeChoice2Descriptor() {

        //-- set grouping compositor
        setCompositorAsChoice();
        Object unusedObject = null;
        org.exolab.castor.xml.XMLFieldDescriptor unusedFieldDescriptor = null;
        org.exolab.castor.xml.FieldValidator unusedValidator = null;
        org.exolab.castor.mapping.FieldHandler handler;
        // The first alternative is the FilterComplexTypeChoice2Sequence group, stored in
        // _filterComplexTypeChoice2Sequence.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                FilterComplexTypeChoice2Sequence.class, "_filterComplexTypeChoice2Sequence",
                "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        // This handler uses the group's constructor to create a FilterComplexTypeChoice2Sequence
        // when content for that group is unmarshalled.
        handler = new XmlFieldGetterSetterNewInstance(FilterComplexTypeChoice2::getFilterComplexTypeChoice2Sequence,
                                                    FilterComplexTypeChoice2::setFilterComplexTypeChoice2Sequence,
                                                    FilterComplexTypeChoice2Sequence::new);
        desc.setHandler(handler);
        // As a container, this field's content is described by the nested descriptor set on the
        // next line rather than by an element of its own.
        desc.setContainer(true);
        // The nested descriptor supplies the group's field layout: its time series sets and
        // groupBy.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeChoice2SequenceDescriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_filterComplexTypeChoice2Sequence = new FieldValidator();
        fieldValidator_filterComplexTypeChoice2Sequence.setMinOccurs(1);
        desc.setValidator(fieldValidator_filterComplexTypeChoice2Sequence);
        // The second alternative has the same shape as the first, but for
        // FilterComplexTypeChoice2Sequence2 and its own nested descriptor.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                FilterComplexTypeChoice2Sequence2.class, "_filterComplexTypeChoice2Sequence2",
                "-error-if-this-is-used-", org.exolab.castor.xml.NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(FilterComplexTypeChoice2::getFilterComplexTypeChoice2Sequence2,
                                                    FilterComplexTypeChoice2::setFilterComplexTypeChoice2Sequence2,
                                                    FilterComplexTypeChoice2Sequence2::new);
        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_filterComplexTypeChoice2Sequence2 = new FieldValidator();
        fieldValidator_filterComplexTypeChoice2Sequence2.setMinOccurs(1);
        desc.setValidator(fieldValidator_filterComplexTypeChoice2Sequence2);
        // The third alternative is the repeated child element, held in _childList.
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(
                nl.ixvodex.fews.castor.ChildComplexType.class, "_childList", "child",
                org.exolab.castor.xml.NodeType.Element);
        // The list handler reads all children through the array getter, appends each parsed
        // element with addChild, and creates entries with the ChildComplexType constructor.
        handler = new XmlListFieldHandler<FilterComplexTypeChoice2, nl.ixvodex.fews.castor.ChildComplexType>(FilterComplexTypeChoice2::getChild,
                                          FilterComplexTypeChoice2::addChild,
                                          ChildComplexType::new);
        desc.setHandler(handler);
        // Of the three alternatives, only the child field is given a namespace here.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        // Multivalued together with setMinOccurs(1) below means at least one child element
        // whenever this alternative is used.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        FieldValidator fieldValidator_child = new FieldValidator();
        fieldValidator_child.setMinOccurs(1);
        desc.setValidator(fieldValidator_child);
    }

    /**
     * Method getAccessMode.
     * 
     * @return the access mode specified for this class.
     */
    public org.exolab.castor.mapping.AccessMode getAccessMode()
    {
        return null;
    }

    /**
     * Method getExtends.
     * 
     * @return the extends of this Class.
     */
    public org.exolab.castor.mapping.ClassDescriptor getExtends()
    {
        // No base descriptor is returned, so all fields of this type are the three registered
        // above.
        return null;
    }

    /**
     * Method getIdentity.
     * 
     * @return the identity field, null if this class has no
     *         identity.
     */
    public org.exolab.castor.mapping.FieldDescriptor getIdentity()
    {
        // identity is never assigned, so this always returns null.
        return identity;
    }

    /**
     * Method getJavaClass.
     * 
     * @return the Java class represented by this descriptor.
     */
    public java.lang.Class getJavaClass()
    {
        return nl.ixvodex.fews.castor.FilterComplexTypeChoice2.class;
    }

    /**
     * Method getNameSpacePrefix.
     * 
     * @return the namespace prefix to use when marshaling as XML.
     */
    public java.lang.String getNameSpacePrefix()
    {
        // nsPrefix is never assigned, so this returns null.
        return nsPrefix;
    }

    /**
     * Method getNameSpaceURI.
     * 
     * @return the namespace URI used when marshaling and
     * unmarshaling as XML.
     */
    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Method getValidator.
     * 
     * @return a specific validator for the class described by this
     * ClassDescriptor.
     */
    public TypeValidator getValidator()
    {
        // The descriptor serves as its own validator and uses the FieldValidators attached to its
        // fields.
        return this;
    }

    /**
     * Method getXMLName.
     * 
     * @return the XML Name for the Class being described.
     */
    public java.lang.String getXMLName()
    {
        // This returns null, because xmlName is never assigned.
        return xmlName;
    }

}
