package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class BackroundColorEnumStringType.
 */
public class BackroundColorEnumStringType
		implements java.io.Serializable
	{

		// --------------------------/
		// - Class/Member Variables -/
		// --------------------------/

		/**
		 * Field WHITE_TYPE
		 */
		public static final int WHITE_TYPE = 0;

		/**
		 * Field WHITE
		 */
		public static final nl.ixvodex.fews.castor.types.BackroundColorEnumStringType WHITE;

		/**
		 * Field BLACK_TYPE
		 */
		public static final int BLACK_TYPE = 1;

		/**
		 * Field BLACK
		 */
		public static final nl.ixvodex.fews.castor.types.BackroundColorEnumStringType BLACK;

		/**
		 * Field GREY_TYPE
		 */
		public static final int GREY_TYPE = 2;

		/**
		 * Field GREY
		 */
		public static final nl.ixvodex.fews.castor.types.BackroundColorEnumStringType GREY;

		/**
		 * Field RED_TYPE
		 */
		public static final int RED_TYPE = 3;

		/**
		 * Field RED
		 */
		public static final nl.ixvodex.fews.castor.types.BackroundColorEnumStringType RED;

		/**
		 * Field ORANGE_TYPE
		 */
		public static final int ORANGE_TYPE = 4;

		/**
		 * Field ORANGE
		 */
		public static final nl.ixvodex.fews.castor.types.BackroundColorEnumStringType ORANGE;

		/**
		 * Field GREEN_TYPE
		 */
		public static final int GREEN_TYPE = 5;

		/**
		 * Field GREEN
		 */
		public static final nl.ixvodex.fews.castor.types.BackroundColorEnumStringType GREEN;

		// ---------------/
		// - Constructors -/
		// ---------------/

		private BackroundColorEnumStringType(final int type, final java.lang.String value)
			{
				super();
				this.type = type;
				// The constructor is private, so code outside this class cannot create further
				// members beyond the six constants.
				this.stringValue = value;

			} //-- nl.ixvodex.fews.castor.types.BackroundColorEnumStringType(int,
			// java.lang.String)

		// -----------/
		// - Methods -/
		// -----------/

		static
			{
				WHITE = new BackroundColorEnumStringType(WHITE_TYPE, "white");
				BLACK = new BackroundColorEnumStringType(BLACK_TYPE, "black");
				GREY = new BackroundColorEnumStringType(GREY_TYPE, "grey");
				RED = new BackroundColorEnumStringType(RED_TYPE, "red");
				ORANGE = new BackroundColorEnumStringType(ORANGE_TYPE, "orange");
				GREEN = new BackroundColorEnumStringType(GREEN_TYPE, "green");
				// Built after the constants because Hashtable rejects null values, which would
				// fail class loading. Static initializers run in textual order, so giving the
				// field below an initializer would reset this table.
				_memberTable = init();
			}

		/**
		 * Method enumerate.
		 * 
		 * Returns an enumeration of all possible instances of
		 * BackroundColorEnumStringType
		 * 
		 * @return an Enumeration over all possible instances of
		 *         BackroundColorEnumStringType
		 */
		public static java.util.Enumeration enumerate()
			{

				// Hashtable element order is unspecified and need not match WHITE_TYPE through
				// GREEN_TYPE.
				return _memberTable.elements();
			} //-- java.util.Enumeration enumerate()

		/**
		 * Method getType.Returns the type of this
		 * BackroundColorEnumStringType
		 * 
		 * @return the type of this BackroundColorEnumStringType
		 */
		public int getType()
			{
				// Returns 0 to 5 in declaration order; for example ORANGE gives 4.
				return this.type;
			} //-- int getType()

		/**
		 * Method init.
		 * Used to initialize the table
		 */
		private static Hashtable init()
			{
				Hashtable members = new Hashtable();
				// Keys must equal the constructor strings, since toString returns those strings
				// and valueOf looks them up here.
				members.put("white", WHITE);
				members.put("black", BLACK);
				members.put("grey", GREY);
				members.put("red", RED);
				members.put("orange", ORANGE);
				members.put("green", GREEN);
				return members;
			} //-- java.util.Hashtable init()

		/**
		 * Method toString.Returns the String representation of this
		 * BackroundColorEnumStringType
		 * 
		 * @return the String representation of this
		 *         BackroundColorEnumStringType
		 */
		public java.lang.String toString()
			{
				return this.stringValue;
			} //-- java.lang.String toString()

		public static BackroundColorEnumStringType valueOf(final String string)
			throws IllegalArgumentException
			{

				Object obj = null;
				if (string != null)
					{
						// The lookup is exact: case and spelling must match a key.
						obj = _memberTable.get(string);
					}
				if (obj == null)
					{
						String err = "'" + string + "' is not a valid " + "BackroundColorEnumStringType";
						// Null and unknown names both end here, and the message quotes the input.
						throw new IllegalArgumentException(err);
					}
				return (BackroundColorEnumStringType) obj;

			} //-- BackroundColorEnumStringType valueOf( final String)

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
