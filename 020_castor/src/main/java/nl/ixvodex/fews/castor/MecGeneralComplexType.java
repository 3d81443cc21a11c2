package nl.ixvodex.fews.castor;

/**
 * Class MecGeneralComplexType.
 */
public class MecGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _rootDir;

    private java.lang.String _workDir;


      //----------------/
     //- Constructors -/
    //----------------/

    public MecGeneralComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MecGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'rootDir'.
     * 
     * @return the value of field 'RootDir'.
     */
    public java.lang.String getRootDir(
    ) {
        return this._rootDir;
    }

    /**
     * Returns the value of field 'workDir'.
     * 
     * @return the value of field 'WorkDir'.
     */
    public java.lang.String getWorkDir(
    ) {
        return this._workDir;
    }

    /**
     * Sets the value of field 'rootDir'.
     * 
     * @param rootDir the value of field 'rootDir'.
     */
    public void setRootDir(
            final java.lang.String rootDir) {
        this._rootDir = rootDir;
    }

    /**
     * Sets the value of field 'workDir'.
     * 
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(
            final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
