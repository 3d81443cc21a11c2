/*
 * Tells Castor how an InterpolationSpatialInverseDistanceComplexTypeChoice2 object maps to XML: as
 * a choice between two alternatives, each held in its own nested object. The constructor registers
 * one field descriptor per alternative. Each descriptor links the owner's getter and setter, a
 * constructor for new nested objects, and the nested class's own descriptor. Marshalling,
 * unmarshalling and validation therefore pass from this descriptor into
 * InterpolationSpatialInverseDistanceComplexTypeChoice2SequenceDescriptor or
 * InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2Descriptor. The descriptor also
 * acts as the type validator for the owning class.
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

public class InterpolationSpatialInverseDistanceComplexTypeChoice2Descriptor extends XMLClassDescriptorImpl {

    private java.lang.String nsPrefix;
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";
    private java.lang.String xmlName;
    private XMLFieldDescriptor identity;

    public InterpolationSpatialInverseDistanceComplexTypeChoice2Descriptor() {
        super();
        // Choice compositor: Castor's validation expects only one of the two alternatives
        // registered below to be set on an instance. For example, either the object carrying
        // numberOfPoints is set or the one carrying numberOfPointsPerQuadrant is, not both.
        setCompositorAsChoice();
        FieldValidator fieldValidator;

        //-- _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence.class, "_interpolationSpatialInverseDistanceComplexTypeChoice2Sequence", "-error-if-this-is-used-", NodeType.Element);
        // The handler reads and writes this alternative through the owner's getter and setter.
        // When unmarshalling needs a new target object, it creates one with the sequence class's
        // no-argument constructor.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSpatialInverseDistanceComplexTypeChoice2::getInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence, InterpolationSpatialInverseDistanceComplexTypeChoice2::setInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence::new));
        // As a container, the nested object gets no element of its own. Its child elements are
        // read from and written into the enclosing element, so the XML name passed above never
        // appears in a document.
        desc.setContainer(true);
        // Marshalling and validation of the nested object's own fields are handed to this
        // descriptor.
        desc.setClassDescriptor(new InterpolationSpatialInverseDistanceComplexTypeChoice2SequenceDescriptor());
        // Required only in the sense of the chosen branch: if this alternative is the one taken,
        // its nested object must be present.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
        }
        // This validator's minimum of one occurrence is checked together with the choice rule when
        // validate() runs on the owner.
        desc.setValidator(fieldValidator);
        //-- _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2
        desc = new XMLFieldDescriptorImpl(InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2.class, "_interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2", "-error-if-this-is-used-", NodeType.Element);
        // Second alternative, wired like the first but with the per-quadrant types, so swapping
        // branches means replacing one nested object with the other.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(InterpolationSpatialInverseDistanceComplexTypeChoice2::getInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2, InterpolationSpatialInverseDistanceComplexTypeChoice2::setInterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2, InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2::new));
        desc.setContainer(true);
        desc.setClassDescriptor(new InterpolationSpatialInverseDistanceComplexTypeChoice2Sequence2Descriptor());
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _interpolationSpatialInverseDistanceComplexTypeChoice2Sequence2
        fieldValidator = new FieldValidator();
        { //-- local scope
            fieldValidator.setMinOccurs(1);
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

    public java.lang.Class getJavaClass()
    {
        return InterpolationSpatialInverseDistanceComplexTypeChoice2.class;
    }

    public java.lang.String getNameSpacePrefix()
    {
        return nsPrefix;
    }

    public java.lang.String getNameSpaceURI()
    {
        return nsURI;
    }

    /**
     * Returning this lets Castor validate owner instances against the field validators and the
     * choice rule set up in the constructor.
     */
    public TypeValidator getValidator()
    {
        return this;
    }

    public java.lang.String getXMLName()
    {
        return xmlName;
    }
}
