/*
 * Tells Castor how to map the second interpolation-set choice class to XML. The choice has two
 * alternatives: a list of timeSeriesSet elements, or a sequence group described by its own
 * descriptor. The sequence group is held in a container field, so its elements sit directly inside
 * the parent with no wrapper element. The remaining methods answer Castor's lookups for the mapped
 * class and namespace.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class InterpolationSetComplexTypeChoice2Descriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * xmlName is never assigned, so getXMLName returns null.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public InterpolationSetComplexTypeChoice2Descriptor() {
        super();
        setCompositorAsChoice();
        XMLFieldDescriptorImpl descriptor;
        FieldHandler handler;
        FieldValidator validator;

        //-- Field: timeSeriesSetList
        descriptor = new XMLFieldDescriptorImpl(TimeSeriesSetComplexType.class, "_timeSeriesSetList", "timeSeriesSet", NodeType.Element);
        // The list handler reads through getTimeSeriesSet, adds items one at a time through
        // addTimeSeriesSet, and creates each item with the TimeSeriesSetComplexType constructor
        // reference.
        handler = (new XmlListFieldHandler<InterpolationSetComplexTypeChoice2, TimeSeriesSetComplexType>(InterpolationSetComplexTypeChoice2::getTimeSeriesSet, InterpolationSetComplexTypeChoice2::addTimeSeriesSet, TimeSeriesSetComplexType::new));
        descriptor.setHandler(handler);
        descriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        descriptor.setRequired(true);
        // Multivalued, with minOccurs of 1 below, so when this alternative is chosen at least one
        // timeSeriesSet element must be present; no maximum is set.
        descriptor.setMultivalued(true);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
        //-- Field: interpolationSetComplexTypeChoice2Sequence
        descriptor = new XMLFieldDescriptorImpl(InterpolationSetComplexTypeChoice2Sequence.class, "_interpolationSetComplexTypeChoice2Sequence", "-error-if-this-is-used-", NodeType.Element);
        handler = (new XmlFieldGetterSetterNewInstance(InterpolationSetComplexTypeChoice2::getInterpolationSetComplexTypeChoice2Sequence, InterpolationSetComplexTypeChoice2::setInterpolationSetComplexTypeChoice2Sequence, InterpolationSetComplexTypeChoice2Sequence::new));
        descriptor.setHandler(handler);
        // Container mode puts the sequence's elements straight into this choice's content instead
        // of under a wrapper element.
        descriptor.setContainer(true);
        // Each instance of this descriptor makes its own sequence descriptor, which supplies the
        // field mapping used inside the container.
        InterpolationSetComplexTypeChoice2SequenceDescriptor desc = new InterpolationSetComplexTypeChoice2SequenceDescriptor();
        descriptor.setClassDescriptor(desc);
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        addFieldDescriptor(descriptor);

        validator = new FieldValidator();
        {//-- local scope
            validator.setMinOccurs(1);
        }
        descriptor.setValidator(validator);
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
        return nl.ixvodex.fews.castor.InterpolationSetComplexTypeChoice2 .class;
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
