/*
 * Serializable bean with no fields and only a no-argument constructor, so an instance holds no
 * data; its descriptor likewise registers no fields.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterIdListComplexType.
 */
public class FilterIdListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterIdListComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterIdListComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
