/*
 * Combines child clauses into a single AND or OR test over a data row. addClause appends a child
 * and sets this node as its parent, so clauses form a tree that is evaluated recursively through
 * checkClause. The mode starts as UNDEFINED and is set by setAnd, setOr or setMode; any mode other
 * than AND is evaluated as OR. Both combinations stop as soon as the result is known and return
 * false, with a logged warning, when there are no children.
 */
package nl.ixvodex.fews.jdbc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class NestedClause extends DefaultClause {
	
	private static final Logger log = Logger.getLogger(NestedClause.class);
    public final static String AND="AND";
    public final static String OR="OR";
    public final static String UNDEFINED ="UNDEFINED";
    
    /**
     * checkClause tests only for AND, so UNDEFINED is evaluated exactly like OR.
     */
    private String mode= UNDEFINED;
    protected List<Clause> clauses = null;
	    
    public NestedClause() {
        clauses = new ArrayList<Clause>();
    }
    
    public void addClause(Clause clause){
        this.clauses.add(clause);
        clause.setParent(this);
    }
    
    @Override
    public boolean checkClause(ArrayList dataRow) {
    	boolean lastCheck;
    	
    	if(AND.compareToIgnoreCase(this.mode)==0){
    		lastCheck = checkAnd(dataRow);
    	}else{
    		lastCheck = checkOr(dataRow);
    	}
    	
    	return lastCheck;
	}
    
	public boolean checkAnd(ArrayList dataRow) {

        Iterator<Clause> iter = clauses.iterator();
        // An AND with no children returns false here, not true.
        if (!iter.hasNext()) {
        	log.warn("Empty And Trigger: returning false");
            return false;
        }
        while (iter.hasNext()) {
            Clause c = iter.next();
            boolean result = c.checkClause(dataRow);
            // Stops at the first false child, so later children are not evaluated.
            if (result == false) {
                return false;
            }
        }
        return true;
    }
    
    public boolean checkOr(ArrayList list) {

        Iterator<Clause> iter = clauses.iterator();
        if (!iter.hasNext()) {
        	log.warn("Empty OrTrigger: returning false");
            return false;
        }
        while (iter.hasNext()) {
            Clause c = iter.next();
            boolean result = c.checkClause(list);
            // Returns on the first true child without evaluating the rest.
            if (result == true){
            	return result;
            }
        }
        return false;
    }

	public void setAnd() {
		this.mode = AND;
	}
	
	public void setOr() {
		this.mode = OR;
	}

	/**
	 * Matching ignores letter case. Any other string, including null, leaves the mode unchanged.
	 */
	public void setMode(String mode2) {
		if(OR.equalsIgnoreCase(mode2)){
			setOr();
		}else if(AND.equalsIgnoreCase(mode2)){
			setAnd();
		}
	}
	
	public String getMode(){
		return this.mode;
	}
}
