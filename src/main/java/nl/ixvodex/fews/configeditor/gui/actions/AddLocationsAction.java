/*
 * Lets the user add a chosen number of locations in two modal steps: a number dialog asks for the
 * count, then a tabbed editor shows one input for each generated command. Only when both dialogs
 * return 0 are the inputs committed and the commands handed to the controller. Any other response
 * ends the action with nothing added.
 */
package nl.ixvodex.fews.configeditor.gui.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.configeditor.gui.editors.NumberFieldDialog;
import nl.ixvodex.fews.configeditor.gui.editors.TabbedEditorDialog;
import nl.ixvodex.fews.configeditor.gui.editors.commandinput.CommandInput;
import nl.ixvodex.fews.configeditor.main.ConfigEditorController;
import nl.ixvodex.util.swing.NumberField;

import org.apache.commons.chain.Chain;

public class AddLocationsAction extends AbstractAction {

    /**
     * Used only as an argument when the count field is built in actionPerformed.
     */
    private static final int MAX_COUNT = 65536;
    private ConfigEditorController configEditorController;

    public AddLocationsAction(ConfigEditorController application, String text, ImageIcon icon, String desc, Integer mnemonic) {
        super(text, icon);
        putValue(Action.SHORT_DESCRIPTION, desc);
        putValue(Action.MNEMONIC_KEY, mnemonic);
        configEditorController = application;
    }

    public void actionPerformed(ActionEvent e) {

        NumberField numberField = new NumberField(1, 1, MAX_COUNT, 1);
        NumberFieldDialog dialog = new NumberFieldDialog(configEditorController.getFrame(), true, numberField,
                "Specify the number of locations to add");
        dialog.setTitle(configEditorController.getFrame().getTitle());
        dialog.setVisible(true);
        // Any response but 0 returns before the factory is asked for commands, so cancelling here
        // creates nothing.
        if (0 != dialog.getResponse())
            return;

        int count = numberField.getIntNumber();

        List<? extends Chain> addLocationCommands = configEditorController.getCommandFactory()
                .createAddLocationsCommandInput(count);
        // The inputs are built from the same list that is later passed to addCommands, so the
        // editor and the controller work on the same command objects.
        List<CommandInput> commandInputList = configEditorController.getCommandFactory().createCommandInputs((List) addLocationCommands);

        TabbedEditorDialog editorDialog = new TabbedEditorDialog(configEditorController.getFrame(), true);
        editorDialog.setCommandInputs(commandInputList);
        // Plural only from 2 up: a count of 1 gives "Add 1 location" and a count of 3 gives "Add 3
        // locations".
        editorDialog.setTitle("Add " + count + " location" + (count >= 2 ? "s" : ""));
        editorDialog.setVisible(true);

        if (0 != editorDialog.getResponse())
            return;

        // Inputs are committed only after the editor returned 0, and before the commands are
        // added.
        for (CommandInput input : commandInputList)
            input.commit();

        configEditorController.addCommands((List) addLocationCommands);
    }
}
