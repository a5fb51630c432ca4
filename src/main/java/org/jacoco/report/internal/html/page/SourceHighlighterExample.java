/*
 * Runnable demo that builds one run's coverage for a fixed ten-line class, registers it in
 * CoverageBuilder and renders it through SourceHighlighter into an HTML string; the tests call
 * connect and renders directly. connect must run first because it installs the DAOs in
 * CoverageBuilder's static fields.
 */
package org.jacoco.report.internal.html.page;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.dao.CoverageRateRecordDao;
import org.jacoco.core.dao.CoverageRecordDao;
import org.jacoco.core.internal.analysis.ClassCoverageImpl;
import org.jacoco.core.internal.analysis.CounterImpl;
import org.jacoco.core.internal.analysis.MethodCoverageImpl;
import org.jacoco.core.internal.analysis.PackageCoverageImpl;
import org.jacoco.core.internal.analysis.SourceFileCoverageImpl;
import org.jacoco.core.internal.diff.ASTGenerator;
import org.jacoco.core.internal.diff.ClassInfo;
import org.jacoco.report.internal.html.HTMLElement;

/**
 * Renders the report of the new class org.demo.Calc, whose code lines 5 to 8
 * are covered where they are given as arguments, merged with the records of
 * earlier runs, and prints the line counter of its method.
 */
public class SourceHighlighterExample {

	static final String CLASS = "org.demo.Calc";

	static final String[] LINES = { "package org.demo;", "", "public class Calc {", "\tint sum(int n) {",
			"\t\tint s = 0;", "\t\tfor (int i = 1; i <= n; i++)", "\t\t\ts += i;", "\t\treturn s;", "\t}", "}" };

	static Connection connect() throws SQLException {
		// The URL comes from system property jdbc.url, with a built-in default.
		Connection connection = DriverManager.getConnection(
				System.getProperty("jdbc.url", "jdbc:mysql://localhost:3306/test?user=root&useSSL=false"));
		CoverageBuilder.coverageRecordDao = new CoverageRecordDao(connection);
		CoverageBuilder.coverageRateRecordDao = new CoverageRateRecordDao(connection);
		return connection;
	}

	/** Builds this run's coverage of Calc for report id, as an analyzer would, and renders it. */
	static String renders(int id, String name, List<Integer> covered) throws IOException {
		SourceFileCoverageImpl source = new SourceFileCoverageImpl("Calc.java", "org/demo");
		int hits = 0;
		for (int nr = 5; nr <= 8; nr++) {
			// One instruction per line, covered or missed, so covered [5, 6] gives hits 2.
			int hit = covered.contains(nr) ? 1 : 0;
			hits += hit;
			source.increment(CounterImpl.getInstance(1 - hit, hit), CounterImpl.getInstance(0, 0), nr);
		}
		// the loop's two branches: the exit is taken when the loop is reached, the body when it runs
		int taken = covered.contains(6) ? covered.contains(7) ? 2 : 1 : 0;
		source.increment(CounterImpl.getInstance(0, 0), CounterImpl.getInstance(2 - taken, taken), 6);
		MethodCoverageImpl method = new MethodCoverageImpl("sum",
				ASTGenerator.MD5Encode(String.join("\n", Arrays.copyOfRange(LINES, 3, 9))), 4, 9);
		ClassCoverageImpl classCoverage = new ClassCoverageImpl(CLASS, Collections.singletonList(method));
		PackageCoverageImpl packageCoverage = new PackageCoverageImpl("org/demo");
		// Four lines are measured, so [5, 6] gives (2, 2); the one immutable counter is set on the
		// method, class and package alike.
		ICounter lines = CounterImpl.getInstance(4 - hits, hits);
		method.setLineCounter(lines);
		classCoverage.setLineCounter(lines);
		packageCoverage.setLineCounter(lines);
		// Registered before rendering so that lookups by id and class name find this run's nodes.
		CoverageBuilder.addClass(id, packageCoverage, classCoverage);

		StringWriter writer = new StringWriter();
		HTMLElement div = new HTMLElement(writer, "div");
		new SourceHighlighter(Locale.ENGLISH).renders(div, source, new StringReader(String.join("\n", LINES)), id,
				name);
		// Closing the div also closes its open child, completing the markup.
		div.close();
		return writer.toString();
	}

	public static void main(String[] args) throws Exception {
		connect();
		// Marks Calc as an added class, which the tests show makes rendering merge earlier
		// records.
		CoverageBuilder.classInfos = Collections.singletonMap(CLASS, new ClassInfo("ADD", null));
		List<Integer> covered = new ArrayList<>();
		for (String arg : args) {
			// Each argument must be a line number; a non-numeric one throws NumberFormatException.
			covered.add(Integer.valueOf(arg));
		}
		System.out.println(renders(1, "demo", covered));
		// Read after rendering: the tests show that for an added class it then reflects merged
		// records, not only this run's hits.
		ICounter lines = ((MethodCoverageImpl) CoverageBuilder.getMethodCoverages(CLASS, "sum", 1))
				.getLineCounter();
		System.out.println("sum lines: " + lines.getMissedCount() + " missed, " + lines.getCoveredCount() + " covered");
	}

}
