/*
 * Subclass of WorkflowNodeComplexType that adds no fields or methods, so its instances hold only
 * what the superclass declares.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GroupNodeComplexType.
 */
public class GroupNodeComplexType extends nl.ixvodex.fews.castor.WorkflowNodeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public GroupNodeComplexType() {
        // All setup is left to the WorkflowNodeComplexType no-argument constructor.
        super();
    } //-- nl.ixvodex.fews.castor.GroupNodeComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
