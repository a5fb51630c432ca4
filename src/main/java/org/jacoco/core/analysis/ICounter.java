/*
 * Counter of missed and covered items whose status constants combine as bits.
 */
package org.jacoco.core.analysis;

public interface ICounter {

	int EMPTY = 0;

	int NOT_COVERED = 1;

	int FULLY_COVERED = 2;

	int PARTLY_COVERED = 3;

	int getMissedCount();

	int getCoveredCount();

	int getTotalCount();

	int getStatus();

}
