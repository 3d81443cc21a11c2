/*
 * Describes to Castor how ChartFormatComplexTypeChoice maps to XML: a choice between an
 * includeLegend boolean element and a legend element, both in the fews namespace. The constructor
 * registers one field descriptor per alternative, each bound to the choice class's accessors and
 * given a validator. The overridden getters report class-level facts that Castor asks for while
 * marshalling, unmarshalling and validating. ChartFormatComplexTypeDescriptor attaches this
 * descriptor to a container field, so the chosen element is written straight inside the chart
 * format element.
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
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

@SuppressWarnings("unchecked")
public class ChartFormatComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    /**
     * Never assigned, so it stays null: a choice group has no element of its own, and its members
     * appear inside the enclosing element.
     */
    private String xmlName;
    private XMLFieldDescriptor identity;

    public ChartFormatComplexTypeChoiceDescriptor() {
        super();

        // With a choice compositor, validation accepts an instance only if at most one of the two
        // alternatives below is set.
        setCompositorAsChoice();
        Object _attributeDescriptors = null;
        Object _textField = null;
        Object _saveUnattached = null;
        XMLFieldDescriptorImpl desc = null;
        FieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // -- initialize element descriptors

        //-- _includeLegend
        desc = new XMLFieldDescriptorImpl(boolean.class, "_includeLegend", "includeLegend", NodeType.Element);
        // A primitive boolean cannot be null, so the has and delete references let Castor tell an
        // unset value from false; an absent includeLegend is then neither written nor validated.
        handler = new XmlOptionalPrimitiveFieldGetterSetter(ChartFormatComplexTypeChoice::getIncludeLegend,
                ChartFormatComplexTypeChoice::hasIncludeLegend, ChartFormatComplexTypeChoice::setIncludeLegend,
                ChartFormatComplexTypeChoice::deleteIncludeLegend);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _includeLegend
        fieldValidator = new FieldValidator();
        {
            // ---- _includeLegend has a BOOLEAN type
            final TypeValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        //-- _legend
        desc = new XMLFieldDescriptorImpl(LegendDisplayOptionsComplexType.class, "_legend", "legend", NodeType.Element);
        // While reading a legend element, the third argument creates the
        // LegendDisplayOptionsComplexType instance that the parsed content fills before setLegend
        // stores it.
        handler = new XmlFieldGetterSetterNewInstance(ChartFormatComplexTypeChoice::getLegend,
                ChartFormatComplexTypeChoice::setLegend, LegendDisplayOptionsComplexType::new);
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        //-- validation code for: _legend
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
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
        return identity;
    }

    @Override
    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.ChartFormatComplexTypeChoice.class;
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
        // The descriptor itself acts as the type validator, checking the compositor rule and each
        // field's validator.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
