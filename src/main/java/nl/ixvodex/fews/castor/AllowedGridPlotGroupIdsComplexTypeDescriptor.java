/*
 * Describes AllowedGridPlotGroupIdsComplexType to Castor as one required, repeated gridPlotGroupId
 * element in the namespace below, bound to the type's string list. The constructor creates that
 * field descriptor with a list handler over the array getter and single-string adder. It also adds
 * a validator requiring at least one id of 1 to 64 characters. Since getValidator returns the
 * descriptor, these rules drive the type's validate method.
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
import org.exolab.castor.xml.validators.StringValidator;

public class AllowedGridPlotGroupIdsComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private final String nsPrefix;

    private final String nsURI = "http://www.ixvodex.nl/fews";

    private final String xmlName = "AllowedGridPlotGroupIdsComplexType";

    private XMLFieldDescriptor identity;

    public AllowedGridPlotGroupIdsComplexTypeDescriptor() {
        super();
        setCompositorAsSequence();

        // -- these variables are reused for each field
        XMLFieldDescriptorImpl desc;
        FieldValidator fieldValidator;


        // No prefix is fixed; the namespace URI alone identifies the elements.
        nsPrefix = null;

        desc = new XMLFieldDescriptorImpl(String.class, "_gridPlotGroupIdList", "gridPlotGroupId", NodeType.Element);
        // Immutable String values are passed whole, so the handler needs no constructor reference
        // for new children.
        desc.setImmutable(true);
        XmlListFieldHandler xmlListFieldHandler = new XmlListFieldHandler<AllowedGridPlotGroupIdsComplexType, java.lang.String>(AllowedGridPlotGroupIdsComplexType::getGridPlotGroupId,
                                                                          AllowedGridPlotGroupIdsComplexType::addGridPlotGroupId);
        desc.setHandler(xmlListFieldHandler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        // Required, paired with minOccurs 1: a document lacking gridPlotGroupId elements is
        // invalid.
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        fieldValidator = new FieldValidator();
        fieldValidator.setMinOccurs(1);
        {
            //-- local scope
            StringValidator typeValidator = new StringValidator();
            typeValidator.setMinLength(1);
            typeValidator.setMaxLength(64);
            // preserve keeps spaces as written, so they count toward the 1-to-64 length; a single
            // space meets the minimum.
            typeValidator.setWhiteSpace("preserve");
            fieldValidator.setValidator(typeValidator);
        }
        // Set after registration; desc still points at the added field object.
        desc.setValidator(fieldValidator);
    }

    public AccessMode getAccessMode() {
        return null;
    }

    public ClassDescriptor getExtends() {
        return null;
    }

    public FieldDescriptor getIdentity() {
        // identity stays null because nothing in this class assigns it, so the type has no
        // identity field.
        return identity;
    }

    public Class getJavaClass() {
        return nl.ixvodex.fews.castor.AllowedGridPlotGroupIdsComplexType.class;
    }

    public String getNameSpacePrefix() {
        return nsPrefix;
    }

    public String getNameSpaceURI() {
        return nsURI;
    }

    public TypeValidator getValidator() {
        // Returning this makes the descriptor the type validator, using the field validator built
        // in the constructor.
        return this;
    }

    public String getXMLName() {
        return xmlName;
    }

}
