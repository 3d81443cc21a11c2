/*
 * Parses a string that encodes the order in which numbered partitions may run, and answers whether
 * one partition may start given the set already completed. A number or range such as 3-5 is a
 * node, and "(a|b)" is a group of branches that may run side by side. Parsing walks the string
 * through a shared one-element cursor and links each node to the node that precedes it. Only range
 * nodes are kept, and validate requires them to cover 1 through the highest partition exactly
 * once. NONE stands in for a null or unparseable string and lets every partition run.
 */
package nl.ixvodex.fews.common.mc;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Consumer;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectArrayUtils;

import org.apache.log4j.Logger;

public class EncodedPartitionSequence {
    private static final Logger log = Logger.getLogger(EncodedPartitionSequence.class);
    /**
     * Represents having no sequence: every partition may run, the count is 0, and there is no
     * encoded string.
     */
    public static final EncodedPartitionSequence NONE = new EncodedPartitionSequence() {
        @Override
        public boolean canRun(int partition, BitSet completedPartitions) {
            return true;
        }

        @Override
        public int getPartitionCount() {
            return 0;
        }

        @Override
        public String getEncodedString() {
            return null;
        }
    };

    // A node is either a partition range or, with startPartition -1, a group of parallel sequences.
    private static final class Node {
        private static final Clasz<Node> clasz = Clasz.get(Node[]::new);
        private final int startPartition;
        private final int endPartition;
        /**
         * The node that must be fully completed before this one may start; null when nothing
         * precedes it.
         */
        private final Node previous;
        /**
         * For a group node, the last node of each branch; empty for a range node.
         */
        private final Node[] next;

        private Node(int startPartition, int endPartition, Node previous, Node[] next) {
            assert !ObjectArrayUtils.containsNull(next);
            assert startPartition == -1 || startPartition >= 1;
            assert endPartition == -1 || endPartition >= startPartition;
            this.startPartition = startPartition;
            this.endPartition = endPartition;
            this.previous = previous;
            this.next = next;
        }

        /**
         * A node's own partitions don't matter for starting; only its predecessor's completion
         * does.
         */
        private boolean canRun(BitSet completedPartitions) {
            if (previous == null) return true;
            return previous.isCompleted(completedPartitions);
        }

        /**
         * Completion is recursive. The predecessor chain, then each branch's last node (which
         * checks back through its branch to the group's predecessor), then the node's own range
         * must all be done. A group node has no range of its own.
         */
        private boolean isCompleted(BitSet completedPartitions) {
            if (previous != null && !previous.isCompleted(completedPartitions)) return false;
            for (Node parallelSequence : next) if (!parallelSequence.isCompleted(completedPartitions)) return false;
            if (startPartition == -1) return true;
            for (int i = startPartition; i <= endPartition; i++)
                if (!completedPartitions.get(i)) return false;
            return true;
        }
    }

    private final String encoded;
    private final Node[] partitionNodes;

    /**
     * Leaves both fields null, so NONE must override every public method that reads them.
     */
    private EncodedPartitionSequence() {
        encoded = null;
        partitionNodes = null;
    }

    public EncodedPartitionSequence(String encoded) throws ParseException {
        this.encoded = encoded;
        final ArrayList<Node> nodes = new ArrayList<>();
        // A one-element array lets the parse methods advance a shared position without returning
        // it.
        final int[] cursor = new int[] { 0 };
        Node previous = null;
        while (cursor[0] < encoded.length()) previous = parseNode(previous, cursor, nodes::add);
        // Only range nodes reach this list, through the consumer in parseNode. Group nodes are
        // reachable only through previous links.
        partitionNodes = Node.clasz.newArrayFrom(nodes);
        validate();
    }

    /**
     * For example, "1(2|4)" fails with missing partition 3, and "1-3(2|4)" fails with duplicate
     * partition 2. An empty string passes, because maxPartition stays -1.
     */
    private void validate() throws ParseException {
        BitSet partitions = new BitSet();
        int maxPartition = -1;
        for (Node partitionNode : partitionNodes)
            if (partitionNode.startPartition != -1) {
                maxPartition = Math.max(maxPartition, partitionNode.endPartition);
                for (int i = partitionNode.startPartition; i <= partitionNode.endPartition; i++) {
                    if (partitions.get(i)) throw new ParseException("Duplicate partition " + i + " in " + encoded, 0);
                    partitions.set(i);
                }
            }
        for (int i = 1; i <= maxPartition; i++)
            if (!partitions.get(i)) throw new ParseException("Missing partition " + i + " in " + encoded, 0);
    }

    /**
     * A null or unparseable string yields NONE; the parse error is logged and never reaches the
     * caller.
     */
    public static EncodedPartitionSequence forEncodedPartitionSequenceString(String encodedPartitionSequenceString) {
        try {
            if (encodedPartitionSequenceString != null) {
                return new EncodedPartitionSequence(encodedPartitionSequenceString);
            }
        } catch (ParseException e) {
            log.error(e);
        }
        return NONE;
    }

    // Parses a parenthesized group of '|'-separated sequences that may run in parallel.
    private Node parseParallel(Node previous, int[] cursor, Consumer<Node> partitionNodeConsumer) throws ParseException {
        assert encoded.charAt(cursor[0]) == '(';
        cursor[0]++;
        List<Node> nodes = new ArrayList<>();
        do {
            // Each branch starts from the group's own predecessor, so the first node of every
            // branch waits on the same thing.
            Node node = parseNode(previous, cursor, partitionNodeConsumer);
            // Reaching the end of the string inside a group still calls parseNode, which throws,
            // so an unclosed group ends in a ParseException.
            while (cursor[0] == encoded.length() || (encoded.charAt(cursor[0]) != '|' && encoded.charAt(cursor[0]) != ')'))
                node = parseNode(node, cursor, partitionNodeConsumer);
            nodes.add(node);
            // Steps over the '|' or ')' that ended the branch. The loop condition then looks back
            // at that character to decide whether another branch follows.
            cursor[0]++;
        } while (encoded.charAt(cursor[0] - 1) != ')');
        return new Node(-1, -1, previous, Node.clasz.newArrayFrom(nodes));
    }

    private Node parseNode(Node previous, int[] cursor, Consumer<Node> partitionNodeConsumer) throws ParseException {
        if (cursor[0] >= encoded.length()) throw new ParseException(encoded, cursor[0]);
        final char x = encoded.charAt(cursor[0]);
        if (x == '(') return parseParallel(previous, cursor, partitionNodeConsumer);
        // Any other character, such as ')' in "(1|)" or a letter, is rejected below.
        if (Character.isDigit(x)) {
            Node node;
            try {
                node = parsePartitionRange(previous, cursor);
            } catch (NumberFormatException e) {
                throw new ParseException(encoded, cursor[0]);
            }
            partitionNodeConsumer.accept(node);
            return node;
        }
        throw new ParseException(encoded, cursor[0]);
    }

    private Node parsePartitionRange(Node previous, int[] cursor) {
        final int from = parseInt(cursor);
        // A range needs '-' directly after the first number; otherwise the node covers one
        // partition, e.g. "7" gives 7 to 7.
        if (cursor[0] == encoded.length() || encoded.charAt(cursor[0]) != '-')
            return new Node(from, from, previous, Node.clasz.emptyArray());
        cursor[0]++;
        int to = parseInt(cursor);
        return new Node(from, to, previous, Node.clasz.emptyArray());
    }

    private int parseInt(int[] cursor) {
        // Reads the run of digits at the cursor and leaves the cursor on the first non-digit, or
        // at the end of the string.
        int start = cursor[0];
        moveCursorToNonDigit(cursor);
        return Integer.parseInt(encoded.substring(start, cursor[0]));
    }

    private void moveCursorToNonDigit(int[] cursor) {
        for (int i = cursor[0], length = encoded.length(); i < length; i++)
            if (!Character.isDigit(encoded.charAt(i))) {
                cursor[0] = i;
                return;
            }
        cursor[0] = encoded.length();
    }

    /**
     * Only range nodes are searched, so 0, negative partitions and partitions above the highest
     * one give null.
     */
    private Node getNode(int partition) {
        for (Node node : partitionNodes)
            if (partition >= node.startPartition && partition <= node.endPartition) return node;
        return null;
    }

    /**
     * With "1(2|3-4)5", partition 5 may run once 1, 2, 3 and 4 are set, while 2 needs only 1.
     * BitSet indices are partition numbers.
     */
    public boolean canRun(int partition, BitSet completedPartitions) {
        Node node = getNode(partition);
        if (node == null) throw new IllegalArgumentException("partition does not exist");
        return node.canRun(completedPartitions);
    }

    public int getPartitionCount() {
        // Because validate guarantees that 1 through the maximum are all present, the highest end
        // partition equals the number of partitions. An empty string gives 0.
        int count = 0;
        for (Node node : partitionNodes)
            count = Math.max(count, node.endPartition);
        return count;
    }

    public String getEncodedString() {
        return encoded;
    }
}
