/*
 * Describes the XML binding of PanelChoiceItem to the Castor framework, which reads these
 * descriptors when marshalling, unmarshalling and validating. The constructor registers four
 * element fields, scenarioSelect, valueEdit, timeEdit and valueNonEditable, all in the same
 * namespace as nsURI. Under a choice compositor they are alternatives rather than an ordered
 * sequence. Each field's handler reads and writes one property of PanelChoiceItem and can create
 * the matching child type. The overridden getters report the bound Java class, the namespace and
 * this object as the type validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XmlFieldGetterSetterNewInstance;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

/**
 * Class PanelChoiceItemDescriptor.
 * 
 */
@SuppressWarnings("unchecked")
public class PanelChoiceItemDescriptor extends XMLClassDescriptorImpl {

    /** Field nsPrefix. */
    private java.lang.String nsPrefix;

    /** Field nsURI. */
    private java.lang.String nsURI = "http://www.ixvodex.nl/fews";

    /** Field xmlName. */
    private java.lang.String xmlName;

    /** Field identity. */
    private org.exolab.castor.xml.XMLFieldDescriptor identity;

    // --------------------/
    // - Constructors -----/
    // --------------------/

    public PanelChoiceItemDescriptor() {
        super();

        // -- set grouping compositor
        setCompositorAsChoice();
        // The array length of four matches the four fields filled below at indices 0 to 3, so
        // adding a field means enlarging it.
        XMLFieldDescriptorImpl[] desc = new XMLFieldDescriptorImpl[4];
        FieldValidator fieldValidator;

        XMLFieldDescriptorImpl addMethodDescriptor = null;
        XMLFieldDescriptorImpl addMethodDescriptor2 = null;

        // -- _scenarioSelect
        desc[0] = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogScenarioSelectorComplexType.class, "_scenarioSelect",
                "scenarioSelect", NodeType.Element);
        // The getter and setter references let Castor read and write the property without
        // reflection, and the constructor reference supplies a new child object when an element is
        // read.
        desc[0].setHandler(new XmlFieldGetterSetterNewInstance(
                PanelChoiceItem::getScenarioSelect,
                PanelChoiceItem::setScenarioSelect,
                TaskRunDialogScenarioSelectorComplexType::new));
        desc[0].setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Each element appears at most once, so the handler deals with a single object, not a
        // collection.
        desc[0].setMultivalued(false);
        // Registration order is the order in which the fields are listed for this class.
        addFieldDescriptor(desc[0]);

        // -- validation code for:
        // -- _scenarioSelect
        fieldValidator = new FieldValidator();
        { // -- local scope
            // No minimum occurrence is set, so the element is optional on its own; which
            // alternative is present is governed by the choice compositor.
            desc[0].setValidator(fieldValidator);
        }

        // -- _valueEdit
        desc[1] = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogValueEditorComplexType.class, "_valueEdit",
                "valueEdit", NodeType.Element);
        desc[1].setHandler(new XmlFieldGetterSetterNewInstance(
                PanelChoiceItem::getValueEdit,
                PanelChoiceItem::setValueEdit,
                TaskRunDialogValueEditorComplexType::new));
        desc[1].setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc[1].setMultivalued(false);
        addFieldDescriptor(desc[1]);

        // -- validation code for:
        // -- _valueEdit
        fieldValidator = new FieldValidator();
        { // -- local scope
            desc[1].setValidator(fieldValidator);
        }

        // -- _timeEdit
        desc[2] = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogTimeEditorComplexType.class, "_timeEdit",
                "timeEdit", NodeType.Element);
        desc[2].setHandler(new XmlFieldGetterSetterNewInstance(
                PanelChoiceItem::getTimeEdit,
                PanelChoiceItem::setTimeEdit,
                TaskRunDialogTimeEditorComplexType::new));
        desc[2].setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc[2].setMultivalued(false);
        addFieldDescriptor(desc[2]);

        // -- validation code for:
        // -- _timeEdit
        fieldValidator = new FieldValidator();
        { // -- local scope
            desc[2].setValidator(fieldValidator);
        }

        // -- _valueNonEditable
        desc[3] = new XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TaskRunDialogValueNonEditableComplexType.class, "_valueNonEditable",
                "valueNonEditable", NodeType.Element);
        desc[3].setHandler(new XmlFieldGetterSetterNewInstance(
                PanelChoiceItem::getValueNonEditable,
                PanelChoiceItem::setValueNonEditable,
                TaskRunDialogValueNonEditableComplexType::new));
        desc[3].setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc[3].setMultivalued(false);
        addFieldDescriptor(desc[3]);

        // -- validation code for:
        // -- _valueNonEditable
        fieldValidator = new FieldValidator();
        { // -- local scope
            desc[3].setValidator(fieldValidator);
        }
    }

    // -----------/
    // - Methods -/
    // -----------/

    @Override
    public AccessMode getAccessMode() {
        return null;
    }

    @Override
    public org.exolab.castor.mapping.ClassDescriptor getExtends() {
        // Returning null means there is no parent descriptor, so only the fields registered here
        // describe the class.
        return null;
    }

    @Override
    public org.exolab.castor.mapping.FieldDescriptor getIdentity() {
        return identity;
    }

    @Override
    public Class getJavaClass() {
        // This must be the class whose getters and setters the handlers above reference, or the
        // handlers would be applied to the wrong object type.
        return PanelChoiceItem.class;
    }

    @Override
    public java.lang.String getNameSpacePrefix() {
        return nsPrefix;
    }

    @Override
    public java.lang.String getNameSpaceURI() {
        return nsURI;
    }

    @Override
    public TypeValidator getValidator() {
        // The descriptor itself serves as the validator, so validating a PanelChoiceItem runs the
        // field validators set in the constructor.
        return this;
    }

    @Override
    public java.lang.String getXMLName() {
        return xmlName;
    }

}
