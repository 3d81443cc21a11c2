/*
 * Removes one command from the controller when triggered. setCommand must supply that command
 * first, because actionPerformed passes the field as it stands. The same command is removed on
 * every trigger until setCommand replaces it.
 */
package nl.ixvodex.fews.configeditor.gui.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

import nl.ixvodex.fews.configeditor.main.ConfigEditorController;

import org.apache.commons.chain.Command;

public class RemoveCommandAction extends AbstractAction {

    private ConfigEditorController configEditorController;
    /**
     * Holds whatever setCommand last stored, and is null until then.
     */
    private Command command;

    public RemoveCommandAction(ConfigEditorController application, String text, ImageIcon icon, String desc, Integer mnemonic) {
        super(text, icon);
        putValue(Action.SHORT_DESCRIPTION, desc);
        putValue(Action.MNEMONIC_KEY, mnemonic);
        configEditorController = application;
    }

    public void actionPerformed(ActionEvent e) {
        configEditorController.removeCommand(command);
    }

    public void setCommand(Command command) {
        this.command = command;
    }
}
