/*
 * Package coverage node adding only its type to the named node.
 */
package org.jacoco.core.internal.analysis;

import org.jacoco.core.analysis.CoverageNodeImpl;
import org.jacoco.core.analysis.IPackageCoverage;

public class PackageCoverageImpl extends CoverageNodeImpl implements IPackageCoverage {

	public PackageCoverageImpl(String name) {
		super(name);
	}

}
