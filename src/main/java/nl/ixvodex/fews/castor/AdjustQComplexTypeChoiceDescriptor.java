/*
 * Tells Castor how an AdjustQComplexTypeChoice maps to and from XML in the fews namespace. The
 * constructor registers three alternatives under a choice compositor: a coefficient reference
 * group with no wrapper element, a repeatable coefficientSet list and a non-empty
 * moduleParameterFile string. Each alternative gets a handler that reads and writes the object
 * through lambdas, plus a FieldValidator. Unmarshalling, marshalling and validation then use the
 * getters below for the class and namespace data.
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
import org.exolab.castor.xml.XmlListFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.exolab.castor.xml.validators.StringValidator;

/**
 * Castor descriptor for the choice group nested in AdjustQComplexType (the coefficient sets of adjustQ). Its fields are alternatives to one
 * another, not a sequence.
 */
public class AdjustQComplexTypeChoiceDescriptor extends XMLClassDescriptorImpl {

    private String nsPrefix;
    private String nsURI = "http://www.ixvodex.nl/fews";
    private String xmlName;
    private XMLFieldDescriptor identity;

    public AdjustQComplexTypeChoiceDescriptor() {
        super();
        // Under a choice compositor, the required flags and minOccurs of 1 below apply to
        // whichever alternative the element holds, not to all three at once.
        this.setCompositorAsChoice();

        // The group is marked as a container below, so its element name is never read or written.
        // Its child elements sit directly inside the parent and are mapped through
        // CoefficientReferenceGroupDescriptor.
        XMLFieldDescriptorImpl coefficientReferenceGroupFDGroup = new XMLFieldDescriptorImpl(
                CoefficientReferenceGroup.class, "_coefficientReferenceGroup", "-error-if-this-is-used-",
                NodeType.Element);
        // The CoefficientReferenceGroup::new factory lets unmarshalling create an empty group
        // before its children are set on it.
        coefficientReferenceGroupFDGroup
                .setHandler(new XmlFieldGetterSetterNewInstance(
                        (AdjustQComplexTypeChoice c) -> c
                                .getCoefficientReferenceGroup(),
                        (AdjustQComplexTypeChoice c, CoefficientReferenceGroup val) -> c
                                .setCoefficientReferenceGroup(val),
                        CoefficientReferenceGroup::new));
        coefficientReferenceGroupFDGroup.setContainer(true);
        coefficientReferenceGroupFDGroup
                .setClassDescriptor(new CoefficientReferenceGroupDescriptor());
        coefficientReferenceGroupFDGroup.setRequired(true);
        coefficientReferenceGroupFDGroup.setMultivalued(false);
        addFieldDescriptor(coefficientReferenceGroupFDGroup);

        // -- validation code for: _coefficientReferenceGroup
        FieldValidator coefficientReferenceGroupFV = new FieldValidator();
        coefficientReferenceGroupFV.setMinOccurs(1);
        coefficientReferenceGroupFDGroup.setValidator(coefficientReferenceGroupFV);

        XMLFieldDescriptorImpl coefficientSetListFDGroup = new XMLFieldDescriptorImpl(
                AdjustQCoefficientSetComplexType.class, "_coefficientSetList", "coefficientSet",
                NodeType.Element);
        // The getter returns the whole list for marshalling. The adder appends one item per
        // coefficientSet element read, so the document order is kept.
        coefficientSetListFDGroup.setHandler(new XmlListFieldHandler<AdjustQComplexTypeChoice,AdjustQCoefficientSetComplexType>(
                (AdjustQComplexTypeChoice c) -> c.getCoefficientSet(),
                (AdjustQComplexTypeChoice c, AdjustQCoefficientSetComplexType v) -> c
                        .addCoefficientSet(v),
                AdjustQCoefficientSetComplexType::new));
        coefficientSetListFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        coefficientSetListFDGroup.setRequired(true);
        coefficientSetListFDGroup.setMultivalued(true);
        addFieldDescriptor(coefficientSetListFDGroup);

        // -- validation code for: _coefficientSetList
        FieldValidator coefficientSetListFV = new FieldValidator();
        // When this alternative is chosen, at least one coefficientSet element must be present.
        coefficientSetListFV.setMinOccurs(1);
        coefficientSetListFDGroup.setValidator(coefficientSetListFV);

        XMLFieldDescriptorImpl moduleParameterFileFDGroup = new XMLFieldDescriptorImpl(
                String.class, "_moduleParameterFile", "moduleParameterFile",  NodeType.Element);
        // Strings are replaced as a whole through the setter rather than changed in place.
        moduleParameterFileFDGroup.setImmutable(true);
        moduleParameterFileFDGroup.setHandler(
                new XmlFieldGetterSetter(
                        (AdjustQComplexTypeChoice c) -> c
                                .getModuleParameterFile(),
                        (AdjustQComplexTypeChoice c, String val) -> c
                                .setModuleParameterFile(val)));
        moduleParameterFileFDGroup.setNameSpaceURI("http://www.ixvodex.nl/fews");
        moduleParameterFileFDGroup.setRequired(true);
        moduleParameterFileFDGroup.setMultivalued(false);
        addFieldDescriptor(moduleParameterFileFDGroup);

        // -- validation code for: _moduleParameterFile
        FieldValidator moduleParameterFileFV = new FieldValidator();
        moduleParameterFileFV.setMinOccurs(1);
        { // -- local scope
            StringValidator typeValidator = new StringValidator();
            // A minimum length of 1 rejects an empty moduleParameterFile. With whitespace kept, a
            // value of one space has length 1 and passes.
            typeValidator.setMinLength(1);
            typeValidator.setWhiteSpace("preserve");
            moduleParameterFileFV.setValidator(typeValidator);
        }
        moduleParameterFileFDGroup.setValidator(moduleParameterFileFV);
    }

    @Override
    public AccessMode getAccessMode() {
        // Null means no access mode is declared for this class.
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
        // Castor uses this class to create instances when unmarshalling and to find this
        // descriptor for an object when marshalling.
        return AdjustQComplexTypeChoice.class;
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
        // Returning the descriptor itself means its own validation runs, checking the compositor
        // rule and each field validator set above.
        return this;
    }

    @Override
    public String getXMLName() {
        // xmlName is never assigned, so this returns null, matching a choice group that has no
        // element of its own.
        return xmlName;
    }
}
