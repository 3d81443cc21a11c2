/*
 * Maps StateSelectionForecastLengthSequenceGroup to XML for Castor as a sequence of two container
 * fields. First comes a StateSelectionChoiceGroup that is not marked required, then the required
 * StateSelectionForecastLengthSequenceGroupChoice. Each part is described by its own nested
 * descriptor, so those descriptors handle its members. The group class's getters, setters and
 * constructors are passed as method references, which lets Castor read, write and create the
 * parts.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class StateSelectionForecastLengthSequenceGroupDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public StateSelectionForecastLengthSequenceGroupDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        // Unlike the choice descriptor, this one sets an XML name, so getXMLName returns it.
        this.xmlName = "StateSelectionForecastLengthSequenceGroup";
        // Sequence means the fields keep the order in which they are added below; swapping the two
        // addFieldDescriptor calls would change the expected element order.
        setCompositorAsSequence();

        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;

        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(StateSelectionChoiceGroup.class,
                "_stateSelectionChoiceGroup", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(StateSelectionForecastLengthSequenceGroup::getStateSelectionChoiceGroup,
                StateSelectionForecastLengthSequenceGroup::setStateSelectionChoiceGroup, StateSelectionChoiceGroup::new);

        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new StateSelectionChoiceGroupDescriptor());

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // No minOccurs is set and the field is not marked required, so this part has no lower
        // bound on its occurrences.
        fieldValidator = new FieldValidator();

        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(StateSelectionForecastLengthSequenceGroupChoice.class,
                "_stateSelectionForecastLengthSequenceGroupChoice", "-error-if-this-is-used-", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(
                StateSelectionForecastLengthSequenceGroup::getStateSelectionForecastLengthSequenceGroupChoice,
                StateSelectionForecastLengthSequenceGroup::setStateSelectionForecastLengthSequenceGroupChoice, StateSelectionForecastLengthSequenceGroupChoice::new);

        desc.setHandler(handler);
        desc.setContainer(true);
        // Links to the choice descriptor, which in turn describes the ForecastLengthGroup or the
        // boolean element.
        desc.setClassDescriptor(new StateSelectionForecastLengthSequenceGroupChoiceDescriptor());

        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // minOccurs 1 makes the choice part mandatory, unlike the first field.
        fieldValidator.setMinOccurs(1);

        desc.setValidator(fieldValidator);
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
        // Binds this descriptor to the group class whose getters and setters are used above.
        return nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }

}
