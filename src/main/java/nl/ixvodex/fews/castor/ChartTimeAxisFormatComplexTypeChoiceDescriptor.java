/*
 * Tells Castor how to map ChartTimeAxisFormatComplexTypeChoice to XML. It registers two fields
 * under a choice compositor: the format sequence, which has no element of its own, and the
 * repeated tick elements. Each field gets a handler built from the choice's own getter and setter
 * method references and a FieldValidator with a minimum of one occurrence.
 * ChartTimeAxisFormatComplexTypeDescriptor creates one of these for its choice field.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class ChartTimeAxisFormatComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ChartTimeAxisFormatComplexTypeChoiceDescriptor() {
        super();
        // Under a choice compositor only one of the fields below is expected to appear, even
        // though both are marked as required.
        setCompositorAsChoice();
        FieldValidator fieldValidator;
        Class members = null;
        Class memberClass = null;

        XMLFieldDescriptorImpl typeSafeDesc;
        FieldValidator typeSafeVal;

        // The placeholder XML name is never matched, because the field is flagged as a container
        // just below.
        XMLFieldDescriptorImpl chartTimeAxisFormatComplexTypeChoiceSequenceDesc = new XMLFieldDescriptorImpl(ChartTimeAxisFormatComplexTypeChoiceSequence.class, "_chartTimeAxisFormatComplexTypeChoiceSequence", "-error-if-this-is-used-", NodeType.Element);
        // The NewInstance handler lets Castor create an empty sequence through its constructor
        // before filling it from the child elements.
        chartTimeAxisFormatComplexTypeChoiceSequenceDesc.setHandler(new XmlFieldGetterSetterNewInstance(ChartTimeAxisFormatComplexTypeChoice::getChartTimeAxisFormatComplexTypeChoiceSequence, ChartTimeAxisFormatComplexTypeChoice::setChartTimeAxisFormatComplexTypeChoiceSequence, ChartTimeAxisFormatComplexTypeChoiceSequence::new));
        // As a container, the sequence's members are read and written directly inside the parent
        // element rather than inside an element of their own.
        chartTimeAxisFormatComplexTypeChoiceSequenceDesc.setContainer(true);
        // Gives Castor the sequence's own descriptor, so the format, font, tick units and centring
        // elements are mapped inside this container.
        chartTimeAxisFormatComplexTypeChoiceSequenceDesc.setClassDescriptor(new ChartTimeAxisFormatComplexTypeChoiceSequenceDescriptor());
        chartTimeAxisFormatComplexTypeChoiceSequenceDesc.setRequired(true);
        chartTimeAxisFormatComplexTypeChoiceSequenceDesc.setMultivalued(false);
        addFieldDescriptor(chartTimeAxisFormatComplexTypeChoiceSequenceDesc);

        // -- validation code for: _chartTimeAxisFormatComplexTypeChoiceSequence
        fieldValidator = new FieldValidator();
        { // -- local scope
            // Requires the sequence at least once when this branch is the one chosen.
            fieldValidator.setMinOccurs(1);
        }
        chartTimeAxisFormatComplexTypeChoiceSequenceDesc.setValidator(fieldValidator);
        // -- _tickList
        typeSafeDesc = new XMLFieldDescriptorImpl(TimeAxisTickComplexType.class, "_tickList", "tick", NodeType.Element);
        // Marshalling reads all ticks at once through the array getter. Unmarshalling creates each
        // tick with its constructor and appends it through the single-argument addTick.
        typeSafeDesc.setHandler(new XmlListFieldHandler<ChartTimeAxisFormatComplexTypeChoice, TimeAxisTickComplexType>(ChartTimeAxisFormatComplexTypeChoice::getTick, ChartTimeAxisFormatComplexTypeChoice::addTick, TimeAxisTickComplexType::new));
        typeSafeDesc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        typeSafeDesc.setRequired(true);
        // Multivalued lets the tick element repeat, with one list entry for each occurrence.
        typeSafeDesc.setMultivalued(true);
        addFieldDescriptor(typeSafeDesc);

        // -- validation code for: _tickList
        typeSafeVal = new FieldValidator();
        { // -- local scope
            // Requires at least one tick element when the tick branch is used.
            typeSafeVal.setMinOccurs(1);
        }
        typeSafeDesc.setValidator(typeSafeVal);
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
        // identity is never assigned, so this returns null.
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ChartTimeAxisFormatComplexTypeChoice.class;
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
        // The descriptor acts as its own type validator; Validator.validate reaches the field
        // validators set up in the constructor through it.
        return this;
    }

    @Override
    public String getXMLName() {
        // xmlName is never assigned here, so the choice has no element name of its own.
        return xmlName;
    }
}
