/*
 * Castor XML class descriptor for ReviewTransformationChoiceComplexType: it declares the type's
 * content as a choice between two single-valued child elements, stageRev and tideBalanceReview,
 * both in the same namespace URI. Each field descriptor gets a handler built from the bean's
 * getter and setter plus the field type's constructor, and a default FieldValidator, and is then
 * registered with addFieldDescriptor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReviewTransformationChoiceComplexTypeDescriptor: the XML form of ReviewTransformationChoiceComplexType.
 */
public class ReviewTransformationChoiceComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ReviewTransformationChoiceComplexTypeDescriptor() {
        super();
        setNameSpaceURI("http://www.ixvodex.nl/fews");
        setXMLName("ReviewTransformationChoiceComplexType");
        // Marks the content model as a choice, so the two element fields added below are
        // alternatives rather than a sequence.
        setCompositorAsChoice();
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _stageRev
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.AdjustStageRevComplexType.class, "_stageRev", "stageRev", org.exolab.castor.xml.NodeType.Element);
        // Besides the getter and setter, the handler is given the AdjustStageRevComplexType
        // constructor as a source of new field values.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReviewTransformationChoiceComplexType::getStageRev, ReviewTransformationChoiceComplexType::setStageRev, nl.ixvodex.fews.castor.AdjustStageRevComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _tideBalanceReview
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.TidalBalanceReviewComplexType.class, "_tideBalanceReview", "tideBalanceReview", org.exolab.castor.xml.NodeType.Element);
        // Same wiring as stageRev, with TidalBalanceReviewComplexType as the field type and the
        // source of new values.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ReviewTransformationChoiceComplexType::getTideBalanceReview, ReviewTransformationChoiceComplexType::setTideBalanceReview, nl.ixvodex.fews.castor.TidalBalanceReviewComplexType::new));
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        return nl.ixvodex.fews.castor.ReviewTransformationChoiceComplexType.class;
    }
}
