/*
 * Coverage status and branch counter of one source line.
 */
package org.jacoco.core.analysis;

public interface ILine {

	int getStatus();

	ICounter getBranchCounter();

}
