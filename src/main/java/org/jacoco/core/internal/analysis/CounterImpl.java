/*
 * Immutable pair of missed and covered counts; each getInstance call builds a new object.
 */
package org.jacoco.core.internal.analysis;

import org.jacoco.core.analysis.ICounter;

public class CounterImpl implements ICounter {

	private final int missed;

	private final int covered;

	private CounterImpl(int missed, int covered) {
		this.missed = missed;
		this.covered = covered;
	}

	public static CounterImpl getInstance(int missed, int covered) {
		return new CounterImpl(missed, covered);
	}

	public int getMissedCount() {
		return missed;
	}

	public int getCoveredCount() {
		return covered;
	}

	public int getTotalCount() {
		return missed + covered;
	}

	public int getStatus() {
		// Missed sets bit 1 and covered sets bit 2, so (1, 1) gives 3, PARTLY_COVERED, and (0, 0)
		// gives EMPTY.
		return (missed > 0 ? NOT_COVERED : EMPTY) | (covered > 0 ? FULLY_COVERED : EMPTY);
	}

}
