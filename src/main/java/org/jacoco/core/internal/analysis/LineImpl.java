/*
 * Instruction and branch counters of one line; instructions is package-private so
 * SourceFileCoverageImpl can merge it.
 */
package org.jacoco.core.internal.analysis;

import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ILine;

public class LineImpl implements ILine {

	final ICounter instructions;

	private final ICounter branches;

	public LineImpl(ICounter instructions, ICounter branches) {
		this.instructions = instructions;
		this.branches = branches;
	}

	public int getStatus() {
		// E.g. fully covered instructions (2) with a half-taken branch (3) give 3.
		return instructions.getStatus() | branches.getStatus();
	}

	public ICounter getBranchCounter() {
		return branches;
	}

}
