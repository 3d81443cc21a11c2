/*
 * Describes AlertsType to Castor's XML binding: its element name, its namespace and three repeated
 * child elements, each tied to the list it fills. The constructor registers one field descriptor
 * per list, in sequence order: emailalert, then alarmModuleAlert, then azureServiceBusAlert. Each
 * uses a list handler that reads through the type's array getter, writes through its single-item
 * adder and creates children with the given constructor. The getters below report fixed metadata.
 * getValidator hands back the descriptor itself, so its field validators are what
 * AlertsType.validate applies.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;

public class AlertsTypeDescriptor extends XMLClassDescriptorImpl {

    private final String nsPrefix;

    private final String nsURI = "http://www.ixvodex.nl/fews";

    private final String xmlName = "alertsType";

    private XMLFieldDescriptor identity;

    public AlertsTypeDescriptor() {
        super();
        // With a sequence compositor, child elements are expected in the order their field
        // descriptors are added below. Reordering the addFieldDescriptor calls changes the
        // expected XML order.
        setCompositorAsSequence();

        // -- these variables are reused for each field
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;


        // No namespace prefix is fixed; the namespace URI alone identifies the elements.
        nsPrefix = null;

        desc = new XMLFieldDescriptorImpl(EmailalertType.class, "_emailalertList", "emailalert", NodeType.Element);
        // The handler marshals from getEmailalert() (a fresh array copy) and unmarshals by calling
        // addEmailalert once per element. EmailalertType::new creates each child before Castor
        // fills it.
        XmlListFieldHandler xmlListFieldHandler = new XmlListFieldHandler<AlertsType, EmailalertType>(AlertsType::getEmailalert,
                                                                          AlertsType::addEmailalert,
                                                                          EmailalertType::new);
        desc.setHandler(xmlListFieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued lets any number of emailalert elements map onto the one list.
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        // minOccurs 0: a document with no emailalert elements is valid and leaves the list empty.
        fieldValidator.setMinOccurs(0);
        // The validator is attached after addFieldDescriptor, which works because desc still
        // refers to the registered object. It has to happen before desc is reassigned to the next
        // field.
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(AlarmModuleAlertComplexType.class, "_alarmModuleAlertList", "alarmModuleAlert", NodeType.Element);
        XmlListFieldHandler xmlListFieldHandler1 = new XmlListFieldHandler<AlertsType, AlarmModuleAlertComplexType>(AlertsType::getAlarmModuleAlert,
                                                                           AlertsType::addAlarmModuleAlert,
                                                                           AlarmModuleAlertComplexType::new);
        desc.setHandler(xmlListFieldHandler1);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        desc.setValidator(fieldValidator);
        desc = new XMLFieldDescriptorImpl(AzureServiceBusAlertComplexType.class, "_azureServiceBusAlertList", "azureServiceBusAlert", NodeType.Element);

        XmlListFieldHandler xmlListFieldHandler2 = new XmlListFieldHandler<AlertsType, AzureServiceBusAlertComplexType>(AlertsType::getAzureServiceBusAlert,
                                                                           AlertsType::addAzureServiceBusAlert,
                                                                           AzureServiceBusAlertComplexType::new);
        desc.setHandler(xmlListFieldHandler2);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        // Attaches the validator to the Azure field, the last one registered. The three fields
        // therefore share the rule that each list may be empty.
        desc.setValidator(fieldValidator);

    }

    public AccessMode getAccessMode() {
        return null;
    }

    /**
     * Returns null, so no parent descriptor is described for AlertsType.
     */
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

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.AlertsType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // The descriptor doubles as the type validator and applies the field validators registered
        // in the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
