package nl.ixvodex.fews.system.synchronisation;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Set;

import nl.ixvodex.fews.system.synchronisation.event.SynchronisationFailedEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationFinishedEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationProgressEvent;
import nl.ixvodex.fews.system.synchronisation.event.SynchronisationStartedEvent;
import nl.ixvodex.fews.system.synchronisation.service.DataService;

/**
 * One synchronisation job of the Spring context: copies the rows of its tables between the local
 * data service and the server data service in one direction. Observers receive a started event,
 * progress events, and then a finished or a failed event. The aliases are the synch activity ids
 * the task runs for; the first alias is its own id.
 */
public abstract class SynchronisationTask extends Observable implements Runnable {

	public enum Direction {
		DOWNLOAD, UPLOAD
	}

	private List<String> aliases = new ArrayList<String>();
	private Direction direction = Direction.DOWNLOAD;
	private List<Table> tables = new ArrayList<Table>();
	private DataService localDataService;
	private DataService serverDataService;

	public List<String> getAliases() {
		return aliases;
	}

	public void setAliases(List<String> aliases) {
		this.aliases = aliases == null ? new ArrayList<String>() : aliases;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	public List<Table> getTables() {
		return tables;
	}

	public void setTables(List<Table> tables) {
		this.tables = tables == null ? new ArrayList<Table>() : tables;
	}

	public DataService getLocalDataService() {
		return localDataService;
	}

	public void setLocalDataService(DataService localDataService) {
		this.localDataService = localDataService;
	}

	public DataService getServerDataService() {
		return serverDataService;
	}

	public void setServerDataService(DataService serverDataService) {
		this.serverDataService = serverDataService;
	}

	/**
	 * Runs the synchronisation; failures are not thrown but reported to the observers.
	 */
	@Override
	public void run() {
		fireEvent(new SynchronisationStartedEvent(this));
		try {
			List<Set<String>> changed = synchronise();
			fireEvent(new SynchronisationFinishedEvent(this, changed.get(0), changed.get(1)));
		} catch (Exception e) {
			fireEvent(new SynchronisationFailedEvent(this, e));
		}
	}

	/**
	 * Copies the rows of the tables. Returns the class names changed on the client (index 0) and on
	 * the server (index 1).
	 */
	protected abstract List<Set<String>> synchronise() throws Exception;

	protected void fireProgress(Table table, int endIndex) {
		fireEvent(new SynchronisationProgressEvent(this, table, endIndex));
	}

	protected void fireEvent(Object event) {
		setChanged();
		notifyObservers(event);
	}

	@Override
	public String toString() {
		return aliases.isEmpty() ? getClass().getSimpleName() : aliases.get(0);
	}
}
