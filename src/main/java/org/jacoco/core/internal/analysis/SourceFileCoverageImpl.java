/*
 * Per-line coverage of one source file, built by adding counters line by line.
 */
package org.jacoco.core.internal.analysis;

import java.util.HashMap;
import java.util.Map;

import org.jacoco.core.analysis.CoverageNodeImpl;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ILine;
import org.jacoco.core.analysis.ISourceNode;

public class SourceFileCoverageImpl extends CoverageNodeImpl implements ISourceNode {

	private final String packageName;

	/**
	 * Holds only lines that received an increment.
	 */
	private final Map<Integer, LineImpl> lines = new HashMap<>();

	public SourceFileCoverageImpl(String name, String packageName) {
		super(name);
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void increment(ICounter instructions, ICounter branches, int line) {
		LineImpl old = getLine(line);
		lines.put(line, new LineImpl(add(old.instructions, instructions), add(old.getBranchCounter(), branches)));
	}

	private static ICounter add(ICounter a, ICounter b) {
		return CounterImpl.getInstance(a.getMissedCount() + b.getMissedCount(), a.getCoveredCount() + b.getCoveredCount());
	}

	public LineImpl getLine(int nr) {
		LineImpl line = lines.get(nr);
		// Never null: an absent line yields fresh zero counters, which are not stored.
		return line == null ? new LineImpl(CounterImpl.getInstance(0, 0), CounterImpl.getInstance(0, 0)) : line;
	}

}
