package nl.ixvodex.fews.system.synchronisation;

/**
 * A named SQL filter expression on a synchronised table. The expression may hold a
 * MessageFormat placeholder ({0}) that is filled in before the synchronisation runs.
 */
public class Filter {
	private String name;
	private String expression;

	public Filter() {
	}

	public Filter(String name, String expression) {
		this.name = name;
		this.expression = expression;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	@Override
	public String toString() {
		return name + ": " + expression;
	}
}
