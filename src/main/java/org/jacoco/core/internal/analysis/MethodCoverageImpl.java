/*
 * Method coverage node with a source hash and an inclusive line range;
 * CoverageBuilder.belongToMethodMd5 returns this hash for the first method whose range holds a
 * given line.
 */
package org.jacoco.core.internal.analysis;

import org.jacoco.core.analysis.CoverageNodeImpl;
import org.jacoco.core.analysis.IMethodCoverage;

public class MethodCoverageImpl extends CoverageNodeImpl implements IMethodCoverage {

	private final String md5;

	private final int firstLine;

	private final int lastLine;

	public MethodCoverageImpl(String name, String md5, int firstLine, int lastLine) {
		super(name);
		this.md5 = md5;
		this.firstLine = firstLine;
		this.lastLine = lastLine;
	}

	public String getMd5() {
		return md5;
	}

	public int getFirstLine() {
		return firstLine;
	}

	public int getLastLine() {
		return lastLine;
	}

}
