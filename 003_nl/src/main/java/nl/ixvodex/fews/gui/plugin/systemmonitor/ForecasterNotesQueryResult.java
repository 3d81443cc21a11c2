package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.IOUtils;

/**
 * Forecaster notes table model
 * Forecaster notes have a column userid in the display which is derived from the logmessage.
 */
public class ForecasterNotesQueryResult implements QueryResult
{
	private int numCol = 0;
	private int[] columnIds = null;
	private String[] columnNames = null;
	private Class[] columnClasses = null;
	private Object[][] array = null;


	public ForecasterNotesQueryResult(ExtendedResultSet resultSet, int limit)
		throws SQLException
	{
		if (resultSet == null)
    {
      throw new IllegalArgumentException("Argument 'resultSet' is null.");
    }

		this.numCol = determineTableColumns(resultSet);
		this.array = createArrayFromResultSet(resultSet, limit);
	}

	private int determineTableColumns(ExtendedResultSet resultSet)
		throws SQLException
	{
		// connect Java and SQL column indexes
   ResultSetMetaData metaData = resultSet.getMetaData();
   // One more than the JDBC column count because a userid column is inserted. numCol therefore
   // equals the length of the name, id and class arrays.
   int JDBCColumnCount = 1 + metaData.getColumnCount();
   ArrayList columnNameList = new ArrayList(JDBCColumnCount);
   ArrayList SQLColumnIdList = new ArrayList(JDBCColumnCount);
   ArrayList classList = new ArrayList(JDBCColumnCount);

   // first read the JDBC resultset and store all the info in an array
   for (int i = 1; i <= metaData.getColumnCount(); i++)
   {
 		String colName = metaData.getColumnName(i);
 		columnNameList.add(colName.toLowerCase());
 		// columnIds holds the JDBC index for each display column, so later reads stay correct
 		// after the insert shifts positions.
 		SQLColumnIdList.add(Integer.valueOf(resultSet.findColumn(colName)));
   	try
   	{
   		classList.add(Class.forName(metaData.getColumnClassName(i)));
   	}
   	catch (Exception e)
   	{ 
   		// A column class that cannot be loaded falls back to Object.
   		classList.add(Object.class);
   	}
   }
   // extra userid column
   columnNameList.add(2, "userid");
   // Inserting at index 2 moves every later JDBC column one place right. userid gets id -1 because
   // it is never read from the result set.
   SQLColumnIdList.add(2, Integer.valueOf(-1));
   classList.add(2,  String.class);

   // convert the lists to arrays
   this.columnNames = (String[])columnNameList.toArray(new String[columnNameList.size()]);
   this.columnClasses = (Class[])classList.toArray(new Class[classList.size()]);
   this.columnIds = new int[SQLColumnIdList.size()];
   for (int i = 0; i < this.columnIds.length; i++)
   {
   	this.columnIds[i] = ((Integer) SQLColumnIdList.get(i)).intValue();
   }
   // The first column is always shown as String, whatever its JDBC type.
   this.columnClasses[0] = String.class;  // overwrite the default first column class
   for (int i = 0; i < this.columnNames.length; i++)
   {
   	// eventcode is renamed segmentid. createArrayFromResultSet uses that name to convert event
   	// codes to segment names.
   	if (this.columnNames[i].equals("eventcode"))
   	{
   		this.columnNames[i] = "segmentid"; // change the column name
   		break;
   	}
   }
   return JDBCColumnCount;
	}

	private Object[][] createArrayFromResultSet(ExtendedResultSet resultSet, int limit)
		throws SQLException
	{
		// create  a list to store all the selected records
		List recordList = new ArrayList(10);
    // One buffer is reused for reading every message stream.
    char[] strBuf = new char[1024];
    while (resultSet.next() == true)
    {
      Object[] aRow = new Object[this.numCol];
      String logMessage = "";
      int    logMessageColumn = -1;
      int 	 userIdColumn = -1;		
      for (int i = 0; i < this.numCol; i++)
      {
      	String colName = this.columnNames[i];
      	if (colName.equals("loglevel"))
      	{
      		// convert the log level value to its name
          aRow[i] = LogBrowserUtil.convertLOGLEVELValueToName(resultSet.getObject(this.columnIds[i]));
      	}
      	else if (colName.equals("logmessage"))
      	{
      		// logmessage is read as a character stream
          try (Reader clob = resultSet.getCharacterStream(this.columnIds[i]))
          {
          	logMessage = IOUtils.toString(clob, strBuf);
          }
          catch (IOException ex)
          {
          	// A read failure on the message stream becomes an SQLException, so callers handle a
          	// single exception type.
          	throw new SQLException(ex.getMessage(), ex);
          }
          logMessageColumn = i;
      	}
      	else if (colName.equals("logcreationtime"))
      	{
      		// forecaster notes time is a timestamp
          aRow[i] = resultSet.getTimestamp(this.columnIds[i]);
      	}
      	else if (colName.equals("eventacknowledged"))
      	{
          aRow[i] = Integer.valueOf(resultSet.getInt(this.columnIds[i]));
      	}
      	else if (colName.equals("segmentid"))
      	{
      		// convert the event code to a segment name
          aRow[i] = LogBrowserUtil.convertForecastNotesEventCodeToName(String.valueOf(resultSet.getObject(this.columnIds[i])));
      	}
      	else if (colName.equals("userid"))
      	{
      		// fill in later
      		userIdColumn = i;
      	}
      	else
      	{
          // for all other types, just grab them as base Object
          aRow[i] = resultSet.getObject(this.columnIds[i]);
      	}
      }
      // after log message read, find userid and fill in, change message to remove userid prefix
      if (userIdColumn > -1)
      {
      	aRow[userIdColumn] = getUserId(logMessage, ':');
      	logMessage = getText(logMessage, ':');
      }
      aRow[logMessageColumn] = logMessage;
      recordList.add(aRow);
      // limit caps the row count. A limit of zero or below is never reached, so all rows are read.
      if (recordList.size() == limit)
      {
      	break;
      }
    }
		Object[][] data = (Object[][]) recordList.toArray(new Object[recordList.size()][]);
		return data;
	}
  // helper function to split the forecaster note into user id and text
	private String getUserId(String fullText, char sp) 
	{
		// Splits at the first separator only. Text without one gives an empty user id and keeps
		// the whole message.
		int pos = fullText.indexOf(sp);
		if (pos == -1)	return "";
		return fullText.substring(0, pos);
	}

	private String getText(String fullText, char sp) 
	{
		int pos = fullText.indexOf(sp);
		if (pos == -1)	return fullText;
		return fullText.substring(pos + 1);
	}

	// interface QueryResult
	public void updateArray(Object aValue, int aColumn, int aRow)
	{
    // Writes outside the table bounds are ignored.
    if (aRow > -1 && aColumn > -1 && aColumn < this.numCol && aRow < this.array.length)
    {
      this.array[aRow][aColumn] = aValue;
    }
	}

	public int getNumCol()
	{
		return numCol;
	}
	public int getNumRow()
	{
		return this.array.length;
	}
	public String[] getColumnNames()
	{
		return this.columnNames;
	}
	public Object[][] getArray()
	{
		return this.array;
	}
	public Class[] getColumnClasses()
	{
		return this.columnClasses;
	}
}
