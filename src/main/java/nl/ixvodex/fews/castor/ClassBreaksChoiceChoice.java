/*
 * Holds a class-breaks id string and an inline ClassBreaksComplexType, each a nullable reference
 * with a plain getter and setter; no other state is kept and no call order is required.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksChoiceChoice.
 * 
 * Bound through ClassBreaksChoiceChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class ClassBreaksChoiceChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _classBreaksId.
     */
    private java.lang.String _classBreaksId;

    /**
     * Field _classBreaks.
     */
    private ClassBreaksComplexType _classBreaks;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksChoiceChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public ClassBreaksComplexType getClassBreaks() {
        // Null until setClassBreaks is called.
        return this._classBreaks;
    }

    public java.lang.String getClassBreaksId() {
        return this._classBreaksId;
    }

    public void setClassBreaks(final ClassBreaksComplexType classBreaks) {
        // Stores the reference as given, null included; the id field is left untouched, so both
        // fields can be set at once.
        this._classBreaks = classBreaks;
    }

    public void setClassBreaksId(final java.lang.String classBreaksId) {
        this._classBreaksId = classBreaksId;
    }

}
