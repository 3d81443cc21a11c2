/*
 * Describes StatisticsVerticalLayersChoiceComplexType to Castor as a choice among three child
 * elements, each bound to one alternative field of the wrapper. Unlike the scalar-function
 * descriptor, it has no parent: it extends the plain class descriptor, and getExtends returns
 * null. Each alternative gets a handler made of a getter, a setter and a factory that creates the
 * nested object while reading. Each also gets a required flag and a minimum occurrence of one.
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

public class StatisticsVerticalLayersChoiceComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;

    private String nsURI;

    private String xmlName;

    private XMLFieldDescriptor identity;

    public StatisticsVerticalLayersChoiceComplexTypeDescriptor() {
        super();
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "StatisticsVerticalLayersChoiceComplexType";

        // A choice rather than a sequence makes the three elements below alternatives to one
        // another instead of an ordered list.
        setCompositorAsChoice();

        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;

        // For the scalar alternative, the factory creates an empty
        // StatisticsVerticalAverageScalarComplexType, whose constructor already sets the default
        // class name, before Castor fills it.
        desc = new XMLFieldDescriptorImpl(StatisticsVerticalAverageScalarComplexType.class, "_averageScalarVerticalLayers", "averageScalarVerticalLayers", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsVerticalLayersChoiceComplexType::getAverageScalarVerticalLayers,
                StatisticsVerticalLayersChoiceComplexType::setAverageScalarVerticalLayers,
                StatisticsVerticalAverageScalarComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // The z-layer grid alternative is built the same way, with its own factory.
        desc = new XMLFieldDescriptorImpl(StatisticsVerticalAverageGridZLayerComplexType.class, "_averageGridZLayers", "averageGridZLayers", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsVerticalLayersChoiceComplexType::getAverageGridZLayers,
                StatisticsVerticalLayersChoiceComplexType::setAverageGridZLayers,
                StatisticsVerticalAverageGridZLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        // The sigma-layer grid alternative is the last of the three and follows the same pattern.
        desc = new XMLFieldDescriptorImpl(StatisticsVerticalAverageGridSigmaLayerComplexType.class, "_averageGridSigmaLayers", "averageGridSigmaLayers", NodeType.Element);
        desc.setHandler(new XmlFieldGetterSetterNewInstance(StatisticsVerticalLayersChoiceComplexType::getAverageGridSigmaLayers,
                StatisticsVerticalLayersChoiceComplexType::setAverageGridSigmaLayers,
                StatisticsVerticalAverageGridSigmaLayerComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        // A null return gives no access mode for this class.
        return null;
    }

    public ClassDescriptor getExtends() {
        // There is no parent descriptor, so the only fields are those added in the constructor.
        return null;
    }

    public FieldDescriptor getIdentity() {
        // Returns the identity field as it is, with no parent to fall back on, unlike the
        // scalar-function descriptor.
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.StatisticsVerticalLayersChoiceComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor validates instances itself, using the choice compositor and the field
        // validators above.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
