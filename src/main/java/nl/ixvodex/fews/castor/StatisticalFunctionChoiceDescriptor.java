/*
 * Gives Castor the XML mapping of StatisticalFunctionChoice as a choice among four elements in one
 * namespace. Three of them are complex types: the scatter plot, the interaction scatter plot and
 * the elevation function. Each of these uses a handler built from the choice class's getter,
 * setter and constructor reference, so unmarshalling can create the nested object. The fourth is a
 * string id, handled by a plain getter and setter and checked by a StringValidator for a length of
 * 1 to 64. None of the fields is marked required.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

public class StatisticalFunctionChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public StatisticalFunctionChoiceDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "statisticalFunctionChoice";
        // Choice compositor: the four fields added below are alternatives of each other in the
        // XML.
        setCompositorAsChoice();

        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;

        // These fields use a real element name and are not flagged as containers, so each maps to
        // its own child element.
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(ShowAsScatterPlotComplexType.class, "_showAsScatterPlot",
                "showAsScatterPlot", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(StatisticalFunctionChoice::getShowAsScatterPlot,
                StatisticalFunctionChoice::setShowAsScatterPlot, ShowAsScatterPlotComplexType::new);

        desc.setHandler(handler);

        // Each field repeats the class namespace, so its element is expected in that same
        // namespace.
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        // This FieldValidator sets no minOccurs, like the validators on the other three fields.
        fieldValidator = new FieldValidator();

        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(InteractionScatterPlotComplexType.class, "_addInteractionScatterPlot",
                "addInteractionScatterPlot", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(StatisticalFunctionChoice::getAddInteractionScatterPlot,
                StatisticalFunctionChoice::setAddInteractionScatterPlot, InteractionScatterPlotComplexType::new);

        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();

        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(ShowElevationFunctionComplexType.class, "_showElevationFunction",
                "showElevationFunction", NodeType.Element);
        handler = new XmlFieldGetterSetterNewInstance(StatisticalFunctionChoice::getShowElevationFunction,
                StatisticalFunctionChoice::setShowElevationFunction, ShowElevationFunctionComplexType::new);

        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();

        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(String.class, "_statisticalFunctionId", "statisticalFunctionId",
                NodeType.Element);

        // This field is marked immutable, and its handler below has no constructor reference,
        // unlike the three complex fields.
        desc.setImmutable(true);
        handler = new XmlFieldGetterSetter(StatisticalFunctionChoice::getStatisticalFunctionId,
                StatisticalFunctionChoice::setStatisticalFunctionId);

        desc.setHandler(handler);

        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");

        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();

        StringValidator typeValidator = null;

        typeValidator = new StringValidator();
        // Accepts ids of 1 to 64 characters, so an empty string fails and so does a 65-character
        // id.
        typeValidator.setMinLength(1);
        typeValidator.setMaxLength(64);
        // preserve keeps whitespace as given, so leading or trailing spaces count toward the
        // length limits.
        typeValidator.setWhiteSpace("preserve");

        fieldValidator.setValidator(typeValidator);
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
        // Ties this descriptor to the class whose method references are used above.
        return nl.ixvodex.fews.castor.StatisticalFunctionChoice.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public org.exolab.castor.xml.TypeValidator getValidator() {
        // Returns the descriptor itself as the type validator for the class.
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }

}
