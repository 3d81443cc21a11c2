package nl.ixvodex.fews.system.synchronisation;

import java.util.ArrayList;
import java.util.List;

/**
 * A table synchronised by a SynchronisationTask, with its filters and the tables that depend on
 * it (synchronised together with it, so they get the same filter values).
 */
public class Table {
	private String name;
	private List<Filter> filters = new ArrayList<Filter>();
	private List<Table> tableDependencies = new ArrayList<Table>();

	public Table() {
	}

	public Table(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** The list itself, so callers may add and remove filters. */
	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters == null ? new ArrayList<Filter>() : filters;
	}

	public List<Table> getTableDependencies() {
		return tableDependencies;
	}

	public void setTableDependencies(List<Table> tableDependencies) {
		this.tableDependencies = tableDependencies == null ? new ArrayList<Table>() : tableDependencies;
	}

	@Override
	public String toString() {
		return name;
	}
}
