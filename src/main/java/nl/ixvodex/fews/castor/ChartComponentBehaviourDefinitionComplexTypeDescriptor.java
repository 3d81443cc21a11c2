/*
 * Describes to Castor how ChartComponentBehaviourDefinitionComplexType maps to XML in the fews
 * namespace: a sequence of title, display, axisLabels, axisTitle, imageScaleFactor and toolTip
 * elements, added on top of a base behaviour descriptor. The constructor builds one field
 * descriptor per element, binds it to the bean's accessors through a handler, and attaches a field
 * validator. The overridden getters then report the Java class, namespace, XML name and parent
 * that Castor uses when marshalling, unmarshalling and validating. Because the compositor is a
 * sequence, the elements are expected in the order the constructor adds them.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlFieldGetterSetter;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;
import org.exolab.castor.xml.validators.FloatValidator;
import org.exolab.castor.xml.validators.StringValidator;

public class ChartComponentBehaviourDefinitionComplexTypeDescriptor extends ComponentBehaviourDefinitionBaseComplexTypeDescriptor {
    /**
     * Left null, so getNameSpacePrefix reports no preferred prefix and only the namespace URI
     * identifies the elements.
     */
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "ChartComponentBehaviourDefinitionComplexType";
    private XMLFieldDescriptor identity;

    public ChartComponentBehaviourDefinitionComplexTypeDescriptor() {
        // Registers a fresh base descriptor as the parent without flattening, so the inherited
        // field descriptors stay in that parent rather than being copied into this one; getExtends
        // reads the parent back through super.
        super.setExtendsWithoutFlatten(new ComponentBehaviourDefinitionBaseComplexTypeDescriptor());
        setCompositorAsSequence();
        // Both variables are reused for each element in turn; every block assigns a new instance
        // before configuring it, so no setting carries over from one element to the next.
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;
        desc = new XMLFieldDescriptorImpl(String.class, "_title", "title", org.exolab.castor.xml.NodeType.Element);
        desc.setImmutable(true);
        // As a String, title needs no presence flag: a null value means the element is absent.
        desc.setHandler(new XmlFieldGetterSetter(ChartComponentBehaviourDefinitionComplexType::getTitle,
                ChartComponentBehaviourDefinitionComplexType::setTitle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            StringValidator typeValidator = new StringValidator();
            // A minimum length of 1 makes an empty title element fail validation, while an omitted
            // title still passes because no minimum occurrence is set; preserve keeps whitespace
            // exactly as written.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.DisplayPlotComplexType.class, "_display", "display", NodeType.Element);
        // Besides the getter and setter, the handler receives the DisplayPlotComplexType
        // constructor as a source of new instances for the nested element.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ChartComponentBehaviourDefinitionComplexType::getDisplay,
                ChartComponentBehaviourDefinitionComplexType::setDisplay, nl.ixvodex.fews.castor.DisplayPlotComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Of the six elements added here, display is the only one marked required; together with
        // the minimum occurrence of 1 below, validation fails when getDisplay returns null.
        desc.setRequired(true);
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_axisLabels", "axisLabels", NodeType.Element);
        // A primitive boolean cannot be null, so the has and delete references let the handler
        // tell an unset axisLabels from an explicit false.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ChartComponentBehaviourDefinitionComplexType::getAxisLabels,
                ChartComponentBehaviourDefinitionComplexType::hasAxisLabels,
                ChartComponentBehaviourDefinitionComplexType::setAxisLabels,
                ChartComponentBehaviourDefinitionComplexType::deleteAxisLabels));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE, "_axisTitle", "axisTitle", NodeType.Element);
        // axisTitle uses the same optional primitive pattern as axisLabels, keeping false and
        // absent distinct.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ChartComponentBehaviourDefinitionComplexType::getAxisTitle,
                ChartComponentBehaviourDefinitionComplexType::hasAxisTitle,
                ChartComponentBehaviourDefinitionComplexType::setAxisTitle,
                ChartComponentBehaviourDefinitionComplexType::deleteAxisTitle));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(Float.TYPE, "_imageScaleFactor", "imageScaleFactor", NodeType.Element);
        // imageScaleFactor is a primitive float with the same presence tracking; its
        // FloatValidator sets no minimum or maximum, so any float value passes.
        desc.setHandler(new XmlOptionalPrimitiveFieldGetterSetter(ChartComponentBehaviourDefinitionComplexType::getImageScaleFactor,
                ChartComponentBehaviourDefinitionComplexType::hasImageScaleFactor,
                ChartComponentBehaviourDefinitionComplexType::setImageScaleFactor,
                ChartComponentBehaviourDefinitionComplexType::deleteImageScaleFactor));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        {
            FloatValidator typeValidator = new FloatValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.ScadaToolTipComplexType.class, "_toolTip", "toolTip", NodeType.Element);
        // toolTip creates nested instances through a constructor reference like display, but its
        // validator sets no minimum occurrence, so the element may be missing.
        desc.setHandler(new XmlFieldGetterSetterNewInstance(ChartComponentBehaviourDefinitionComplexType::getToolTip,
                ChartComponentBehaviourDefinitionComplexType::setToolTip, nl.ixvodex.fews.castor.ScadaToolTipComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        fieldValidator = new FieldValidator();
        desc.setValidator(fieldValidator);
    }

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public ClassDescriptor getExtends() {
        return super.getExtends();
    }

    @Override
    public FieldDescriptor getIdentity() {
        // Prefers an identity held by this descriptor and otherwise falls back to the one the
        // parent descriptor reports.
        return identity == null ? super.getIdentity() : identity;
    }

    @Override
    public Class getJavaClass() {
        // Ties this descriptor to the bean class whose accessors the handlers above call.
        return nl.ixvodex.fews.castor.ChartComponentBehaviourDefinitionComplexType.class;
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
        // The descriptor acts as its own TypeValidator, so validating a bean applies the field
        // validators registered in the constructor.
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
