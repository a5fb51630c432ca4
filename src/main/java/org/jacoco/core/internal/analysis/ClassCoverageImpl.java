/*
 * Class coverage node holding its method nodes, which CoverageBuilder scans by name and by line
 * range; the list passed in is stored as is.
 */
package org.jacoco.core.internal.analysis;

import java.util.List;

import org.jacoco.core.analysis.CoverageNodeImpl;
import org.jacoco.core.analysis.IClassCoverage;

public class ClassCoverageImpl extends CoverageNodeImpl implements IClassCoverage {

	private final List<MethodCoverageImpl> methods;

	public ClassCoverageImpl(String name, List<MethodCoverageImpl> methods) {
		super(name);
		this.methods = methods;
	}

	public List<MethodCoverageImpl> getMethods() {
		return methods;
	}

}
