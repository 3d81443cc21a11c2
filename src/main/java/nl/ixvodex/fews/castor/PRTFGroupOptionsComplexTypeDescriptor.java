/*
 * Maps a PRTFGroupOptionsComplexType object to the PRTFGroupOptionsComplexType element in the fews
 * namespace, for use by the Castor XML framework. The only content is a repeatable groupParameter
 * element. Each occurrence becomes a PRTFParameterComplexType that is appended to the options
 * object, and that parameter's own descriptor governs its contents.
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

public class PRTFGroupOptionsComplexTypeDescriptor extends XMLClassDescriptorImpl {
    /**
     * Never assigned here, so the prefix stays null.
     */
    private String nsPrefix;
    private String nsURI;
    private String xmlName;
    private XMLFieldDescriptor identity;

    public PRTFGroupOptionsComplexTypeDescriptor() {
        this.nsURI = "http://www.ixvodex.nl/fews";
        this.xmlName = "PRTFGroupOptionsComplexType";
        // The sequence compositor has a single member here, so it imposes no ordering among
        // siblings.
        this.setCompositorAsSequence();
        java.lang.Object _forExample = null;
        java.lang.Object _toBeUsedForResolving = null;
        java.lang.Object _toBeUsedForUnmarshalling = null;
        XMLFieldDescriptorImpl desc = new XMLFieldDescriptorImpl(PRTFParameterComplexType.class, "_groupParameterList", "groupParameter", NodeType.Element);
        // Unmarshalling builds one new PRTFParameterComplexType per groupParameter element and
        // passes it to addGroupParameter. Marshalling walks the collection that getGroupParameter
        // returns.
        desc.setHandler(new XmlListFieldHandler<PRTFGroupOptionsComplexType, PRTFParameterComplexType>(PRTFGroupOptionsComplexType::getGroupParameter, PRTFGroupOptionsComplexType::addGroupParameter, PRTFParameterComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(true);
        this.addFieldDescriptor(desc);
        FieldValidator fv = new FieldValidator();
        // With minOccurs 0 and no required flag, an options element with no parameters is valid.
        fv.setMinOccurs(0);
        desc.setValidator(fv);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    /**
     * identity is never assigned, so this returns null.
     */
    public FieldDescriptor getIdentity() {
        return this.identity;
    }

    public Class getJavaClass() {
        return PRTFGroupOptionsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return this.nsPrefix;
    }

    public String getNameSpaceURI() {
        return this.nsURI;
    }

    public TypeValidator getValidator() {
        return this;
    }

    public String getXMLName() {
        return this.xmlName;
    }
}
