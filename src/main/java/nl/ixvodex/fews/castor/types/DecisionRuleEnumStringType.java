package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Closed set of decision rules with codes 0 to 3. Keys start with a capital: "OpeningOnHeadloss"
 * matches, while "openingOnHeadloss" is rejected by valueOf.
 */
public class DecisionRuleEnumStringType implements Serializable {

    /** The optimizationUsingInflow type */
    public static final int OPTIMIZATIONUSINGINFLOW_TYPE = 0;

    /** The instance of the optimizationUsingInflow type */
    public static final DecisionRuleEnumStringType OPTIMIZATIONUSINGINFLOW = new DecisionRuleEnumStringType(OPTIMIZATIONUSINGINFLOW_TYPE, "OptimizationUsingInflow");

    /** The openingOnHeadloss type */
    public static final int OPENINGONHEADLOSS_TYPE = 1;

    /** The instance of the openingOnHeadloss type */
    public static final DecisionRuleEnumStringType OPENINGONHEADLOSS = new DecisionRuleEnumStringType(OPENINGONHEADLOSS_TYPE, "OpeningOnHeadloss");

    /** The closureOnActionLevel type */
    public static final int CLOSUREONACTIONLEVEL_TYPE = 2;

    /** The instance of the closureOnActionLevel type */
    public static final DecisionRuleEnumStringType CLOSUREONACTIONLEVEL = new DecisionRuleEnumStringType(CLOSUREONACTIONLEVEL_TYPE, "ClosureOnActionLevel");

    /** The usePreviousDecisions type */
    public static final int USEPREVIOUSDECISIONS_TYPE = 3;

    /** The instance of the usePreviousDecisions type */
    public static final DecisionRuleEnumStringType USEPREVIOUSDECISIONS = new DecisionRuleEnumStringType(USEPREVIOUSDECISIONS_TYPE, "UsePreviousDecisions");

    /** Field _memberTable */
    private static Hashtable _memberTable = init();

    /** Field type */
    private int type = -1;

    /** Field stringValue */
    private String stringValue = null;

    //-----------------------------/
    //- Constructors -/
    //-----------------------------/

    /** private constructor */
    private DecisionRuleEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }

    /** Method enumerate
     * @return an Enumeration 
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /** Method getType
     * @return the type of this DecisionRuleEnumStringType
     */
    public int getType() {
        return this.type;
    } //-- int getType() 

    /** Method init
     * @return Hashtable
     */
    private static Hashtable init() {
        // This runs after the four constants above exist. With _memberTable declared before them,
        // put would receive null and throw NullPointerException.
        Hashtable members = new Hashtable();
        members.put("OptimizationUsingInflow", OPTIMIZATIONUSINGINFLOW);
        members.put("OpeningOnHeadloss", OPENINGONHEADLOSS);
        members.put("ClosureOnActionLevel", CLOSUREONACTIONLEVEL);
        members.put("UsePreviousDecisions", USEPREVIOUSDECISIONS);
        return members;
    } //-- java.util.Hashtable init()

    /** Method toString
     * @return the String representation of this DecisionRuleEnumStringType
     */
    @Override
    public String toString() {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /** Method valueOf
     * @param string
     */
    public static DecisionRuleEnumStringType valueOf(String string) {
        Object obj = null;
        // A null input skips the lookup, which Hashtable would reject, and ends in the
        // IllegalArgumentException below.
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if ((obj == null)) {
            String err = "'" + string + "' is not a valid DecisionRuleEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (DecisionRuleEnumStringType)obj;
    }

}
