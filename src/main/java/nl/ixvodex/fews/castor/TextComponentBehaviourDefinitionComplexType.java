package nl.ixvodex.fews.castor;

/**
 * Class TextComponentBehaviourDefinitionComplexType.
 */
public class TextComponentBehaviourDefinitionComplexType extends nl.ixvodex.fews.castor.ComponentBehaviourDefinitionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ReplaceTagsComplexType _replaceTags;


      //----------------/
     //- Constructors -/
    //----------------/

    public TextComponentBehaviourDefinitionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TextComponentBehaviourDefinitionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'replaceTags'.
     * 
     * @return the value of field 'ReplaceTags'.
     */
    public nl.ixvodex.fews.castor.ReplaceTagsComplexType getReplaceTags(
    ) {
        return this._replaceTags;
    }

    /**
     * Sets the value of field 'replaceTags'.
     * 
     * @param replaceTags the value of field 'replaceTags'.
     */
    public void setReplaceTags(
            final nl.ixvodex.fews.castor.ReplaceTagsComplexType replaceTags) {
        this._replaceTags = replaceTags;
    }

}
