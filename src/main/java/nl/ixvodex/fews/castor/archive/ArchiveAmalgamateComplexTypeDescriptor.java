/*
 * Describes to Castor how ArchiveAmalgamateComplexType maps to XML: an optional allowMerge boolean
 * element followed by one or more area elements, each an AmalgamateAreaComplexType. The boolean
 * goes through a handler built from the bean's get, has, set and delete methods. The list goes
 * through a handler built from the array getter, the single add method and a constructor reference
 * for new areas. getValidator returns the descriptor itself, so validating the bean checks the
 * rules set here.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.mapping.AccessMode;
import org.exolab.castor.mapping.ClassDescriptor;
import org.exolab.castor.mapping.FieldDescriptor;
import org.exolab.castor.xml.FieldValidator;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.TypeValidator;
import org.exolab.castor.xml.XMLFieldDescriptor;
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.XmlOptionalPrimitiveFieldGetterSetter;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.BooleanValidator;

public class ArchiveAmalgamateComplexTypeDescriptor extends XMLClassDescriptorImpl {

    private String nsURI = "http://www.ixvodex.nl/fews/archive";
    private String xmlName = "ArchiveAmalgamateComplexType";
    private XMLFieldDescriptor identity;
    private String nsPrefix;

    public ArchiveAmalgamateComplexTypeDescriptor() {
        super();
        this.setCompositorAsSequence();
        org.exolab.castor.xml.XMLFieldHandler handler = null;
        FieldValidator fieldValidator = null;
        XMLFieldDescriptorImpl desc = null;

        // Neither setRequired nor setMinOccurs is called for allowMerge, so the element may be
        // absent.
        desc = new XMLFieldDescriptorImpl(Boolean.TYPE,
                "_allowMerge",
                "allowMerge",
                NodeType.Element);
        // The has- and delete-methods let the handler tell an absent allowMerge from an explicit
        // false, since the bean's field reads false in both cases.
        handler = (new XmlOptionalPrimitiveFieldGetterSetter(ArchiveAmalgamateComplexType::getAllowMerge,
                ArchiveAmalgamateComplexType::hasAllowMerge, ArchiveAmalgamateComplexType::setAllowMerge,
                ArchiveAmalgamateComplexType::deleteAllowMerge));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setMultivalued(false);
        addFieldDescriptor(desc);
        //-- validation code for: _allowMerge
        fieldValidator = new FieldValidator();
        { //-- local scope
            BooleanValidator typeValidator = new BooleanValidator();
            fieldValidator.setValidator(typeValidator);
        }
        desc.setValidator(fieldValidator);

        desc = new XMLFieldDescriptorImpl(AmalgamateAreaComplexType.class, "_areaList",
                "area", NodeType.Element);
        // The constructor reference gives the handler a way to create new
        // AmalgamateAreaComplexType instances for the list.
        handler = (new XmlListFieldHandler<ArchiveAmalgamateComplexType, AmalgamateAreaComplexType>(ArchiveAmalgamateComplexType::getArea,
                ArchiveAmalgamateComplexType::addArea, AmalgamateAreaComplexType::new));
        desc.setHandler(handler);
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews/archive");
        desc.setRequired(true);
        desc.setMultivalued(true);
        addFieldDescriptor(desc);

        //-- validation code for: _areaList
        fieldValidator = new FieldValidator();
        // At least one area is required. This field validator sets only the count; the rules for
        // each area's id and period are declared in AmalgamateAreaComplexTypeDescriptor.
        fieldValidator.setMinOccurs(1);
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
        return ArchiveAmalgamateComplexType.class;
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
        return this;
    }

    @Override
    public String getXMLName() {
        return xmlName;
    }
}
