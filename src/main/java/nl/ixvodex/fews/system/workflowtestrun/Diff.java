package nl.ixvodex.fews.system.workflowtestrun;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This program takes two textfiles. Compares them line by line to figure out what should be added/changed/deleted to to
 * convert the first one into the second.
 */

public class Diff {

    private static final Logger log = Logger.getLogger(Diff.class);

    /**
     * storeline throws on the line after this count, i.e. at line 20001.
     */
    static final int MAXliness = 20000;                  // max # of lines in each file.
    /**
     * Stored at blocklen[oldinfo.maxLine + 1] as the end sentinel.
     */
    final int UNREAL = Integer.MAX_VALUE;   // big pos integer w/o sign problems

    fileInfo oldinfo;
    fileInfo newinfo;

    int[] blocklen;   // array size = max(oldmax,newmax) + 2 info for consecutive
    // blocks counted in the old file.  The block starting at
    // old line oldlinenum has length blocklen[oldlinenum].
    // A value of -1 indicates that the block has already
    // been output as moved.
    // status variables for printing out the result.
    // this printstatus var produces the following effects:
    //    there are 6 values:  idle,delete,insert,movenew
    //    moveold,same,change
    //    idle:     printed no lines for this file yet
    //    delete:   this block is being deleted
    //    insert:   ... is being inserted
    //    movenew:  block of lines moved to here to a new place
    //    moveold:  block here to be moved to another place
    //    same:  block here unmoved
    //    change:  unmoved lines that have been changed
    private boolean filesRIdentical;
    public static final int idle = 0;
    public static final int delete = 1;
    public static final int insert = 2;
    public static final int movenew = 3;
    public static final int moveold = 4;
    public static final int same = 5;
    public static final int change = 6;
    int printstatus;
    boolean anyprinted;   // any output yet?
    int printoldline;      // current line number of file1 to be output
    int printnewline;

    //////////////////////////////////////////////////////////////////////////
    //
    // main function
    // 
    //////////////////////////////////////////////////////////////////////////
    public static void main(String argstrings[]) {

        if (argstrings.length != 2) {
            System.err.println("Usage: diff oldfile newfile");
            System.exit(1);
        }
        Diff d = new Diff();
        try {
            d.doDiff(argstrings[0], argstrings[1]);
        } catch (DiffException e) {
            throw new RuntimeException(e);
        }
    }

    ////////////////////////////////////////////////////////////////////////

    /**
     * Constructor for diff object.
     */

    Diff() {

    }

    /**
     * Performs the actual diff.
     *
     * @throws DiffException if error diffing
     */

    public void doDiff(String oldFile, String newFile) throws DiffException {
        // Output goes to the log at info level, not to standard out.
        println(">>>> Difference of file \"" + oldFile + "\" and file \"" + newFile + "\".\n");
        oldinfo = new fileInfo(oldFile);
        newinfo = new fileInfo(newFile);

        try {
            inputscan(oldinfo);
            inputscan(newinfo);
        } catch (IOException e) {
            throw new DiffException("Read error: " + e);
        }

        // allocate enough space for biggest total possible file.

        blocklen = new int[(oldinfo.maxLine > newinfo.maxLine ? oldinfo.maxLine : newinfo.maxLine) + 2];

        // allocate enough space for each file.

        oldinfo.alloc();
        newinfo.alloc();
        // transform writes other[0] through other[maxLine + 1], so alloc must give each file at
        // least maxLine + 2 slots, matching blocklen's size.
        transform();
        printout();
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    // Inputing both files into the nodes:  called by doDiff.
    //
    ////////////////////////////////////////////////////////////////////////////

    // read a whole file and store each line.

    void inputscan(fileInfo pinfo) throws IOException, DiffException {
        // input scanning starts

        pinfo.maxLine = 0;
        // initialize maxline for this file
        String linebuffer;
        while ((linebuffer = pinfo.file.readLine()) != null) {
            storeline(linebuffer, pinfo);
        }


    }


    // store each line into proper node, while trying to check
    // which lines are unique from one file to the other

    void storeline(String linebuffer, fileInfo pinfo) throws DiffException {
        // Lines are numbered from 1; slot 0 and slot maxLine + 1 hold the begin and end sentinels.
        int linenum = ++pinfo.maxLine;
        if (linenum > MAXliness) {
            throw new DiffException("MAXLINECOUNT exceeded, must stop.");
        }

        // scanafter and scanbefore compare symbols with != on references, so identical text must
        // map to the same node object.
        pinfo.symbol[linenum] = node.addSymbol(linebuffer, (pinfo == oldinfo), linenum);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // blocking algorithim, called by doDiff
    //
    //////////////////////////////////////////////////////////////////////////

    void transform() {

        // The +2 covers the begin sentinel at 0 and the end sentinel at maxLine + 1.
        final int oldmax = oldinfo.maxLine + 2;
        final int newmax = newinfo.maxLine + 2;

        // initialize each pnew->other and pold->other to -1, if it does
        // end up being -1 then we know it has no equivalent counterpart
        for (int oldline = 0; oldline < oldmax; oldline++) {
            oldinfo.other[oldline] = -1;
        }
        for (int newline = 0; newline < newmax; newline++) {
            newinfo.other[newline] = -1;
        }

        // initial scanning and matching lines
        scanunique();
        // Order matters: unique lines give the anchors, scanafter grows matches forward from them,
        // scanbefore backward, and scanblocks needs the final other arrays.
        scanafter();
        scanbefore();
        // add up all consecutive same lines and put all that info in blocklen
        scanblocks();
    }


    void scanunique() {
        // find all unique lines and put linenum in other
        for (int newline = 1; newline <= newinfo.maxLine; newline++) {
            final node psymbol = newinfo.symbol[newline];
            if (psymbol.symbolIsUnique()) {
                // The linenum kept on a unique symbol is taken as its line in the old file.
                final int oldline = psymbol.linenum;
                newinfo.other[newline] = oldline;
                oldinfo.other[oldline] = newline;
            }
        }

        // have indirect values in other for BEGINNING & END lines:
        newinfo.other[0] = 0;
        oldinfo.other[0] = 0;
        // Sentinels pair the two file ends, e.g. old 10 lines and new 12 give new.other[13] = 11
        // and old.other[11] = 13, so runs at either end can grow from them.
        newinfo.other[newinfo.maxLine + 1] = oldinfo.maxLine + 1;
        oldinfo.other[oldinfo.maxLine + 1] = newinfo.maxLine + 1;

    }

    // Set lines following matched lines to match.
    void scanafter() {
        // Starts at 0 so lines after the begin sentinel can match. The inner loop also moves
        // newline on, so a run it has matched is not scanned again.
        for (int newline = 0; newline <= newinfo.maxLine; newline++) {
            int oldline = newinfo.other[newline];
            // because it is -1 unless the line is matched
            if (oldline >= 0) {
                while (true) {
                    oldline++;
                    if (oldline > oldinfo.maxLine || oldinfo.other[oldline] >= 0) {
                        break;
                    }
                    newline++;
                    if (newline > newinfo.maxLine || newinfo.other[newline] >= 0 || newinfo.symbol[newline] != oldinfo.symbol[oldline]) {
                        break;
                    }
                    newinfo.other[newline] = oldline;
                    oldinfo.other[oldline] = newline;
                }                // matched, set the "other" array to point to each other
            }
        }

    }

    // Set lines preceding matched lines to match:
    void scanbefore() {
        // Starts at maxLine + 1 so lines before the end sentinel can match.
        for (int newline = newinfo.maxLine + 1; newline > 0; newline--) {
            int oldline = newinfo.other[newline];
            // because it is -1 unless the line is matched
            if (oldline >= 0) {
                while (true) {
                    oldline--;
                    if (oldline <= 0 || oldinfo.other[oldline] >= 0) {
                        break;
                    }
                    newline--;
                    if (newline <= 0 || newinfo.other[newline] >= 0 || newinfo.symbol[newline] != oldinfo.symbol[oldline]) {
                        break;
                    }
                    newinfo.other[newline] = oldline;
                    oldinfo.other[oldline] = newline;
                }                //matched, set the "other" array to point to each other
            }
        }
    }


    // from old file lines to newfile line:
    //   find consecutive groups of matched lines and store the
    //   length of each group in blocklen at the first old line
    //   of the group.

    void scanblocks() {
        // oldfront is the first old line of the current block, 0 when not inside one.
        int oldfront = 0;
        int newlast = -1;
        int oldline;
        for (oldline = 1; oldline <= oldinfo.maxLine; oldline++) {
            blocklen[oldline] = 0;
        }
        blocklen[oldinfo.maxLine + 1] = UNREAL;
        for (oldline = 1; oldline <= oldinfo.maxLine; oldline++) {
            final int newline = oldinfo.other[oldline];
            if (newline < 0) {
                oldfront = 0;
            } else {
                if (oldfront == 0) {
                    oldfront = oldline;
                }
                // A block breaks where the new lines stop being consecutive, e.g. old 3,4,5
                // matched to new 7,8,12 gives blocklen[3] = 2 and blocklen[5] = 1.
                if (newline != newlast + 1) {
                    oldfront = oldline;
                }
                blocklen[oldfront]++;
            }
            newlast = newline;

        }

    }


    // just print out the differences.
    void printout() throws DiffException {

        printstatus = idle;
        anyprinted = false;
        printnewline = 1;
        printoldline = 1;
        while (true) {
            // Once one file is used up, the rest of the other file is flushed and the loop ends.
            if (printoldline > oldinfo.maxLine) {
                newconsume();
                break;
            }
            if (printnewline > newinfo.maxLine) {
                oldconsume();
                break;
            }
            // An unmatched line on both sides is shown as a change: old lines under EXPECTED, then
            // new lines under CHANGED TO.
            if (newinfo.other[printnewline] < 0) {
                if (oldinfo.other[printoldline] < 0) {
                    showchange();
                } else {
                    showinsert();
                }
                continue;
            }
            if (oldinfo.other[printoldline] < 0) {
                showdelete();
                continue;
            }
            // A negative length marks a block already printed as moved.
            if (blocklen[printoldline] < 0) {
                skipold();
                continue;
            }
            if (oldinfo.other[printoldline] == printnewline) {
                showsame();
            } else {
                showmove();
            }
        }

        // filesRIdentical is only ever set here, when nothing at all was printed.
        if (anyprinted) {
            println(">>>> End of differences.");
        } else {
            println(">>>> Files are identical.");
            filesRIdentical = true;
        }

    }

    // flush the remaining new file lines.

    void newconsume() {
        while (printnewline <= newinfo.maxLine) {
            if (newinfo.other[printnewline] < 0) {
                showinsert();
            } else {
                showmove();
            }
        }
    }

    // flush the remaining old file lines.

    void oldconsume() {
        while (printoldline <= oldinfo.maxLine) {
            // printnewline is reused to hold the new line matched to the current old line.
            printnewline = oldinfo.other[printoldline];
            if (printnewline < 0) {
                showdelete();
            } else if (blocklen[printoldline] < 0) {
                skipold();
            } else {
                showmove();
            }
        }
    }

    void showdelete() {
        if (printstatus != delete) {
            println(">>>> DELETE AT " + printoldline);
        }
        printstatus = delete;
        oldinfo.symbol[printoldline].showSymbol();
        anyprinted = true;
        printoldline++;
    }

    void showinsert() {
        if (printstatus == change) {
            println(">>>>     CHANGED TO");
        } else if (printstatus != insert) {
            println(">>>> INSERT BEFORE " + printoldline);
        }
        printstatus = insert;
        newinfo.symbol[printnewline].showSymbol();
        anyprinted = true;
        printnewline++;
    }

    void showchange() {
        if (printstatus != change) {
            println(">>>> " + printoldline + " EXPECTED");
        }
        printstatus = change;
        oldinfo.symbol[printoldline].showSymbol();
        anyprinted = true;
        printoldline++;
    }

    void skipold() {
        // it's a broken line from MOVE
        printstatus = idle;
        // Skips the rest of the block: stops at the end, at an unmatched line, or at the start of
        // another block.
        while (++printoldline <= oldinfo.maxLine && oldinfo.other[printoldline] >= 0 && blocklen[printoldline] == 0) {
                ;
        }
    }

    void skipnew() {
        printstatus = idle;
        while (++printnewline <= newinfo.maxLine) {
            final int oldline = newinfo.other[printnewline];
            // Same stop rule as skipold, seen from the new file through the matched old line.
            if (oldline < 0 || blocklen[oldline] != 0) {
                break;
            }
        }
    }

    void showsame() throws DiffException {
        printstatus = idle;
        // A block shown as same must point to the current new line in both directions.
        if (newinfo.other[printnewline] != printoldline) {
            throw new DiffException("BUG IN LINE REFERENCING");
        }
        // The whole block is passed over in one step, without printing anything.
        int count = blocklen[printoldline];
        printoldline += count;
        printnewline += count;
    }

    void showmove() {
        // compare the old and new block lengths; if the old block is at least as long,
        // output the new block as moved and mark it as already outputted.
        final int oldblock = blocklen[printoldline];
        final int newother = newinfo.other[printnewline];
        int newblock = blocklen[newother];

        if (newblock < 0) {
            skipnew();
        } else if (oldblock >= newblock) {
            // Marked -1 so the old side later skips this block instead of reporting it again.
            blocklen[newother] = -1;
            // newother is an old file line, so the range is in old file lines, e.g. newother 10
            // with newblock 3 prints "10 THRU 12".
            println(">>>> " + newother + " THRU " + (newother + newblock - 1) + " MOVED TO BEFORE " + printoldline);
            while (newblock > 0) {
                newinfo.symbol[printnewline].showSymbol();
                newblock--;
                printnewline++;
            }
            anyprinted = true;
            printstatus = idle;
        } else {
            skipold();
        }

    }

    public void println(final String s) {
        log.info(s);
    }

    public boolean isFilesRIdentical() {
        return filesRIdentical;
    }
}
