/*
 * Holds one run request as four separate nested parts: general settings, the module activity to
 * run, diagnostic details and connection details. No order of calls is required, and no part is
 * checked against another. A getter hands back the stored object itself, so edits made through it
 * also change this object.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModuleExecutionControllerRunComplexType.
 * 
 * Bound through ModuleExecutionControllerRunComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ModuleExecutionControllerRunComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _mecGeneral.
     */
    private MecGeneralComplexType _mecGeneral;

    /**
     * Field _module.
     */
    private ExecuteActivityComplexType _module;

    /**
     * Field _diagnosticDetails.
     */
    private DiagnosticDetailsComplexType _diagnosticDetails;

    /**
     * Field _jmsConnectionDetails.
     */
    private MecJmsConnectionDetailsComplexType _jmsConnectionDetails;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleExecutionControllerRunComplexType() {
        // All four parts start as null, so reading a part that was never set gives null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public DiagnosticDetailsComplexType getDiagnosticDetails() {
        return this._diagnosticDetails;
    }

    public MecJmsConnectionDetailsComplexType getJmsConnectionDetails() {
        return this._jmsConnectionDetails;
    }

    public MecGeneralComplexType getMecGeneral() {
        return this._mecGeneral;
    }

    public ExecuteActivityComplexType getModule() {
        return this._module;
    }

    /**
     * Each setter stores the reference as given, null included, so passing null clears that part.
     */
    public void setDiagnosticDetails(final DiagnosticDetailsComplexType diagnosticDetails) {
        this._diagnosticDetails = diagnosticDetails;
    }

    public void setJmsConnectionDetails(final MecJmsConnectionDetailsComplexType jmsConnectionDetails) {
        this._jmsConnectionDetails = jmsConnectionDetails;
    }

    public void setMecGeneral(final MecGeneralComplexType mecGeneral) {
        this._mecGeneral = mecGeneral;
    }

    public void setModule(final ExecuteActivityComplexType module) {
        this._module = module;
    }

}
