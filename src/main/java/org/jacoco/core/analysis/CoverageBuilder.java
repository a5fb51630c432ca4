/*
 * Static registry linking each report id and class name to its class and package coverage, plus
 * settings and DAOs shared by rendering code. addClass stores both nodes under the key id + ":" +
 * class name, and every getter rebuilds that key, so lookups need the same id and class name used
 * when adding.
 */
package org.jacoco.core.analysis;

import java.util.HashMap;
import java.util.Map;

import org.jacoco.core.dao.CoverageRateRecordDao;
import org.jacoco.core.dao.CoverageRecordDao;
import org.jacoco.core.data.MethodCoverPair;
import org.jacoco.core.internal.analysis.ClassCoverageImpl;
import org.jacoco.core.internal.analysis.MethodCoverageImpl;
import org.jacoco.core.internal.analysis.PackageCoverageImpl;
import org.jacoco.core.internal.diff.ClassInfo;

public class CoverageBuilder {

	/** Changed classes by dotted class name; null or empty for a full report. */
	public static Map<String, ClassInfo> classInfos;

	public static String project;

	public static CoverageRecordDao coverageRecordDao;

	public static CoverageRateRecordDao coverageRateRecordDao;

	/**
	 * E.g. id 2 and org.demo.Calc give key 2:org.demo.Calc; adding again under a key replaces its
	 * entry.
	 */
	private static final Map<String, ClassCoverageImpl> classes = new HashMap<>();

	/**
	 * Also keyed by class name, so getPackageCoverages takes a class name, not a package name.
	 */
	private static final Map<String, PackageCoverageImpl> packages = new HashMap<>();

	public static void addClass(int id, PackageCoverageImpl packageCoverage, ClassCoverageImpl classCoverage) {
		classes.put(id + ":" + classCoverage.getName(), classCoverage);
		packages.put(id + ":" + classCoverage.getName(), packageCoverage);
	}

	public static IClassCoverage getClassCoverages(String path, int id) {
		return classes.get(id + ":" + path);
	}

	public static IPackageCoverage getPackageCoverages(String path, int id) {
		return packages.get(id + ":" + path);
	}

	public static IMethodCoverage getMethodCoverages(String path, String method, int id) {
		for (MethodCoverageImpl methodCoverage : classes.get(id + ":" + path).getMethods()) {
			if (methodCoverage.getName().equals(method)) {
				return methodCoverage;
			}
		}
		return null;
	}

	public static MethodCoverPair belongToMethodMd5(String path, int lineNr, int id) {
		for (MethodCoverageImpl methodCoverage : classes.get(id + ":" + path).getMethods()) {
			if (methodCoverage.getFirstLine() <= lineNr && lineNr <= methodCoverage.getLastLine()) {
				return new MethodCoverPair(methodCoverage.getName(), methodCoverage.getMd5());
			}
		}
		return null;
	}

}
