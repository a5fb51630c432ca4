/*
 * Method name and hash with a covered count that can be reset or accumulated.
 */
package org.jacoco.core.data;

public class MethodCoverPair {

	private final String methodName;

	private final String md5;

	private int methodCovered;

	public MethodCoverPair(String methodName, String md5) {
		this.methodName = methodName;
		this.md5 = md5;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getMd5() {
		return md5;
	}

	public int getMethodCovered() {
		return methodCovered;
	}

	public void updateCoverCounters(int covered, boolean reset) {
		// E.g. from 3, (2, false) gives 5, then (1, true) gives 1.
		methodCovered = reset ? covered : methodCovered + covered;
	}

}
