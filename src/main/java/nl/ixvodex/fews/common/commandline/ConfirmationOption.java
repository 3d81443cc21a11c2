/*
 * Answers to a yes/no/all/quit console prompt, each matched case-insensitively against its short
 * and long words. confirmAtConsole is called on the previous answer. ALL and QUIT skip the prompt,
 * so a choice of all or quit carries over to later questions, while any other value asks again.
 * ASK and NOTHING_TO_BE_DONE have no words, so typed input never yields them.
 */
package nl.ixvodex.fews.common.commandline;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import nl.ixvodex.util.io.UncloseableInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum ConfirmationOption {
    YES("y", "yes"),
    NO("n", "no"),
    QUIT("q", "quit", "exit", "x"),
    ALL("a", "all"),
    ASK,
    NOTHING_TO_BE_DONE,
    ;

    private static final Logger log = LogManager.getLogger();

    private static BufferedReader consoleReader;

    /**
     * Created lazily on first use; synchronized so concurrent prompts share one reader.
     */
    private static synchronized BufferedReader consoleReader() {
        if (consoleReader == null)
            consoleReader = new BufferedReader(new InputStreamReader(new UncloseableInputStream(System.in)));
        return consoleReader;
    }

    private final String[] caseInsensitiveAlternatives;

    ConfirmationOption(final String... caseInsensitiveAlternatives) {
        this.caseInsensitiveAlternatives = caseInsensitiveAlternatives;
    }

    public boolean isQuit() {
        return this == QUIT;
    }

    public boolean isConfirmed() {
        return this == YES || this == ALL;
    }

    public boolean matches(final String value) {
        for (final String alternative : caseInsensitiveAlternatives)
            if (alternative.equalsIgnoreCase(value))
                return true;
        return false;
    }

    public ConfirmationOption confirmAtConsole(final String question) throws IOException {
        if (this == ALL || this == QUIT) {
            log.info(question);
            return this;
        }

        // The reader wraps System.in in an UncloseableInputStream and is shared and never closed,
        // so later questions can still read buffered answers from the console.
        final BufferedReader in = consoleReader();
        log.warn("{} ?", question);
        log.info(" Proceed ([Y]=yes to this question, [N]=no to this question, [A]=yes to all questions, [Q]=quit) ?");
        // Unrecognised lines are ignored and the next line is read. An empty line counts as quit,
        // so pressing Enter alone returns QUIT.
        for (String inputLine; (inputLine = in.readLine()) != null; ) {
            inputLine = inputLine.trim();
            if (inputLine.isEmpty())
                return QUIT;
            if (ALL.matches(inputLine))
                return ALL;
            if (YES.matches(inputLine))
                return YES;
            if (NO.matches(inputLine))
                return NO;
            if (QUIT.matches(inputLine))
                return QUIT;
        }

        // input ended without an answer
        return QUIT;
    }
}
