/*
 * Keeps up to a fixed number of PCA results ordered by ascending RMSE, so slot 0 holds the best
 * one. addResult inserts a result before the first stored one with a larger RMSE, shifting the
 * rest down and dropping the last when full, or appends it if there is room. changed records any
 * insertion until a caller resets it with setChanged.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

public class PCAResults {
	private PCAResult[] results = null;
	private int foundEquations = 0;
	private boolean changed = false;
	private int numberOfEquations = -1;

	public PCAResult getPCAResult( int index ) {
		return results[index];
	}

	public boolean hasResults() {
		return results != null && results.length > 0 && results[0] != null;
	}

	public PCAResult getBestResult(){
		return results[0];
	}

	public int size() {
		return foundEquations;
	}

	public boolean isChanged() {
		return changed;
	}

	public PCAResults( int numberOfEquations ) {
		this.numberOfEquations = numberOfEquations;
		results = new PCAResult[numberOfEquations];
	}

	public void clear() {
		foundEquations = 0;
		for( int i = 0; i < results.length; i++ ) {
			results[i] = null;
		}
	}

	public void setChanged( boolean changed ) {
		this.changed = changed;
	}

	public void addResult( PCAResult pcaResult ) {
		if( results[0] == null ) {
			changed = true;
			results[0] = pcaResult;
			foundEquations++;
			return;
		}
		boolean found = false;
		for( int i = 0, n = foundEquations; i < n && i < numberOfEquations; i++ ) {
			double rmse = results[i].getRmse();
			// Long.MAX_VALUE past the last filled slot leaves only the current RMSE to compare.
			// For example, with capacity 3 holding 1, 3, 5, adding 2 stops at i=1, copies one slot
			// down and gives 1, 2, 3.
			double nextRmse = i < n - 1 ? results[i + 1].getRmse() : Long.MAX_VALUE;
			if( rmse > pcaResult.getRmse() && nextRmse > pcaResult.getRmse() ) {
				changed = true;
				found = true;
				// shift the worse results down, dropping the last one only when the list is full
				System.arraycopy( results, i, results, i + 1, Math.min( foundEquations - i, numberOfEquations - i - 1 ) );
				results[i] = pcaResult;
				if( foundEquations < numberOfEquations ) foundEquations++;
				break;
			}
		}
		if( !found && foundEquations < numberOfEquations ) {
			results[ foundEquations ] = pcaResult;
			foundEquations++;
			changed = true;
		}
	}
}
