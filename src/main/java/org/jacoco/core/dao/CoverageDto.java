/*
 * Row of the coverage_record table, passed to and from CoverageRecordDao, which reads its
 * package-private fields directly.
 */
package org.jacoco.core.dao;

public class CoverageDto {

	/**
	 * Not final because getTypeAll sets it after construction; it stays 0 on a new record.
	 */
	long id;

	final String project, className, method, line, methodMd5, lineMd5, type;

	final Integer projectId;

	public CoverageDto(String project, String className, String method, String line, String methodMd5,
			String lineMd5, String type) {
		// Leaves projectId null.
		this(project, className, method, line, methodMd5, lineMd5, type, null);
	}

	public CoverageDto(String project, String className, String method, String line, String methodMd5,
			String lineMd5, String type, Integer projectId) {
		this.project = project;
		this.className = className;
		this.method = method;
		this.line = line;
		this.methodMd5 = methodMd5;
		this.lineMd5 = lineMd5;
		this.type = type;
		this.projectId = projectId;
	}

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

}
