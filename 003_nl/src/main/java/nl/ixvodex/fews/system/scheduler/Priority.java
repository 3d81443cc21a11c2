package nl.ixvodex.fews.system.scheduler;

/**
 * Only the three constants below can exist because the constructor is private.
 */
public class Priority {

	/** The priority name. */
	private String name;

	/** The priority value. */
	private int value;

    /** Priority low integer value. */
    public final static int LOW_INT_VALUE = 0;

    /** Priority normal integer value. */
    public final static int NORMAL_INT_VALUE = 1;

    /** Priority high integer value. */
    public final static int HIGH_INT_VALUE = 2;

	/** The low priority name. */
	public final static String LOW_NAME = "low";

	/** The normal priority name. */
	public final static String NORMAL_NAME = "normal";

	/** The high priority name. */
	public final static String HIGH_NAME = "high";

	/** Low task priority. */
	public final static Priority LOW = new Priority(LOW_NAME, LOW_INT_VALUE);

	/** Normal task priority. */
	public final static Priority NORMAL = new Priority(NORMAL_NAME, NORMAL_INT_VALUE);

	/** High task priority. */
	public final static Priority HIGH = new Priority(HIGH_NAME, HIGH_INT_VALUE);

	/**
	 * Private constructor so that only the priorities defined
     * by this class can exist.
	 */
	private Priority(String name, int value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		// This gives, for example, "Priority: high, 2".
		StringBuffer stringRepresentation = new StringBuffer();

        stringRepresentation.append("Priority: ");
		stringRepresentation.append(name + ", ");
		stringRepresentation.append(value);

		return stringRepresentation.toString();
	}

    /**
     * Checks the equality of priorities with the specified priority.
     *
     * @param anotherPriority The priority to check for equality with this
     *                        priority.
     * @return true if both priorities are equal, false otherwise.
     */
    @Override
    public boolean equals(Object anotherPriority) {
        if ((anotherPriority == null) ||
            !(anotherPriority instanceof Priority))
        {
            return false;
        }
        else
        {
            // Equality uses only the numeric value; the name is ignored.
            Priority secondPriority = (Priority)anotherPriority;

            // Compare both priorities.
            return ((this.getValue() == secondPriority.getValue()) ?
                true :
                false);
       }
    }

	public String getName() {
		return name;
	}

	public int getValue() {
		return value;
	}
}
