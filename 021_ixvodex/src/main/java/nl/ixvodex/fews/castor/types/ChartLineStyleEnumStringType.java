package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class ChartLineStyleEnumStringType.
 */
public class ChartLineStyleEnumStringType
		implements java.io.Serializable
	{

		// --------------------------/
		// - Class/Member Variables -/
		// --------------------------/

		/**
		 * Field VALUE_0_TYPE
		 */
		public static final int VALUE_0_TYPE = 0;

		/**
		 * Field VALUE_0
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_0;

		/**
		 * Field VALUE_1_TYPE
		 */
		public static final int VALUE_1_TYPE = 1;

		/**
		 * Field VALUE_1
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_1;

		/**
		 * Field VALUE_2_TYPE
		 */
		public static final int VALUE_2_TYPE = 2;

		/**
		 * Field VALUE_2
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_2;

		/**
		 * Field VALUE_3_TYPE
		 */
		public static final int VALUE_3_TYPE = 3;

		/**
		 * Field VALUE_3
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_3;

		/**
		 * Field VALUE_4_TYPE
		 */
		public static final int VALUE_4_TYPE = 4;

		/**
		 * Field VALUE_4
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_4;

		/**
		 * Field VALUE_5_TYPE
		 */
		public static final int VALUE_5_TYPE = 5;

		/**
		 * Field VALUE_5
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_5;

		/**
		 * Field VALUE_6_TYPE
		 */
		public static final int VALUE_6_TYPE = 6;

		/**
		 * Field VALUE_6
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_6;

		/**
		 * Field VALUE_7_TYPE
		 */
		public static final int VALUE_7_TYPE = 7;

		/**
		 * Field VALUE_7
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_7;

		/**
		 * Field VALUE_8_TYPE
		 */
		public static final int VALUE_8_TYPE = 8;

		/**
		 * Field VALUE_8
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_8;

		/**
		 * Field VALUE_9_TYPE
		 */
		public static final int VALUE_9_TYPE = 9;

		/**
		 * Field VALUE_9
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_9;

		/**
		 * Field VALUE_10_TYPE
		 */
		public static final int VALUE_10_TYPE = 10;

		/**
		 * Field VALUE_10
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_10;

		/**
		 * Field VALUE_11_TYPE
		 */
		public static final int VALUE_11_TYPE = 11;

		/**
		 * Field VALUE_11
		 */
		public static final nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType VALUE_11;

		// ---------------/
		// - Constructors -/
		// ---------------/

		private ChartLineStyleEnumStringType(final int type, final java.lang.String value)
			{
				// The constructor is private, so the twelve VALUE_n constants are the only members
				// this class creates.
				super();
				this.type = type;
				this.stringValue = value;

			} //-- nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType(int,
			// java.lang.String)

		// -----------/
		// - Methods -/
		// -----------/

		static
			{
				// Each VALUE_n gets type n; for example VALUE_9 is "bar" with type 9. The number
				// follows declaration order, not the text.
				VALUE_0 = new ChartLineStyleEnumStringType(VALUE_0_TYPE, "none");
				VALUE_1 = new ChartLineStyleEnumStringType(VALUE_1_TYPE, "solid");
				// The semicolon is part of the name, so "solid" and "solid;thick" are separate
				// members.
				VALUE_2 = new ChartLineStyleEnumStringType(VALUE_2_TYPE, "solid;thick");
				VALUE_3 = new ChartLineStyleEnumStringType(VALUE_3_TYPE, "dashed");
				VALUE_4 = new ChartLineStyleEnumStringType(VALUE_4_TYPE, "dashed;thick");
				VALUE_5 = new ChartLineStyleEnumStringType(VALUE_5_TYPE, "dotted");
				VALUE_6 = new ChartLineStyleEnumStringType(VALUE_6_TYPE, "dotted;thick");
				VALUE_7 = new ChartLineStyleEnumStringType(VALUE_7_TYPE, "dashdot");
				VALUE_8 = new ChartLineStyleEnumStringType(VALUE_8_TYPE, "dashdot;thick");
				VALUE_9 = new ChartLineStyleEnumStringType(VALUE_9_TYPE, "bar");
				VALUE_10 = new ChartLineStyleEnumStringType(VALUE_10_TYPE, "area");
				VALUE_11 = new ChartLineStyleEnumStringType(VALUE_11_TYPE, "constant");
				// The table must be built after all twelve constants exist because Hashtable
				// rejects null values. Static initializers run in textual order, so an initializer
				// on the field below would reset this table.
				_memberTable = init();
			}

		/**
		 * Method enumerate.
		 * 
		 * Returns an enumeration of all possible instances of
		 * ChartLineStyleEnumStringType
		 * 
		 * @return an Enumeration over all possible instances of
		 *         ChartLineStyleEnumStringType
		 */
		public static java.util.Enumeration enumerate()
			{

				// Hashtable element order is unspecified and need not run from VALUE_0 to
				// VALUE_11.
				return _memberTable.elements();
			} //-- java.util.Enumeration enumerate()

		/**
		 * Method getType.Returns the type of this
		 * ChartLineStyleEnumStringType
		 * 
		 * @return the type of this ChartLineStyleEnumStringType
		 */
		public int getType()
			{
				// Returns 0 to 11; VALUE_4, "dashed;thick", gives 4.
				return this.type;
			} //-- int getType()

		/**
		 * Method init.
		 * Used to initialize the table
		 */
		private static Hashtable init()
			{
				Hashtable members = new Hashtable();
				// Every key must equal its constructor string exactly, including any ";thick"
				// suffix, or valueOf(x.toString()) would fail for that member.
				members.put("none", VALUE_0);
				members.put("solid", VALUE_1);
				members.put("solid;thick", VALUE_2);
				members.put("dashed", VALUE_3);
				members.put("dashed;thick", VALUE_4);
				members.put("dotted", VALUE_5);
				members.put("dotted;thick", VALUE_6);
				members.put("dashdot", VALUE_7);
				members.put("dashdot;thick", VALUE_8);
				members.put("bar", VALUE_9);
				members.put("area", VALUE_10);
				members.put("constant", VALUE_11);
				return members;
			} //-- java.util.Hashtable init()

		/**
		 * Method toString.Returns the String representation of this
		 * ChartLineStyleEnumStringType
		 * 
		 * @return the String representation of this
		 *         ChartLineStyleEnumStringType
		 */
		public java.lang.String toString()
			{
				return this.stringValue;
			} //-- java.lang.String toString()

		public static ChartLineStyleEnumStringType valueOf(final String string)
			throws IllegalArgumentException
			{

				Object obj = null;
				if (string != null)
					{
						// The whole string is matched exactly and case-sensitively; it is not
						// split at the semicolon, so "dashed;thin" is rejected rather than read as
						// "dashed".
						obj = _memberTable.get(string);
					}
				if (obj == null)
					{
						String err = "'" + string + "' is not a valid " + "ChartLineStyleEnumStringType";
						// Null and unknown names both end here, and the message quotes the
						// rejected input.
						throw new IllegalArgumentException(err);
					}
				return (ChartLineStyleEnumStringType) obj;

			} //-- ChartLineStyleEnumStringType valueOf( final String)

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
