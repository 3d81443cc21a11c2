/*
 * Describes to Castor how StateSelectionForecastLengthSequenceGroupChoice maps to XML. The
 * constructor registers two field descriptors, in order, and marks them as a choice. The first is
 * the nested ForecastLengthGroup, handled as a container through its own
 * ForecastLengthGroupDescriptor. The second is the boolean element, read and written through the
 * choice class's getter, has-check and setter. Each field gets a FieldValidator with minOccurs 1,
 * and the boolean also gets a BooleanValidator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlRequiredPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class StateSelectionForecastLengthSequenceGroupChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    /**
     * Never assigned, so getIdentity returns null and this class has no identity field.
     */
    private XMLFieldDescriptor identity;

    public StateSelectionForecastLengthSequenceGroupChoiceDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        // Marks the two fields added below as alternatives, so the choice class stands for one or
        // the other in the XML.
        setCompositorAsChoice();

        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // The field is flagged as a container below, so its members are handled through the nested
        // descriptor instead of through an element with this name.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(ForecastLengthGroup.class, "_forecastLengthGroup",
                "-error-if-this-is-used-", NodeType.Element);
        // The constructor reference lets the handler make a new ForecastLengthGroup while
        // unmarshalling.
        handler = new XmlFieldGetterSetterNewInstance(StateSelectionForecastLengthSequenceGroupChoice::getForecastLengthGroup,
                StateSelectionForecastLengthSequenceGroupChoice::setForecastLengthGroup, ForecastLengthGroup::new);

        desc.setHandler(handler);
        desc.setContainer(true);
        desc.setClassDescriptor(new ForecastLengthGroupDescriptor());

        // Both fields are marked required and get minOccurs 1, the same rule on each branch of the
        // choice.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);

        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(boolean.class, "_useForecastLengthFromInteractiveForecastDisplay",
                "useForecastLengthFromInteractiveForecastDisplay", NodeType.Element);
        // The has method is passed along with the getter and setter because a primitive boolean is
        // never null; the has-flag shows whether the element was set.
        handler = new XmlRequiredPrimitiveFieldGetterSetter(
                StateSelectionForecastLengthSequenceGroupChoice::getUseForecastLengthFromInteractiveForecastDisplay,
                StateSelectionForecastLengthSequenceGroupChoice::hasUseForecastLengthFromInteractiveForecastDisplay,
                StateSelectionForecastLengthSequenceGroupChoice::setUseForecastLengthFromInteractiveForecastDisplay);

        desc.setHandler(handler);

        // Unlike the container field, this element carries its own namespace, the same URI as the
        // class.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);

        // Restricts the element's text to XML Schema boolean values.
        final org.exolab.castor.xml.TypeValidator typeValidator = new org.exolab.castor.xml.validators.BooleanValidator();

        fieldValidator.setValidator(typeValidator);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * There is no parent descriptor, so only the two fields above are described.
     */
    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroupChoice.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * Returns the descriptor itself, which serves as the type validator for the whole class.
     */
    public org.exolab.castor.xml.TypeValidator getValidator() {
        return this;
    }

    /**
     * xmlName is never set in this descriptor, so this returns null.
     */
    public String getXMLName() {
        return this.xmlName;
    }

}
