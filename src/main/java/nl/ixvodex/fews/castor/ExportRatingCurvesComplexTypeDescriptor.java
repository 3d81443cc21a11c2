/*
 * Tells Castor how to map ExportRatingCurvesComplexType to and from XML under the name
 * exportRatingCurvesComplexType. The constructor registers two single-valued child elements in one
 * namespace, general first and then activities. Each is registered with a handler built from the
 * bound class's getter and setter plus a constructor reference for the child type. Each also gets
 * the child type's own descriptor and a field validator. getJavaClass links the descriptor back to
 * the bound class.
 */
package nl.ixvodex.fews.castor;

public class ExportRatingCurvesComplexTypeDescriptor extends org.exolab.castor.xml.util.XMLClassDescriptorImpl {

    public ExportRatingCurvesComplexTypeDescriptor() {
        super();
        setXMLName("exportRatingCurvesComplexType");
        // One local is reused for each field, so each descriptor must be fully configured and
        // added before the variable is reassigned.
        org.exolab.castor.xml.util.XMLFieldDescriptorImpl desc;

        //-- _general
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.GeneralExportRatingCurvesComplexType.class, "_general", "general", org.exolab.castor.xml.NodeType.Element);
        // The third argument, a constructor reference, is what lets the handler supply a new
        // GeneralExportRatingCurvesComplexType when none exists yet.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportRatingCurvesComplexType::getGeneral, ExportRatingCurvesComplexType::setGeneral, nl.ixvodex.fews.castor.GeneralExportRatingCurvesComplexType::new));
        // Supplying the child's descriptor here makes the nested element's contents map through
        // GeneralExportRatingCurvesComplexTypeDescriptor.
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.GeneralExportRatingCurvesComplexTypeDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);

        //-- _activities
        desc = new org.exolab.castor.xml.util.XMLFieldDescriptorImpl(nl.ixvodex.fews.castor.RatingCurvesActivitiesComplexTypes.class, "_activities", "activities", org.exolab.castor.xml.NodeType.Element);
        // Built the same way as general, with a RatingCurvesActivitiesComplexTypes constructor for
        // the activities element.
        desc.setHandler(new org.exolab.castor.xml.XmlFieldGetterSetterNewInstance(ExportRatingCurvesComplexType::getActivities, ExportRatingCurvesComplexType::setActivities, nl.ixvodex.fews.castor.RatingCurvesActivitiesComplexTypes::new));
        desc.setClassDescriptor(new nl.ixvodex.fews.castor.RatingCurvesActivitiesComplexTypesDescriptor());
        desc.setNameSpaceURI("http://www.ixvodex.nl/fews");
        desc.setMultivalued(false);
        desc.setValidator(new org.exolab.castor.xml.FieldValidator());
        addFieldDescriptor(desc);
    }

    @Override
    public org.exolab.castor.mapping.AccessMode getAccessMode() {
        // No access mode is specified for this class.
        return null;
    }

    @Override
    public java.lang.Class getJavaClass() {
        // Must name the class whose getters and setters the handlers above reference.
        return nl.ixvodex.fews.castor.ExportRatingCurvesComplexType.class;
    }
}
