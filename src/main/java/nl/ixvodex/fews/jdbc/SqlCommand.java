/*
 * Parses one restricted SQL statement into its command word, table name, column, value and field
 * lists, WHERE text and ORDER BY text, then runs SELECT-style queries in memory. The constructor
 * normalises the text first: it drops a trailing semicolon, upper-cases everything outside
 * single-quoted literals, spaces the comparison operators, collapses runs of spaces and swaps
 * TRUE/FALSE for byte values. parseSQLCmd then slices that text by keyword positions. performQuery
 * gets rows and a TableDescriptor from the subclass, filters them with a Clause tree built from
 * the WHERE text, sorts by one field, keeps the listed fields, optionally removes duplicates, and
 * copies the result into a MemoryResultSet.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.RowSetMetaData;

import nl.ixvodex.sql.MemoryResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class SqlCommand
{
	private final static Logger log = LogManager.getLogger();

	/**
	 * Rows of the current query; performQuery replaces it, then the filter, sort, field and
	 * distinct steps narrow it in place.
	 */
	private RowData rowData = null;

	/**
	 * Normalised statement text; every keyword offset taken in parseSQLCmd refers to this string,
	 * not to the caller's input.
	 */
	protected String sqlString = null;

	private String cmd = null;

	private String tableName = null;

	/**
	 * Raw text of the column list for CREATE and INSERT; it is only split when getColumnsVector is
	 * called.
	 */
	private String columns = null;

	/**
	 * Raw text after VALUES for INSERT, for example "(1, 'a')".
	 */
	private String values = null;

	/**
	 * Raw select list between SELECT (or DISTINCT) and FROM, for example "A, B" or "*".
	 */
	private String fields = null;

	/**
	 * WHERE text up to ORDER or the end, trimmed; it stays null when there is no WHERE.
	 */
	private String where = null;

	/**
	 * Text from " BY " onward, for example "BY NAME DESC".
	 */
	private String orderBy = null;

	private boolean distinct = false;

	private FewsStatement statement = null;
	
	/**
	 * Operators accepted in a single condition; getFieldClauses throws SQLException for any other
	 * operator token.
	 */
	private final static HashSet<String> supportedClauses = new HashSet<String>(6);

	static
	{
		supportedClauses.add("BETWEEN");
		supportedClauses.add("LIKE");
		supportedClauses.add("=");
		supportedClauses.add("<>");
		supportedClauses.add("<");
		supportedClauses.add(">");
	}


	public SqlCommand(FewsStatement statement, String sql)
	{
		// The order matters. Quotes are found before upper-casing so literals keep their case, and
		// operators are spaced before spaces are collapsed so the inserted spaces do not double.
		// For example, "select * from t where a>='x';" becomes "SELECT * FROM T WHERE A >= 'x'".
		sqlString = 
			replaceBoolsWithBytes(
				removeSuccessiveSpaces(
					spaceOperators(
						toUpperCaseIgnoreQuotedStrings(
							removeTrailingSemicolon(sql)))).trim().replaceAll("\n", " "));

		this.statement = statement;

		parseSQLCmd(sqlString);
	}

	/**
	 * Whole words TRUE and FALSE, in any case, become the text of JdbcUtils.bool2bytel; \b stops
	 * matches inside longer words. The replacement runs over the whole string, quoted literals
	 * included.
	 */
	private String replaceBoolsWithBytes(String sql2parse)
	{	
		return sql2parse.
			replaceAll("(?i)\\btrue\\b", "" + JdbcUtils.bool2bytel(true)).
			replaceAll("(?i)\\bfalse\\b", "" + JdbcUtils.bool2bytel(false));
	}

	/**
	 * Turns each parenthesis into a space but keeps the ones inside literals. Literals are saved
	 * first; quotes are untouched by the replacement, so the same literals match again in the same
	 * order and are swapped back one by one.
	 */
	private String removeParentheses(String sql2parse)
	{
		ArrayList<String> quotedStrings = new ArrayList<String>();

		Matcher matcher = quotedPattern.matcher(sql2parse);

		while(matcher.find())
		{
			quotedStrings.add(matcher.group());
		}

		sql2parse = sql2parse.replaceAll("\\(", " ").replaceAll("\\)", " ");

		matcher = quotedPattern.matcher(sql2parse);

		StringBuffer sb = new StringBuffer();
	
		int iQuotedStrings = 0;

		while(matcher.find())
		{
			matcher.appendReplacement(sb, quotedStrings.get(iQuotedStrings++));
		}

		matcher.appendTail(sb);
	
		return sb.toString();
	}

	/**
	 * Quotes become spaces and are then trimmed, so "'abc'" gives "abc", while a quote inside the
	 * text is left as a space.
	 */
	protected static String ripQuotes(String sql2parse)
	{
		// Remove any single quotes, and if still double quotes, remove these too
		return sql2parse.replace('\'', ' ').trim().replace('"', ' ').trim();
	}

	/**
	 * For each space, scans forward to the next non-space and splices out the run, so "A   B"
	 * gives "A B". The scan stops only at a non-space character, so the text must not end in a
	 * space.
	 */
	private String removeSuccessiveSpaces(String sql2parse)
	{
		for (int i=0; i<sql2parse.length(); i++)
		{		
			if (sql2parse.charAt(i)==' ')
			{
				// Find next non-space character
				int j=i+1; 

				while (sql2parse.charAt(j++)==' ');
	
				// Replace with single space;
				sql2parse = sql2parse.substring(0, i) + " " + sql2parse.substring(j-1,sql2parse.length());
			}
		}

		return sql2parse;
	}

	/**
	 * Returns true only when every character is a digit, so "-1" and "1.5" give false. An empty
	 * string gives true because the loop never runs.
	 */
	public static boolean isNumeric(String str)  
	{  
		if (str == null)
		{
			return false;
		}

		// We must do it this way instead of using regex as regex is too expensive for short strings
		int strl = str.length();

		for (int i=0; i<strl; i++)
		{
			if (!Character.isDigit(str.charAt(i)))
			{
				return false;
			}
		}

		return true;  
	}  

	/**
	 * Saves the literals, upper-cases the whole text, then puts each original literal back in
	 * order. quoteReplacement keeps any $ or \ in a literal as plain text, so "select 'ab'" gives
	 * "SELECT 'ab'".
	 */
	private String toUpperCaseIgnoreQuotedStrings(String sql2parse)
	{
		ArrayList<String> quotedStrings = new ArrayList<String>();

		Matcher matcher = quotedPattern.matcher(sql2parse);

		while(matcher.find())
		{
			quotedStrings.add(matcher.group());
		}

		sql2parse = sql2parse.toUpperCase().trim();

		matcher = quotedPattern.matcher(sql2parse);

		StringBuffer sb = new StringBuffer();
	
		int iQuotedStrings = 0;

		while(matcher.find())
		{
			matcher.appendReplacement(sb, Matcher.quoteReplacement(quotedStrings.get(iQuotedStrings++)));
		}

		matcher.appendTail(sb);
	
		return sb.toString();
	}

	/**
	 * Matches a single-quoted run with no quote inside. A doubled quote is not treated as an
	 * escape, so "'it''s'" gives two matches.
	 */
	private static Pattern quotedPattern = Pattern.compile("'[^']*'");

	/**
	 * Puts one space before and after each run of the characters < > =, so "A>=1" becomes "A
	 * >= 1". Literals are captured first and written back in order afterwards.
	 */
	private String spaceOperators(String sql2parse)
	{
		ArrayList<String> quotedStrings = new ArrayList<String>();

		Matcher matcher = quotedPattern.matcher(sql2parse);

		// First extract literals (the quoted strings) and replace later
		while(matcher.find())
		{
			quotedStrings.add(matcher.group());
		}

		StringBuffer sb = new StringBuffer();
		String operators = "<>=";
	    // Delimiters are returned as tokens, so each <, > or = arrives as its own one-character
	    // token.
	    StringTokenizer st = new StringTokenizer(sql2parse,operators,true);
		String tokenString;

		int startPosition = 0;
		int endPosition = 0;

		// Holds the part of the input not yet copied to sb; it is cut at startPosition each time
		// an operator is found.
		String sql2parse_noquotes = sql2parse;

		// Surround every (sequence of) operator characters with spaces
		while (st.hasMoreTokens()) 
		{
			tokenString = st.nextToken();

			if (operators.indexOf(tokenString)>-1)
			{
				// Cut off beginning of string already found
				sql2parse_noquotes = sql2parse_noquotes.substring(startPosition);

				int start = 0;

				// Finds the first occurrence of that operator character in the remaining tail,
				// which is where the tokenizer has reached.
				startPosition = sql2parse_noquotes.indexOf(tokenString);

				sb.append(sql2parse_noquotes.substring(start,startPosition));

				endPosition = startPosition;
				endPosition++;

				// Search for end
				while (operators.indexOf(sql2parse_noquotes.charAt(endPosition))>-1)
				{
					endPosition++;
					st.nextToken();
				}

				sb.append(" " + sql2parse_noquotes.substring(startPosition,endPosition) + " ");

				// look for next operator														
				startPosition = endPosition;
			}
		}
		
		// Finish off string
		sb.append(sql2parse_noquotes.substring(startPosition));

		// Reinsert the literals
		sql2parse_noquotes = sb.toString();

		// The tokenizer ignores quotes, so operators inside literals were spaced too; for example
		// 'a=b' became 'a = b'. Swapping back the literals saved beforehand undoes that.
		matcher = quotedPattern.matcher(sql2parse_noquotes);

		sb = new StringBuffer();
	
		int iQuotedStrings = 0;

		while(matcher.find())
		{
			matcher.appendReplacement(sb, Matcher.quoteReplacement(quotedStrings.get(iQuotedStrings++)));
		}

		matcher.appendTail(sb);
	
		return sb.toString();
	}

	/**
	 * Slices the normalised text by keyword offsets. cmd is the text before the first space.
	 * CREATE takes everything after the table name as columns. INSERT splits at " VALUES" into
	 * columns and values. SELECT fills fields, where and orderBy. UPDATE and DELETE get only cmd
	 * and tableName.
	 */
	private void parseSQLCmd(String _sqlString)
	{
		cmd = _sqlString.substring(0,_sqlString.indexOf(" "));

		tableName = getTableName(_sqlString);

		String tableKey = cmd.equals("CREATE") ? "TABLE " : "INTO ";
		// Finds the table name after "TABLE " or "INTO " and points just past it; only the CREATE
		// and INSERT branches use this offset.
		int startPosition = _sqlString.indexOf(tableName, _sqlString.indexOf(tableKey)+tableKey.length())+tableName.length();

        int endPosition = _sqlString.indexOf(" VALUES");

        int startVals = _sqlString.indexOf(" VALUES");

		int fromStart = _sqlString.indexOf(" FROM ");
		
		int whereStart = _sqlString.indexOf(" WHERE ");

		int orderStart = _sqlString.indexOf(" ORDER ");

        int byStart = _sqlString.indexOf(" BY ",orderStart);

		if (whereStart>-1)
		{
			// " VALUES" and " WHERE " are both seven characters, so this lands just after WHERE
			// and its space.
			whereStart = whereStart + " VALUES".length();
		}

        if (startVals>-1)
            startVals = startVals+" VALUES".length();

        if (cmd.equals("CREATE"))
        {
    		columns = _sqlString.substring(startPosition).trim();
        } 
		else if (cmd.equals("INSERT"))
        {
    		columns = _sqlString.substring(startPosition,endPosition).trim();         
    		values = _sqlString.substring(startVals).trim();
        } 
		else if (cmd.equals("SELECT"))
		{

			int startFrom = "SELECT".length();

			// With DISTINCT, the field list starts after that keyword; for example, "SELECT
			// DISTINCT A, B FROM T" gives fields "A, B".
			if (wordAfter(_sqlString,"SELECT").compareToIgnoreCase("DISTINCT")==0)
			{
				distinct = true;

				startFrom = _sqlString.indexOf("DISTINCT") + "DISTINCT".length();
			}

			fields = _sqlString.substring(startFrom,fromStart).trim();
	
			// At least a WHERE clause was specified
			if (whereStart>-1)
			{
				// An ORDER BY clause was specified, to get the where clause we get 
				// the substring from after the WHERE to before the ORDER BY
				if (orderStart>-1)
					where = _sqlString.substring(whereStart,orderStart);
				else
					where = _sqlString.substring(whereStart);
			
				where = where.trim();
			}
	
			// orderBy keeps the word BY, for example "BY A DESC"; sortRows reads the field name
			// after it.
			if (orderStart>-1)
				orderBy = _sqlString.substring(byStart).trim();

		} 
    }

	/**
	 * Strips only one semicolon, so "X;;" gives "X;".
	 */
	protected static String removeTrailingSemicolon(String sql2parse)
	{
		sql2parse = sql2parse.trim();  // Eliminate potential white space before checking for closing semicolon.
		
		if ( sql2parse.endsWith( ";" ) )
		{
			sql2parse = sql2parse.substring( 0,sql2parse.length() - 1 ); 
		}
		return sql2parse;
	}
    
	/**
	 * Normalises its own copy, so it also works on raw text. It takes the word after the command's
	 * keyword, then strips any prefix and quotes, so "SELECT * FROM S.T" gives "T". The text must
	 * start with one of the five commands handled here.
	 */
	protected static String getTableName(String sql2parse)
	{
		// Remove newlines:
		sql2parse = removeTrailingSemicolon(sql2parse).replaceAll("\n", " ").toUpperCase().trim(); 
		String tblNm = null; 

		if ( sql2parse.startsWith( "SELECT" ) )
		{
			tblNm = wordAfter(sql2parse, "FROM ");
		} 
		else if ( sql2parse.startsWith( "INSERT" ) )
		{	
			tblNm = wordAfter(sql2parse,"INTO ");
		} 
		else if ( sql2parse.startsWith( "UPDATE" ) )
		{
			tblNm = wordAfter(sql2parse,"UPDATE ");
		} 
		else if ( sql2parse.startsWith( "DELETE" ) )
		{
			tblNm = wordAfter(sql2parse,"FROM ");
		}
		else if ( sql2parse.startsWith( "CREATE" ) )
		{
			tblNm = wordAfter(sql2parse,"TABLE ");
		}

		return ripQuotes(ripFieldPrefixes(tblNm));
	}

	/**
	 * Strips one leading "(" and one trailing ")", then splits on each comma and trims every
	 * piece, so "(A, B ,C)" gives [A, B, C]. Empty input gives one empty entry.
	 */
	private Vector splitFields(String fields)
	{
        String curr = "";

        Vector fieldsVec = new Vector();

		fields = fields.trim();

		if ( fields.startsWith( "(" ) )
			fields = fields.substring( 1 );

		if ( fields.endsWith( ")" ) )
			fields = fields.substring( 0,fields.length()-1 );
        
		int sep = fields.indexOf(",");
        
		while (sep>=0)
		{
			curr = fields.substring(0,sep).trim();      	    
			fieldsVec.addElement(curr); 
			fields = fields.substring(sep+1).trim();
			sep = fields.indexOf(",");
		}
        
		fieldsVec.addElement(fields.trim());
       
	    return fieldsVec;
	}

    private Vector splitColumns(String columns)
    {
        return splitFields(columns);
    }
    
    private Vector splitValues(String curValues)
    {
        return splitFields(curValues);
    }

	/**
	 * Splits WHERE text into conditions, AND, OR and parentheses. Tokens inside quotes are joined
	 * verbatim, so spaces in literals survive. For "A = 1 AND (B BETWEEN 2 AND 3 OR C = 'x y')"
	 * the result is [A = 1, AND, (, B BETWEEN 2 AND 3, OR, C = 'x y', ), ""].
	 */
	private ArrayList<String> splitWhereClause(String whereClause)
    {
        ArrayList<String> where = new ArrayList<String>();

        boolean isBETWEEN = false; 
        boolean isInsideQuotes = false;

        if (whereClause != null)
        {
            String currentWord = "";
            
            StringTokenizer st = new StringTokenizer(whereClause, " ()'", true);
            
            String token;

            while (st.hasMoreTokens()) 
            {
                token = st.nextToken();
                
				// A quote flips the state. The opening quote is appended inside the quoted branch;
				// the closing quote falls through and is appended as an ordinary token.
				if (token.equals("'"))
				{
					isInsideQuotes = !isInsideQuotes;
				}

                if (isInsideQuotes)
                {
					currentWord = currentWord + token;
                    continue;
                }

                if (!token.equals("AND") &&
                    !token.equals("OR") &&
                    !token.equals("(") &&
                    !token.equals(")")
                    )
				{
                    if (token.equals("BETWEEN"))
                    {
                        isBETWEEN = true;

                       	currentWord = currentWord + token;
                    }
                    else    
						currentWord = currentWord + token;
                }
				else
				{
	                // Trap the second AND which will appear in a WHERE clause where the BETWEEN operator has been used:
	                if (token.equals("AND") && isBETWEEN)
					{
						// The first AND after BETWEEN stays inside the condition and clears the
						// flag, so a later AND splits again.
						isBETWEEN = false;                  
						currentWord = currentWord + token;
						continue;
	                }

					currentWord = currentWord.trim();
	                                    
					if (currentWord.length()>0)
					{
	                    where.add(currentWord);
					}

					where.add(token);
					
                	currentWord = "";     
					continue;
				}
            }
            
            // Last currentWord to check
            where.add(currentWord.trim());
        }
        
        return where;
    }

	public String getCmd()
	{
		return cmd;
	}

	public String getTableName()
	{
		return tableName;
	}

	public String getOrderBy()
	{
		return orderBy;
	}

	/**
	 * Each getter call splits the stored text again and returns a new Vector.
	 */
	public Vector getColumnsVector()
	{
		return splitColumns(columns);
	}

	public Vector getValues()
	{
		return splitValues(values);
	}

	public Vector getFieldsVector()
	{
		return splitFields(fields);
	}

	public String getFields()
	{
		return fields;
	}
    
    public ArrayList<String> getWhereClauses()
    {
		return splitWhereClause(where);
    }

    public String getWhere()
    {
		return where;
    }

	public String getColumns()
	{
		return columns;
	}

	/**
	 * Returns the text after the first occurrence of findStr, up to the next space;
	 * wordAfter("SELECT A FROM T WHERE X", "FROM ") gives "T".
	 */
	protected static String wordAfter(String str, String findStr)
	{
		str = str.substring(str.indexOf(findStr) + findStr.length()).trim();

		if ( str.indexOf( " " ) > -1 )
		{
			str = str.substring( 0,str.indexOf( " " ) );			
		}

		return str.trim();
	}

	/**
	 * Returns the first space-separated word of the trimmed text.
	 */
	protected String getNestedOperandFromString(String str)
	{
		str = str.trim();

		if ( str.indexOf( " " ) > -1 )
		{
			str = str.substring( 0,str.indexOf( " " ) ).trim();			
		}

		return str;
	}

	/**
	 * Filtering and sorting resolve fields by name through getTableDescriptor before the field
	 * list is narrowed; duplicates are removed last.
	 */
	public ResultSet performQuery() throws SQLException
	{
		if (log.isDebugEnabled()) log.debug("Get rowdata for query: " + sqlString);
		rowData = getRowData();

		if (log.isDebugEnabled()) log.debug("Get rowdata returned " + rowData.size() + " records");

		// Time series graph commands process their own rows; filtering, sorting and
		// field selection are skipped for them.
		if (!((Object) this instanceof TimeSeriesGraphSqlCommand))
		{
			filterRows();
		
			sortRows();
		
			filterFields();
		
			distinctFields();
		}

		if (log.isDebugEnabled()) log.debug("After filtering rowdata contains " + rowData.size() + " records");

		return createCachedResults();
	}

	private void distinctFields()
	{
		if (distinct)
		{
			rowData.distinct();
		}
	}

	/**
	 * Keeps the text after the last dot, so "S.T.COL" gives "COL".
	 */
	protected static String ripFieldPrefixes(String fieldName)
	{
		//Remove table prefixes or aliases:
		if ( fieldName.indexOf( "." ) > -1 )
		{
			fieldName = fieldName.substring( fieldName.lastIndexOf( "." ) + 1 );
		}
		
		return fieldName;
	}
	
	/**
	 * "*" keeps all fields. Otherwise each listed name is resolved in SELECT order, and an unknown
	 * name throws SQLException naming it.
	 */
	private void filterFields() throws SQLException
	{
		if ( getFields() == null )
			throw new SQLException( "No fields specified" );

		if ( !getFields().equals("*") )
		{
			Vector v = getFieldsVector();
            
            ArrayList  fieldsList = new ArrayList(v.size());

			Iterator it = v.iterator();

			while (it.hasNext())
			{
				String fieldName = (String)it.next();
                
				fieldName = ripFieldPrefixes(fieldName);
                
				Field f = null;
                
				if ( ( f = getTableDescriptor().getFields().get(fieldName) ) == null )
				{
					throw new SQLException( "Unknown field: " + fieldName );
				}

				fieldsList.add(f);
			}

			rowData.setFields(fieldsList);
		}
	}
    
	/**
	 * Sorts by one field. The order is the word after the field name and defaults to ASC. It must
	 * match a RowData.SortOrder constant, so "BY T.NAME DESC" sorts on NAME with DESC.
	 */
	private void sortRows() throws SQLException
	{        
		if ( orderBy != null && orderBy.length() > 0 )
		{
			String fieldName = wordAfter( orderBy,"BY" );
            
			fieldName = ripFieldPrefixes(fieldName);

			Field sortField;
			if ( ( sortField = getTableDescriptor().getFields().get(fieldName) ) == null )
			{
				throw new SQLException( "Unknown sort field: " + fieldName );
			}

			// Get the order field
			String order = wordAfter(orderBy.substring(orderBy.indexOf("BY")+2), fieldName);

			if (order==null || order.length()==0)
				order = "ASC";

			try
			{
				rowData.sort(sortField.getDefaultIndex(),RowData.SortOrder.valueOf(order));				
			}
			catch (IllegalArgumentException iae)
			{
				throw new SQLException("Unknown sort order: " + order + ". Expected DESC | ASC");
			}
		}
	}
    
    /**
     * Builds a Clause tree from the split WHERE text. The first AND or OR with no open group wraps
     * the previous clause in a NestedClause of that mode. A change of mode wraps the current group
     * in a new one, and the same mode keeps it. The returned list holds at most one element, the
     * last clause added.
     */
    protected ArrayList<Clause> getFieldClauses() throws SQLException
	{
		ArrayList<String> clauses = getWhereClauses();

		ArrayList<Clause> fieldClauses = new ArrayList<Clause>();
    
        // We use this to keep track of where we are within the parse tree        
        NestedClause currentNestedClause = null;
        
        Object lastAdded = null;
        
        for (String currentClause : clauses)
        {
            if (currentClause.equals("("))
            {
                currentNestedClause = new NestedClause();
                continue;
            }
    
            if (currentClause.equals(")"))
            {
                lastAdded = currentNestedClause;
                
                assert currentNestedClause != null;
                
                currentNestedClause = currentNestedClause.getParent();
                continue;
            }

			if (currentClause.equals("OR"))
			{
				if (currentNestedClause == null)
				{
					// We assume this is the top level there is only an OR for this.
					currentNestedClause = new NestedClause();
					
					currentNestedClause.addClause((Clause) lastAdded);
					
					currentNestedClause.setOr();
					
					lastAdded = currentNestedClause;

					continue;
				}

				if (currentNestedClause.getMode().equals("UNDEFINED"))
				{
					currentNestedClause.setOr();
				}
				else if (!currentNestedClause.getMode().equals("OR"))
				{
					// We need a new NestedClause
					NestedClause temp = new NestedClause();

					temp.addClause(currentNestedClause);
					temp.setOr();
					lastAdded = temp;

					currentNestedClause = temp;						
				}
				else
				{
					// Must already be an OR
					currentNestedClause.setOr();
				}

				continue;
			}

			if (currentClause.equals("AND"))
			{
				if (currentNestedClause == null)
				{
					// We assume this is the top level and there is only an AND for this.
					currentNestedClause = new NestedClause();
					
					currentNestedClause.addClause((Clause) lastAdded);
					
					currentNestedClause.setAnd();
					
					lastAdded = currentNestedClause;

					continue;
				}

				if (currentNestedClause.getMode().equals("UNDEFINED"))
				{
					currentNestedClause.setAnd();
				}
				// Don't make a new NestedClause if the previous mode has also been an AND ...
				else if (!currentNestedClause.getMode().equals("AND"))
				{
					// We need a new NestedClause
					NestedClause temp = new NestedClause();

					temp.addClause(currentNestedClause);
					temp.setAnd();
					lastAdded = temp;

					currentNestedClause = temp;						
				}
				else
				{
					// Must already be an AND
					currentNestedClause.setAnd();
				}

				continue;
			}
 
			// Splitting on space and '=' with delimiters returned gives, for "A = 'x'", the tokens
			// A, space, =, space, 'x'.
			StringTokenizer st = new StringTokenizer(currentClause, " =", true);
		
			while (st.hasMoreTokens())
			{
				boolean literal = false;

				String fieldName = st.nextToken().trim();
				fieldName = ripFieldPrefixes(fieldName);

				Field f = null;

				// A name made only of digits is a literal left operand and becomes a NumClause;
				// any other name must exist in the table descriptor.
				if (isNumeric(fieldName))
				{
					literal = true;
				}
				else if (( f = getTableDescriptor().getFields().get(fieldName) ) == null)
				{
					JdbcUtils.logNThrowSqlException(new UnknownColumnException(fieldName), log);
				}

				Clause singleClause = null;

				// The normalised text has exactly one space after the field name, so the token
				// skipped here is that space and the next token is the operator.
				st.nextToken(); // Move the tokenizer to the operator		
				String operator = st.nextToken().trim(); 

				if (!supportedClauses.contains(operator))
				{
					throw new SQLException("Where clause: '" + operator + "' not supported");
				}

				StringBuffer fieldValueBuffer = new StringBuffer();

				// Collects all remaining tokens, so the outer loop runs once per condition; for
				// BETWEEN, " 2 AND 3" becomes "2 AND 3" after ripQuotes.
				while (st.hasMoreTokens())
				{
					fieldValueBuffer.append(st.nextToken());
				}

				// We have the fieldValue of the clause now, all that is left 
				// is to rip the single quotes                    
				String fieldValue = ripQuotes(fieldValueBuffer.toString());

				Object lastClause = null;

                if (literal)
                	singleClause = new NumClause(fieldName, operator, fieldValue);
				else 
                    singleClause = new WhereClause(f, operator, fieldValue);

				if (currentNestedClause != null)
				{
					currentNestedClause.addClause(singleClause);
					lastAdded = currentNestedClause;
				}
				else
                {
					lastAdded = singleClause;
                }
                    
			}
		}

        if (lastAdded != null)
        {
			fieldClauses.add((Clause) lastAdded);
        }

		return fieldClauses;

	}

	/**
	 * Supplies the table's rows. performQuery calls it once per query and then changes the
	 * returned object in place.
	 */
	protected abstract RowData getRowData() throws SQLException;	

	/**
	 * Supplies the field lookup by name that the filter, sort and field steps use.
	 */
	protected abstract TableDescriptor getTableDescriptor() throws SQLException;

	private void filterRows() throws SQLException
	{
		ArrayList fieldClauses = getFieldClauses();

		rowData.filter(fieldClauses);
	}

	/**
	 * Reads the row value at the field's default index and writes it to the result column with the
	 * setter for its SQL type. CHAR values are stored as Byte, and an unlisted type throws
	 * IllegalArgumentException.
	 */
	private void updateFieldValue(Field field, ArrayList al, MemoryResultSet rs, int column) throws SQLException
	{
		switch (field.getSqlType())
		{
			case Types.TINYINT:
				rs.updateByte(column, (Byte)al.get(field.getDefaultIndex()));
				break;
			case Types.BIGINT:
				rs.updateLong(column, (Long)al.get(field.getDefaultIndex()));
				break;
			case Types.LONGVARBINARY:
				rs.updateBytes(column, (byte[])al.get(field.getDefaultIndex()));
				break;
			case Types.CHAR:
				rs.updateByte(column, (Byte)al.get(field.getDefaultIndex()));
				break;
			case Types.INTEGER:
				rs.updateInt(column, (Integer)al.get(field.getDefaultIndex()));
				break;
			case Types.FLOAT:
				rs.updateFloat(column, (Float)al.get(field.getDefaultIndex()));
				break;
			case Types.DOUBLE:
				rs.updateDouble(column, (Double)al.get(field.getDefaultIndex()));
				break;
			case Types.VARCHAR:
				rs.updateString(column, (String)al.get(field.getDefaultIndex()));
				break;
			case Types.BOOLEAN:
				rs.updateBoolean(column, (Boolean)al.get(field.getDefaultIndex()));
				break;
			case Types.TIMESTAMP:
				rs.updateTimestamp(column, (Timestamp)al.get(field.getDefaultIndex()));
				break;
			case Types.BLOB:
				rs.updateObject(column, al.get(field.getDefaultIndex()));
				break;
			default:
				throw new IllegalArgumentException("Unexpected column type: " + field.getSqlType());
		}
	}

	/**
	 * A max-rows value of 0 means no limit, as in JDBC. Columns are numbered from 1 in the order
	 * of rowData's fields. The cursor is then set before the first row, so the caller starts with
	 * next().
	 */
	private ResultSet createCachedResults() throws SQLException
	{
		RowSetMetaData metaData = createMetaData();
		MemoryResultSet rs = new MemoryResultSet(metaData, "no sql");

		ArrayList rows = rowData.getRows();
		ArrayList fields = rowData.getFields();

		int maxRows = statement.getMaxRows();
		if(maxRows == 0)
			maxRows = Integer.MAX_VALUE;

		for(int row = 0; row<rows.size() && row<maxRows; row++)
		{
			ArrayList al = (ArrayList)rows.get(row);

			rs.moveToInsertRow();

			Iterator it = fields.iterator();

			int column = 1;

			while (it.hasNext())
			{
				Field field = (Field)it.next();

				updateFieldValue(field, al, rs, column++);
			}

			rs.insertRow();
		}

		rs.moveToCurrentRow();
	
		rs.beforeFirst();

		return rs;        
	}
    
	/**
	 * Built from the same field list that createCachedResults walks, so metadata column numbers
	 * match the values written.
	 */
	private RowSetMetaData createMetaData() throws SQLException
	{
		ArrayList fields = rowData.getFields();
        
        String tName = getTableName();
        
		return FewsDatabaseMetaData.utils.createMetaData(fields, tName );
	}
}
