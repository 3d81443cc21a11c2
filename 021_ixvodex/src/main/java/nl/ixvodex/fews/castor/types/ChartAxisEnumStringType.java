package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ChartAxisEnumStringType.
 */
public class ChartAxisEnumStringType
		implements java.io.Serializable
	{

		// --------------------------/
		// - Class/Member Variables -/
		// --------------------------/

		/**
		 * Field LEFT_TYPE
		 */
		public static final int LEFT_TYPE = 0;

		/**
		 * Field LEFT
		 */
		public static final nl.ixvodex.fews.castor.types.ChartAxisEnumStringType LEFT;

		/**
		 * Field RIGHT_TYPE
		 */
		public static final int RIGHT_TYPE = 1;

		/**
		 * Field RIGHT
		 */
		public static final nl.ixvodex.fews.castor.types.ChartAxisEnumStringType RIGHT;

		/**
		 * Field BOTH_TYPE
		 */
		public static final int BOTH_TYPE = 2;

		/**
		 * Field BOTH
		 */
		public static final nl.ixvodex.fews.castor.types.ChartAxisEnumStringType BOTH;

		// ---------------/
		// - Constructors -/
		// ---------------/

		private ChartAxisEnumStringType(final int type, final java.lang.String value)
			{
				// The constructor is private, so LEFT, RIGHT and BOTH are the only members this
				// class creates.
				super();
				this.type = type;
				this.stringValue = value;

			} //-- nl.ixvodex.fews.castor.types.ChartAxisEnumStringType(int,
			// java.lang.String)

		// -----------/
		// - Methods -/
		// -----------/

		static
			{
				LEFT = new ChartAxisEnumStringType(LEFT_TYPE, "left");
				RIGHT = new ChartAxisEnumStringType(RIGHT_TYPE, "right");
				BOTH = new ChartAxisEnumStringType(BOTH_TYPE, "both");
				// Built after the constants because Hashtable rejects null values; an initializer
				// on the field below would overwrite this table.
				_memberTable = init();
			}

		/**
		 * Method enumerate.
		 * 
		 * Returns an enumeration of all possible instances of
		 * ChartAxisEnumStringType
		 * 
		 * @return an Enumeration over all possible instances of
		 *         ChartAxisEnumStringType
		 */
		public static java.util.Enumeration enumerate()
			{

				// Hashtable order is not guaranteed to follow the _TYPE numbers.
				return _memberTable.elements();
			} //-- java.util.Enumeration enumerate()

		/**
		 * Method getType.Returns the type of this
		 * ChartAxisEnumStringType
		 * 
		 * @return the type of this ChartAxisEnumStringType
		 */
		public int getType()
			{
				// Returns 0, 1 or 2; BOTH gives 2.
				return this.type;
			} //-- int getType()

		/**
		 * Method init.
		 * Used to initialize the table
		 */
		private static Hashtable init()
			{
				Hashtable members = new Hashtable();
				// Keys must equal the constructor strings so that toString output can be passed
				// back to valueOf.
				members.put("left", LEFT);
				members.put("right", RIGHT);
				members.put("both", BOTH);
				return members;
			} //-- java.util.Hashtable init()

		/**
		 * Method toString.Returns the String representation of this
		 * ChartAxisEnumStringType
		 * 
		 * @return the String representation of this
		 *         ChartAxisEnumStringType
		 */
		public java.lang.String toString()
			{
				return this.stringValue;
			} //-- java.lang.String toString()

		/**
		 * Method readResolve.
		 * Returns the shared constant that matches this instance.
		 * 
		 * @return LEFT, RIGHT or BOTH
		 */
		private java.lang.Object readResolve()
			{
				return valueOf(this.stringValue);
			} //-- java.lang.Object readResolve()

		public static ChartAxisEnumStringType valueOf(final String string)
			throws IllegalArgumentException
			{

				Object obj = null;
				if (string != null)
					{
						// The lookup is exact and case-sensitive.
						obj = _memberTable.get(string);
					}
				if (obj == null)
					{
						String err = "'" + string + "' is not a valid " + "ChartAxisEnumStringType";
						// Null and unknown names both end here.
						throw new IllegalArgumentException(err);
					}
				return (ChartAxisEnumStringType) obj;

			} //-- ChartAxisEnumStringType valueOf( final String)

		//-------------/
		//- Variables -/
		//-------------/

		/**
		 * Field _memberTable
		 */
		private static java.util.Hashtable _memberTable;

		/**
		 * Field type
		 */
		private int type = -1;

		/**
		 * Field stringValue
		 */
		private java.lang.String stringValue = null;

	}
