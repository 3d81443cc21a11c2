/*
 * Holds one lookup rule as an ordered list of criteria plus a join operator per criterion, with
 * the rule text, a numeric index and a display color. add turns configured operator names into JEP
 * symbols and builds each criterion, setValue spreads a value to every criterion, and evaluateRule
 * reduces each criterion to 1 or 0 and combines those with the join operators through JEP. The
 * time-series overload reads each variable at one time, substitutes -9999 when no usable value
 * exists, and then evaluates. Values must be set before every evaluation, because each criterion
 * clears its values after evaluating.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.types.ConditionalOperatorEnumStringType;
import nl.ixvodex.fews.castor.types.LogicalOperatorEnumStringType;
import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.nfunk.jep.JEP;

public class LookupRuleCriterias {
    
    
	
    /**
     * Criteria keyed by their list position as a string, e.g. "0" for the first added, read by
     * get(String).
     */
    private  HashMap map;
    private ArrayList list;
    /**
     * Join operators parallel to list; entry i joins criterion i to criterion i+1, so the operator
     * of the last criterion is never used when combining.
     */
    private ArrayList operatorList;
    private String rule;
    private float ruleIndex;
    private Color preferredColor;
    
    /**
     * Creates a lookup rule criteria with a given color.
     * @param rule
     * @param index
     * @param indexType
     * @param preferredColor
     */
    public LookupRuleCriterias(String rule,String index,int indexType, Color preferredColor) {
    	this(rule, index, indexType);
		this.preferredColor = preferredColor;
    }
    
    /**
     * Creates a lookup rule criteria with the default color.
     * @param rule
     * @param index
     * @param indexType
     */
    public LookupRuleCriterias(String rule,String index,int indexType) {
        // The index text is turned into the float rule index by LookupUtils.getIndex according to
        // indexType.
        this(rule, LookupUtils.getIndex(index,indexType));        
    }

    /**
     * Protected constructor for internal reference using the default color.
     * @param rule
     * @param ruleIndex
     */
    protected LookupRuleCriterias(String rule,float ruleIndex) {
    	this.rule = rule;
		this.ruleIndex = ruleIndex;		
		this.map = new HashMap();
		this.list = new ArrayList();
		this.operatorList = new ArrayList();
		// Both public constructors end here, so a color passed to them replaces this default
		// afterwards.
		this.preferredColor = PredefinedColor.LOOKUP_RULE_DEFAULT.getColor();
    }

    /**
     * Protected constructor for internal reference using a given color.
     * @param rule
     * @param ruleIndex
     * @param preferredColor
     */
    protected LookupRuleCriterias(String rule, float ruleIndex, Color preferredColor) {
    	this(rule, ruleIndex);
		this.preferredColor = preferredColor;
    }
    
	/**
     * @return Returns the rule.
     */
    public String getRule() {
        return rule;
    }
    /**
     * @return Returns the rule index.
     */
    public float getRuleIndex() {
        return ruleIndex;
    }
    
    /**
     * 
     * @return rule index as String
     */
    public String getRuleIndexAsString() {
    	// A NaN index means the rule has none and is shown as "missing".
    	if (Float.isNaN(this.ruleIndex)) {
    		return "missing";
		} else {
			return String.valueOf(this.ruleIndex);
		}
    }

    public Color getPreferredColor() {
    	return preferredColor;
    }

    /**
     * 
     * @return returns the number of criteria in this rule
     */
    public int size() {
        return list.size();
    }
    
    public LookupRuleCriteria add(String[] beginGroup, String[] variable, String[] conditionalOperator,Object[] constant,String[] logicalOperator,String[] logicalEndGroup,String joinOperator) {
        
        // The join operator goes through the same conversion as the connectors inside a criterion:
        // "OR" in any case gives " || ", an empty name a blank, anything else " && ".
        String mainOperator=getLogicalOperator(joinOperator);
        String[] logicalOperators =getLogicalOperator(logicalOperator);
        String[] conditionalOperators = getConditionalOperator(conditionalOperator);
        // The constructor throws IllegalArgumentException when the assembled expression does not
        // parse, and then nothing is added to the lists.
        LookupRuleCriteria lookupRuleCriteria=new LookupRuleCriteria(beginGroup,variable,conditionalOperators,constant,logicalOperators,logicalEndGroup); 
        
        list.add(lookupRuleCriteria);
        operatorList.add(mainOperator);
        // The criterion was just appended, so indexOf gives its position, size minus one, which
        // becomes its key.
        String key=Integer.toString(list.indexOf(lookupRuleCriteria));
        map.put(key,lookupRuleCriteria);
        return lookupRuleCriteria;
	}

    /**
     * returns the criteria by its key, the position in this rule as a string
     * @param criteria
     * @return
     */
    public LookupRuleCriteria get(String criteria){
        return (LookupRuleCriteria) map.get(criteria);
    }

    /**
     * returns the criteria by position in this rule
     * @param pos
     * @return
     */
    public LookupRuleCriteria get(int pos){
        return (LookupRuleCriteria) list.get(pos);
    }

    /**
     * sets the value for a variable referenced within the individual rule criteria.
     * @param variable
     * @param value
     */
    public void setValue(String variable, float value) {
        int i=0;
        int cnt=list.size();
        while (i <cnt)
		{
        	LookupRuleCriteria criterion = (LookupRuleCriteria)list.get(i);
        	// Each criterion also stores names it does not use; those are ignored when it
        	// evaluates, since it only pushes its own variables.
        	criterion.setValue(variable, value);
        	i++;
        }
    }
    
    /**
     * returns all variables in the criteria of this rule
     * @return HashMap with variable names
     */
    public HashMap<String, String> getVariable() {
        HashMap variables=new HashMap();
        int i=0;
        int cnt=list.size();
        while (i <cnt)
		{
        	LookupRuleCriteria criterion = (LookupRuleCriteria)list.get(i);
            String[] variable= criterion.getVariable();
            for (int j=0;j<variable.length;j++){
                String key=variable[j];
                // A name used by several criteria appears once; both key and value are the name.
                if (!variables.containsKey(key)){
                    variables.put(key,key);
                }
            }
        	i++;
        }
        return variables;
    }
    
//  **************************************************** Private Functions ***********************************************
    
    /**
     * converts the logical operator
     * @param logicalOperator
     * @return
     */
    private static String[] getLogicalOperator(String[] logicalOperator){
        // A null array throws NullPointerException here, before any criterion is built.
        String[] returnValue=new String[logicalOperator.length];
        int i=0;
        while (i< logicalOperator.length)
		{
            returnValue[i]=LookupRuleCriterias.getLogicalOperator(logicalOperator[i]);
            i++;
        }
        return returnValue;
    }

    /**
     * converts the conditional operator
     * @param conditionalOperator
     * @return
     */
    private static String[] getConditionalOperator(String[] conditionalOperator){
        String[] returnValue=new String[conditionalOperator.length];
        int i=0;
        while (i< conditionalOperator.length)
		{
            String conditionalOper=conditionalOperator[i];
            // An unrecognised name falls back to equality instead of failing; matching ignores
            // case and accepts the long and the short enum spelling of each operator.
            returnValue[i]=" == ";
            if (conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.EQUAL.toString()) || conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.EQ.toString())){
                returnValue[i]=" == ";
            }else if (conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.GREATEROREQUALTHAN.toString()) || conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.GE.toString())){
                returnValue[i]=" >= ";
            }else if (conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.GREATERTHAN.toString()) || conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.GT.toString())){
                returnValue[i]=" > ";
            }else if (conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.LESSOREQUALTHAN.toString()) || conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.LE.toString())){
                returnValue[i]=" <= ";
            }else if (conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.LESSTHAN.toString()) || conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.LT.toString())){
                returnValue[i]=" < ";
            }else if (conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.NOTEQUAL.toString()) || conditionalOper.equalsIgnoreCase(ConditionalOperatorEnumStringType.NE.toString())){
                returnValue[i]=" != ";
            }
            i++;
        }
        return returnValue;
    }

    /**
     * converts the logical operator to a function based operator
     * @param logicalOperator
     * @return
     */
    private static String getLogicalOperator(String logicalOperator){
        // An empty name gives a single space, so no connector is written; any other name except
        // OR, unknown ones included, becomes AND.
        if (logicalOperator.length() == 0)
        {
        	return " ";
        }
        String returnValue=" && ";
        if (logicalOperator.equalsIgnoreCase(LogicalOperatorEnumStringType.OR.toString())){
            returnValue=" || ";
        }
        return returnValue;
    }
	
    /**
     * returns a string representation of the rule.
     * @see java.lang.Object#toString()
     */
    public String toString(){
        StringBuffer sb=new StringBuffer();
        // Each criterion is wrapped in its own parentheses, e.g. two criteria joined by OR print
        // as " ( a > 1 ) || ( b < 2 ) " apart from spacing.
        sb.append(" ( ");
        int i=0;
        int cnt=list.size();
        while (i <cnt)
		{
        	LookupRuleCriteria criterion = (LookupRuleCriteria)list.get(i);
            sb.append(criterion.toString());
            i++;
            if (i !=cnt ){
                sb.append(" ) "+operatorList.get(i-1)+" ( ");
            }
        }
        sb.append(" ) ");
        return sb.toString();
    }
    
    /**
     * returns all variables in the criteria of this rule, after checking that each is present in the given series
     * @return HashMap with variable names
     */
    public HashMap getCriteriaVariablesAfterCheck(Map timeSeries) throws WorkflowPluginException {
        HashMap variables=getVariable();
        Set keys=variables.keySet();
        Iterator iterator=keys.iterator();
        while (iterator.hasNext()){
            String sKey=(String)iterator.next();
            if (!timeSeries.containsKey(sKey)){
                // Only the presence of the key is checked, not the kind or content of the series
                // stored under it.
                throw new WorkflowPluginException("Series does not contain variable "+ sKey+ " used under" +
                        "Rule Criteria : " + ruleIndex + " ;  " +rule);
            }
        }
		return variables;
    }

    /**
     * evaluates the rule for a set of values (criterias)
     * @return
     */
    public boolean evaluateRule(){

        // With no criteria the loop does not run and the rule counts as true.
        boolean returnValue=true;        
        String result="";
        int i=0;
        int cnt=list.size();
        while (i <cnt)
		{
        	LookupRuleCriteria criterion = (LookupRuleCriteria)list.get(i);           
            
            // Each criterion throws when it holds no values and clears them afterwards, so
            // setValue or the time-series overload must run before each call.
            if (criterion.evaluateRule()){
                returnValue=true;
                // Outcomes are collected as 1 and 0 joined by the stored operators, e.g. " 1  &&
                // 0  ||  1 " for three criteria, and JEP then applies its usual precedence, AND
                // before OR.
                result=result+" 1 ";
            }else{
                result=result+" 0 ";
                returnValue=false;
            }
            i++;
            if (i !=cnt ){
                result=result+operatorList.get(i-1);
            }
        
        }
        // With one criterion its own outcome is returned directly; with more, returnValue holds
        // only the last criterion's outcome and is not used.
        if (list.size() > 1) {
        	JEP function=(new JEP());
        	function.setAllowUndeclared( true );
        	
        	// A new parser is built per call because the string of outcomes changes with every
        	// evaluation.
        	function.parseExpression(result);
        	Double dValue=new Double(function.getValue());
        	return (dValue.intValue()==1);                
        }
        
        return returnValue;
    }
    
    public boolean evaluateRule(Map timeSeriesMap,long date){
        
        HashMap variables=getVariable();
        Set keys=variables.keySet();
        Iterator iterator=keys.iterator();
        while (iterator.hasNext()){
            String sKey=(String)iterator.next();
            // -9999 is kept when the variable has no entry, the entry is not a TimeSeriesArrays,
            // the time is not in the series, or the value there is missing or unreliable; the
            // criteria then compare it as an ordinary number.
            float value=-9999f;
            Object object=timeSeriesMap.get(sKey);
            if (object!=null){
                if (object instanceof TimeSeriesArrays){
                    // Only the first array of the entry is read.
                    TimeSeriesArray timeSeriesArray=((TimeSeriesArrays)object).get(0);                    
                    int index=timeSeriesArray.indexOfTime(date);
                    if (index>=0){
                        if (!(timeSeriesArray.isValueUnreliable(index) || timeSeriesArray.isMissingValue(index))){
                            value=timeSeriesArray.getValue(index);
                        }                                        
                    }                       
                }
            }
            // The value goes to every criterion, and since getVariable lists every name of every
            // criterion, each criterion has all its variables before evaluation.
            this.setValue(sKey,value);    
         }
        
        return evaluateRule();
    }
}
