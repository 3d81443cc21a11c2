/*
 * Describes to Castor how ChartAxisFormatChoice maps to XML, as a choice between two container
 * fields: the axis format sequence and the axes sequence. Neither has an element of its own. Their
 * child elements appear directly inside the enclosing element and are matched through the nested
 * descriptors. Each field is given a factory so that Castor can create the group object on the
 * first matching child.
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

public class ChartAxisFormatChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ChartAxisFormatChoice";
    private XMLFieldDescriptor identity;

    public ChartAxisFormatChoiceDescriptor() {
        super();
        // The choice compositor marks the fields added below as alternatives, so a document is
        // expected to carry children of only one of the two groups.
        this.setCompositorAsChoice();
        Object handler = null;
        Object model = null;
        Object memberDescriptor = null;

        XMLFieldDescriptorImpl descriptor;
        FieldValidator requiredValidator;
        XmlFieldGetterSetterNewInstance containerHandler;
        // AxisFormatSequence::new lets Castor build the group when it meets its first child
        // element while reading.
        containerHandler = new XmlFieldGetterSetterNewInstance(ChartAxisFormatChoice::getAxisFormatSequence, ChartAxisFormatChoice::setAxisFormatSequence,
                AxisFormatSequence::new);

        // Being a container, this field is matched through AxisFormatSequenceDescriptor's
        // children, so the placeholder XML name is never written or read.
        descriptor = new XMLFieldDescriptorImpl(AxisFormatSequence.class, "_axisFormatSequence", "-error-if-this-is-used-", NodeType.Element);
        descriptor.setHandler(containerHandler);
        descriptor.setContainer(true);
        descriptor.setClassDescriptor(new AxisFormatSequenceDescriptor());
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        requiredValidator = new FieldValidator();
        // Required with minOccurs 1, read together with the choice compositor, which decides which
        // of the two alternatives must be present.
        requiredValidator.setMinOccurs(1);
        descriptor.setValidator(requiredValidator);

        // The second alternative, set up the same way but backed by AxesSequence and its own
        // descriptor.
        containerHandler = new XmlFieldGetterSetterNewInstance(ChartAxisFormatChoice::getAxesSequence, ChartAxisFormatChoice::setAxesSequence, AxesSequence::new);

        descriptor = new XMLFieldDescriptorImpl(AxesSequence.class, "_axesSequence", "-error-if-this-is-used-", NodeType.Element);
        descriptor.setHandler(containerHandler);
        descriptor.setContainer(true);
        // AxesSequenceDescriptor supplies the child elements that mark this alternative in the
        // XML.
        descriptor.setClassDescriptor(new AxesSequenceDescriptor());
        descriptor.setRequired(true);
        descriptor.setMultivalued(false);
        this.addFieldDescriptor(descriptor);
        requiredValidator = new FieldValidator();
        requiredValidator.setMinOccurs(1);
        descriptor.setValidator(requiredValidator);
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
        return ChartAxisFormatChoice.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
