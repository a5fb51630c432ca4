/*
 * Row of the coverage_rate table; CoverageRateRecordDao reads its package-private fields.
 */
package org.jacoco.core.dao;

public class CoverageRateDto {

	final String project, className, method;

	final int covered;

	public CoverageRateDto(String project, String className, String method, int covered) {
		this.project = project;
		this.className = className;
		this.method = method;
		this.covered = covered;
	}

}
