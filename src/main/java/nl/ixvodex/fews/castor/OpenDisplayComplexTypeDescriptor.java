/*
 * Describes to Castor how an OpenDisplayComplexType is read from and written to XML in the fews
 * namespace. The constructor registers five element fields as a choice group: spatialDisplay,
 * thresholdEventsDisplay, timeSeriesDisplay, timeSeriesEditor and taskRunDialog. Each field pairs
 * a getter and setter on OpenDisplayComplexType with a constructor reference for the child type,
 * so the unmarshaller can create the nested object and store it. The getters report the class,
 * namespace and element name that the marshaller and validator look up.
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

public class OpenDisplayComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    /**
     * getNameSpaceURI reports this value, and each field descriptor below repeats the same
     * literal, so a namespace change must be made in all six places.
     */
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "OpenDisplayComplexType";
    private XMLFieldDescriptor identity;

    public OpenDisplayComplexTypeDescriptor() {
        // Under XML Schema a choice admits one of the listed alternatives, so the five fields
        // below are options rather than a sequence that must all appear.
        setCompositorAsChoice();
        Object unused = null;
        Object unused_0 = null;
        Object unused_1 = null;
        // The arguments are the Java type of the child, the field name in OpenDisplayComplexType,
        // and the element name matched in the XML.
        XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(OpenSpatialDisplayComplexType.class, "_spatialDisplay", "spatialDisplay", NodeType.Element);
        // The constructor reference supplies a fresh child instance when an element is
        // unmarshalled; the getter and setter then read or store it on the parent.
        XmlFieldGetterSetterNewInstance handler = new XmlFieldGetterSetterNewInstance(OpenDisplayComplexType::getSpatialDisplay, OpenDisplayComplexType::setSpatialDisplay, OpenSpatialDisplayComplexType::new);
        fieldDescriptor.setHandler(handler);
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Every alternative is flagged required and given minOccurs 1; the validator applies these
        // flags within the choice group.
        fieldDescriptor.setRequired(true);
        fieldDescriptor.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor);

        FieldValidator fieldDescriptorValidator = new FieldValidator();
        fieldDescriptorValidator.setMinOccurs(1);
        fieldDescriptor.setValidator(fieldDescriptorValidator);

        // The remaining four alternatives repeat the same steps, differing only in child type,
        // field name, element name and accessor pair.
        XMLFieldDescriptorImpl fieldDescriptor_0 = new XMLFieldDescriptorImpl(OpenThresholdEventsDisplayComplexType.class, "_thresholdEventsDisplay", "thresholdEventsDisplay", NodeType.Element);
        XmlFieldGetterSetterNewInstance handler_0 = new XmlFieldGetterSetterNewInstance(OpenDisplayComplexType::getThresholdEventsDisplay, OpenDisplayComplexType::setThresholdEventsDisplay, OpenThresholdEventsDisplayComplexType::new);
        fieldDescriptor_0.setHandler(handler_0);
        fieldDescriptor_0.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor_0.setRequired(true);
        fieldDescriptor_0.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor_0);

        FieldValidator fieldDescriptorValidator_0 = new FieldValidator();
        fieldDescriptorValidator_0.setMinOccurs(1);
        fieldDescriptor_0.setValidator(fieldDescriptorValidator_0);

        XMLFieldDescriptorImpl fieldDescriptor_1 = new XMLFieldDescriptorImpl(OpenTimeSeriesDisplayComplexType.class, "_timeSeriesDisplay", "timeSeriesDisplay", NodeType.Element);
        XmlFieldGetterSetterNewInstance handler_1 = new XmlFieldGetterSetterNewInstance(OpenDisplayComplexType::getTimeSeriesDisplay, OpenDisplayComplexType::setTimeSeriesDisplay, OpenTimeSeriesDisplayComplexType::new);
        fieldDescriptor_1.setHandler(handler_1);
        fieldDescriptor_1.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor_1.setRequired(true);
        fieldDescriptor_1.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor_1);

        FieldValidator fieldDescriptorValidator_1 = new FieldValidator();
        fieldDescriptorValidator_1.setMinOccurs(1);
        fieldDescriptor_1.setValidator(fieldDescriptorValidator_1);

        XMLFieldDescriptorImpl fieldDescriptor_2 = new XMLFieldDescriptorImpl(OpenTimeSeriesEditorComplexType.class, "_timeSeriesEditor", "timeSeriesEditor", NodeType.Element);
        XmlFieldGetterSetterNewInstance handler_2 = new XmlFieldGetterSetterNewInstance(OpenDisplayComplexType::getTimeSeriesEditor, OpenDisplayComplexType::setTimeSeriesEditor, OpenTimeSeriesEditorComplexType::new);
        fieldDescriptor_2.setHandler(handler_2);
        fieldDescriptor_2.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor_2.setRequired(true);
        fieldDescriptor_2.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor_2);

        FieldValidator fieldDescriptorValidator_2 = new FieldValidator();
        fieldDescriptorValidator_2.setMinOccurs(1);
        fieldDescriptor_2.setValidator(fieldDescriptorValidator_2);

        XMLFieldDescriptorImpl fieldDescriptor_3 = new XMLFieldDescriptorImpl(OpenTaskRunDialogComplexType.class, "_taskRunDialog", "taskRunDialog", NodeType.Element);
        XmlFieldGetterSetterNewInstance handler_3 = new XmlFieldGetterSetterNewInstance(OpenDisplayComplexType::getTaskRunDialog, OpenDisplayComplexType::setTaskRunDialog, OpenTaskRunDialogComplexType::new);
        fieldDescriptor_3.setHandler(handler_3);
        fieldDescriptor_3.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor_3.setRequired(true);
        fieldDescriptor_3.setMultivalued(false);
        addFieldDescriptor(fieldDescriptor_3);

        FieldValidator fieldDescriptorValidator_3 = new FieldValidator();
        fieldDescriptorValidator_3.setMinOccurs(1);
        fieldDescriptor_3.setValidator(fieldDescriptorValidator_3);

    }

    /**
     * Returns null, so no access mode is declared for this type.
     */
    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned in this class, so this returns null and the type has no identity
     * field.
     */
    public FieldDescriptor getIdentity() {
        return identity;
    }

    /**
     * Binds the descriptor to the class whose accessors the handlers call; the two must stay in
     * agreement.
     */
    public Class getJavaClass() {
        return OpenDisplayComplexType.class;
    }

    /**
     * nsPrefix is never set, so this returns null.
     */
    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    /**
     * Returning this compiles only because the descriptor class is itself a TypeValidator, so
     * validation runs through the descriptor and its field validators.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }
}
