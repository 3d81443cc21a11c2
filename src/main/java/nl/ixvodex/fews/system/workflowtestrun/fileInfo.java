/*
 * Opens one diff input file as a data stream and keeps a fixed symbol table plus an int array that
 * alloc creates on demand.
 */
package nl.ixvodex.fews.system.workflowtestrun;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

class fileInfo {
	final static int MAXLINECOUNT = 20000;
	DataInputStream file;
	node symbol[] = new node[MAXLINECOUNT+2];
	public int maxLine;
	int other[] = null;
	
	void alloc() {
		// Gives symbol.length+2 = 20004 slots; other stays null until alloc runs.
		other = new int[symbol.length+2];
	}
	
	fileInfo(String filename) throws DiffException{
		try {
			file = new DataInputStream(new FileInputStream(filename));
		} catch (IOException e) {
			// Wraps the open failure with the filename and cause.
			throw(new DiffException("Diff can't read file " + filename, e));
		}
		
	}
}
