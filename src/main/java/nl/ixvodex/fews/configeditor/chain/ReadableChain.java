package nl.ixvodex.fews.configeditor.chain;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.chain.Command;
import org.apache.commons.chain.impl.ChainBase;

/**
 * A command chain whose commands can be read back, e.g. to group nested commands.
 */
public class ReadableChain extends ChainBase {

    public List<Command> getCommands() {
        return Arrays.asList(commands);
    }
}
