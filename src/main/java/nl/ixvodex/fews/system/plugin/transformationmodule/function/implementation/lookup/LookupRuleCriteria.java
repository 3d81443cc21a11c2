/*
 * Builds one boolean expression from parallel arrays of brackets, variable names, comparison
 * operators, constants and logical connectors, and parses it once with JEP when constructed.
 * Callers store values with setValue and then call evaluateRule, which pushes the values into the
 * parser, counts the result as true only when it is 1, and clears the stored values, so each
 * evaluation needs a fresh set.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.nfunk.jep.JEP;

public class LookupRuleCriteria {

    private final static Logger log = LogManager.getLogger();
	
    private String[] beginGroup;
    private String[] variable;
	private String[] conditionalOperator;
	private String[] logicalOperator;
	private Object[] constant;
	private String[] endGroup;
	/**
	 * Values waiting for the next evaluation, keyed by variable name; emptied at the end of every
	 * evaluateRule.
	 */
	private Map<String,Float> variableValues;
	private JEP function;
    
    public LookupRuleCriteria(String[] beginGroup,String[] variable,String[] conditionalOperator,Object[] constant,String[] logicalOperator,String[] endGroup){
        
        if (variable==null || conditionalOperator==null || constant==null){
            throw new IllegalArgumentException("variable, conditional operator and constants should be valid value");
        }
            this.beginGroup=beginGroup;
            this.variable=variable;
    		this.conditionalOperator=conditionalOperator;
    		this.logicalOperator=logicalOperator;
    		this.constant=constant;
    		this.endGroup=endGroup;
    		this.variableValues= new HashMap<String,Float>();
	    	this.function=(new JEP());
	    	// Undeclared names are allowed so the expression can be parsed before any variable has
	    	// a value.
	    	function.setAllowUndeclared( true );
	    	String expression=this.toString();
            function.parseExpression(expression);
	    	if (function.hasError()){
	    	    throw new IllegalArgumentException("invalid criteria expression '"+expression+"': "+function.getErrorInfo());
	    	}
    	
    }
    
    public String[] getVariable(){
        return variable;
    }
    
    public boolean evaluateRule(){
        
        if (variableValues.isEmpty()){		
            throw new IllegalArgumentException("no values set for variable");
        }
        					
		for (int i=0;i<variable.length;i++){            
            String key=variable[i];
            if (variableValues.containsKey(key)){
                // Going through the Float's string gives its short decimal, so 0.1f reaches the
                // parser as 0.1 and not as 0.10000000149.
                function.addVariable(key,Double.parseDouble(variableValues.get(key).toString()));
            }
        }
    		Double dValue= new Double(function.getValue());
			String errorInfo=function.getErrorInfo();
			if (errorInfo!=null && log.isDebugEnabled()) {
				log.debug(errorInfo);
			}      
		variableValues.clear();		
        return dValue.intValue()==1;
    }
    
    public void setValue(String variable,float value){
        // Only the first value per name is kept until evaluateRule clears the map; repeated calls
        // with the same name are ignored.
        if (!variableValues.containsKey(variable)){
            variableValues.put(variable,new Float(value));
        }
    }
    
    
    public String toString(){
        String criteriaExpression="";
		// The count comes from the operator array, so brackets, variables and constants need at
		// least as many entries and logical operators one fewer.
		for (int i=0,cnt=conditionalOperator.length; i<cnt;i++){
		    criteriaExpression=criteriaExpression+beginGroup[i]+ variable[i]+ " "+conditionalOperator[i]+" "+constant[i]+" "+endGroup[i];

		    if ((i+1)!=cnt){
            	criteriaExpression=criteriaExpression+logicalOperator[i];
        	}
		}
        return criteriaExpression;
    }



}
