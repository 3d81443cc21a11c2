/*
 * A plain bean for one branch of an explorer task's choice, holding an arguments string, a working
 * directory string and a nested choice object. Each is held by reference with a getter and a
 * setter. Nothing is derived, validated or shared; fields start null, and setters store what they
 * are given, null included.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExplorerTaskComplexTypeChoiceSequence.
 * 
 * Bound through ExplorerTaskComplexTypeChoiceSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class ExplorerTaskComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _arguments.
     */
    private java.lang.String _arguments;

    /**
     * Field _workDir.
     */
    private java.lang.String _workDir;

    /**
     * Field _explorerTaskComplexTypeChoiceSequenceChoice.
     */
    private ExplorerTaskComplexTypeChoiceSequenceChoice _explorerTaskComplexTypeChoiceSequenceChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExplorerTaskComplexTypeChoiceSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getArguments() {
        return this._arguments;
    }

    public ExplorerTaskComplexTypeChoiceSequenceChoice getExplorerTaskComplexTypeChoiceSequenceChoice() {
        return this._explorerTaskComplexTypeChoiceSequenceChoice;
    }

    public java.lang.String getWorkDir() {
        return this._workDir;
    }

    public void setArguments(final java.lang.String arguments) {
        this._arguments = arguments;
    }

    /**
     * Stores the passed object itself, so later changes made through that object are visible
     * through the getter.
     */
    public void setExplorerTaskComplexTypeChoiceSequenceChoice(final ExplorerTaskComplexTypeChoiceSequenceChoice explorerTaskComplexTypeChoiceSequenceChoice) {
        this._explorerTaskComplexTypeChoiceSequenceChoice = explorerTaskComplexTypeChoiceSequenceChoice;
    }

    public void setWorkDir(final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
