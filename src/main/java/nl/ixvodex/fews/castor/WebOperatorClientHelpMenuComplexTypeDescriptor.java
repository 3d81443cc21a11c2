/*
 * Castor descriptor for the help menu type. The constructor declares two repeating child elements,
 * url and then path, in one namespace and in sequence order. Each element is backed by a list
 * handler built from the bean's array getter, its single-item adder and the element type's
 * constructor. Both elements get minOccurs 0, so a help menu with neither child is accepted. The
 * other methods report the Java class, XML name and namespace, with no prefix, superclass, access
 * mode or identity.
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

public class WebOperatorClientHelpMenuComplexTypeDescriptor extends XMLClassDescriptorImpl {
    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName = "WebOperatorClientHelpMenuComplexType";
    private XMLFieldDescriptor identity;

    public WebOperatorClientHelpMenuComplexTypeDescriptor() {
        super();
        this.setCompositorAsSequence();
        Object o1 = null;
        Object o2 = null;
        Object o3 = null;
        // The url element maps to _urlList. The handler reads all items through getUrl(), uses the
        // url type's constructor to create each unmarshalled item, and appends it with addUrl.
        XMLFieldDescriptorImpl fieldDescriptor = new XMLFieldDescriptorImpl(WebOperatorClientHelpMenuUrlComplexType.class, "_urlList", "url", NodeType.Element);
        fieldDescriptor.setHandler(new XmlListFieldHandler<WebOperatorClientHelpMenuComplexType, WebOperatorClientHelpMenuUrlComplexType>(WebOperatorClientHelpMenuComplexType::getUrl, WebOperatorClientHelpMenuComplexType::addUrl, WebOperatorClientHelpMenuUrlComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Multivalued, so repeated url elements each become one list entry instead of overwriting
        // a single value.
        fieldDescriptor.setMultivalued(true);
        this.addFieldDescriptor(fieldDescriptor);
        FieldValidator fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        fieldDescriptor.setValidator(fieldValidator);
        // The same local variables are reused for the path element; because the compositor is a
        // sequence and url was added first, url elements come before path elements.
        fieldDescriptor = new XMLFieldDescriptorImpl(WebOperatorClientHelpMenuPathComplexType.class, "_pathList", "path", NodeType.Element);
        fieldDescriptor.setHandler(new XmlListFieldHandler<WebOperatorClientHelpMenuComplexType, WebOperatorClientHelpMenuPathComplexType>(WebOperatorClientHelpMenuComplexType::getPath, WebOperatorClientHelpMenuComplexType::addPath, WebOperatorClientHelpMenuPathComplexType::new));
        fieldDescriptor.setNameSpaceURI("http://www.ixvodex.nl/fews");
        fieldDescriptor.setMultivalued(true);
        this.addFieldDescriptor(fieldDescriptor);
        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(0);
        fieldDescriptor.setValidator(fieldValidator);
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
        return WebOperatorClientHelpMenuComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    /**
     * Returns itself, so validating a help menu runs the inherited field checks, including the
     * minOccurs limits set in the constructor.
     */
    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
