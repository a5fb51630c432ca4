/*
 * Change type of a class and a list of int arrays; the tests pass ADD with null and MODIFY with
 * one array.
 */
package org.jacoco.core.internal.diff;

import java.util.List;

public class ClassInfo {

	private final String type;

	private final List<int[]> addLines;

	public ClassInfo(String type, List<int[]> addLines) {
		this.type = type;
		this.addLines = addLines;
	}

	public String getType() {
		return type;
	}

	public List<int[]> getAddLines() {
		return addLines;
	}

}
