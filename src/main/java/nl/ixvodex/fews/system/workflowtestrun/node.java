package nl.ixvodex.fews.system.workflowtestrun;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Symbol table entry of Diff: one node per distinct line text, shared by both files, counting
 * how often the line occurs in the old and in the new file. For a line of the old file the
 * node keeps its line number there.
 */
class node {

	private static final Logger log = Logger.getLogger(Diff.class);

	/**
	 * The symbols of the diff in progress. Diff scans the old file first, then the new one, each
	 * from line 1, so the table starts anew at line 1 of an old file, and at line 1 of a new file
	 * that follows no old file (an empty old file).
	 */
	private static final Map<String, node> symbols = new HashMap<String, node>();
	private static boolean lastInOldFile = false;

	private final String line;
	private int oldCount;
	private int newCount;
	/**
	 * Line number in the old file (the last occurrence there).
	 */
	int linenum;

	private node(String line) {
		this.line = line;
	}

	static node addSymbol(String line, boolean inOldFile, int linenum) {
		synchronized (symbols) {
			if (linenum == 1 && (inOldFile || !lastInOldFile)) symbols.clear();
			lastInOldFile = inOldFile;
			node res = symbols.get(line);
			if (res == null) {
				res = new node(line);
				symbols.put(line, res);
			}
			if (inOldFile) {
				res.oldCount++;
				res.linenum = linenum;
			} else {
				res.newCount++;
			}
			return res;
		}
	}

	/**
	 * @return true when the line occurs exactly once in each file
	 */
	boolean symbolIsUnique() {
		return oldCount == 1 && newCount == 1;
	}

	void showSymbol() {
		log.info(line);
	}
}
