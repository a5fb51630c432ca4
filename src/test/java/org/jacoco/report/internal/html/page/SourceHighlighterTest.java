/*
 * Tests rendering and merging against a live database reached through
 * SourceHighlighterExample.connect, always under report id 2 and project test. Before each test
 * the coverage_record rows of project test are deleted so that earlier runs do not leak in. Each
 * test that calls renders sets the static classInfos first, because that field persists across
 * tests.
 */
package org.jacoco.report.internal.html.page;

import static java.util.Arrays.asList;
import static org.jacoco.report.internal.html.page.SourceHighlighterExample.CLASS;
import static org.jacoco.report.internal.html.page.SourceHighlighterExample.renders;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Collections;
import java.util.Locale;

import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.CoverageNodeImpl;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.internal.analysis.SourceFileCoverageImpl;
import org.jacoco.core.internal.diff.ClassInfo;
import org.jacoco.report.internal.html.HTMLElement;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SourceHighlighterTest {

	/**
	 * Expected opening markup: the div and a pre in lang-java.
	 */
	private static final String PRE = "<div><pre class=\"source lang-java linenums\">";

	private static Connection connection;

	@BeforeClass
	public static void connect() throws Exception {
		connection = SourceHighlighterExample.connect();
	}

	@Before
	public void deleteRecords() throws Exception {
		connection.createStatement().executeUpdate("DELETE FROM coverage_record WHERE project = 'test'");
	}

	private static void assertLineCounters(int missed, int covered) {
		// The method, class and package nodes of Calc under id 2 must all show the given counts.
		for (Object node : asList(CoverageBuilder.getMethodCoverages(CLASS, "sum", 2),
				CoverageBuilder.getClassCoverages(CLASS, 2), CoverageBuilder.getPackageCoverages(CLASS, 2))) {
			ICounter lines = ((CoverageNodeImpl) node).getLineCounter();
			// Comparing joined strings reports both counts together on failure.
			assertEquals(missed + " " + covered, lines.getMissedCount() + " " + lines.getCoveredCount());
		}
	}

	@Test
	public void rendersFullReport() throws Exception {
		// Null classInfos gives the full report, with no diff prefix on any line.
		CoverageBuilder.classInfos = null;
		assertEquals(PRE + "package org.demo;\n\npublic class Calc {\n\tint sum(int n) {\n"
				+ "<span class=\"fc\" id=\"L5\">\t\tint s = 0;</span>\n"
				+ "<span class=\"pc bpc\" id=\"L6\" title=\"1 of 2 branches missed.\">"
				+ "\t\tfor (int i = 1; i &lt;= n; i++)</span>\n<span class=\"nc\" id=\"L7\">\t\t\ts += i;</span>\n"
				+ "<span class=\"nc\" id=\"L8\">\t\treturn s;</span>\n\t}\n}\n</pre></div>",
				renders(2, "test", asList(5, 6)));
	}

	@Test
	public void renderWritesEmptyPreInLanguage() throws Exception {
		StringWriter writer = new StringWriter();
		HTMLElement div = new HTMLElement(writer, "div");
		SourceHighlighter highlighter = new SourceHighlighter(Locale.ENGLISH);
		// The language shows up in the pre's class as lang-kotlin.
		highlighter.setLanguage("kotlin");
		highlighter.render(div, new SourceFileCoverageImpl("A.java", "p"), new StringReader("a\nb"));
		// a child its caller closed is not closed again
		div.span("nc", "L1").close();
		div.close();
		assertEquals("<div><pre class=\"source lang-kotlin linenums\"></pre><span class=\"nc\" id=\"L1\"></span></div>",
				writer.toString());
	}

	@Test
	public void compareTellsBetterCoverage() {
		// Going by these pairs, fc ranks above pc above nc, equal values give false, a null second
		// loses to fc and a null first does not beat nc.
		assertTrue(SourceHighlighter.compare("fc", "pc"));
		assertTrue(SourceHighlighter.compare("fc", null));
		assertTrue(SourceHighlighter.compare("pc", "nc"));
		assertFalse(SourceHighlighter.compare("fc", "fc"));
		assertFalse(SourceHighlighter.compare("pc", "fc"));
		assertFalse(SourceHighlighter.compare("nc", "nc"));
		assertFalse(SourceHighlighter.compare(null, "nc"));
	}

	@Test
	public void newClassMergesRecordsOfEarlierRuns() throws Exception {
		CoverageBuilder.classInfos = Collections.singletonMap(CLASS, new ClassInfo("ADD", null));
		assertTrue(renders(2, "test", asList(5, 6, 8)).contains("<span class=\"nc\" id=\"L7\">+ \t\t\ts += i;</span>"));
		// line 6 is now better than its record pc, line 7 is recorded for the first time
		renders(2, "test", asList(5, 6, 7, 8));
		// A run with nothing covered still shows every line fc because the earlier records win,
		// while the branch title follows this run's zero taken branches.
		assertEquals(PRE + "+ package org.demo;\n+ \n+ public class Calc {\n+ \tint sum(int n) {\n"
				+ "<span class=\"fc\" id=\"L5\">+ \t\tint s = 0;</span>\n"
				+ "<span class=\"fc bnc\" id=\"L6\" title=\"All 2 branches missed.\">"
				+ "+ \t\tfor (int i = 1; i &lt;= n; i++)</span>\n<span class=\"fc\" id=\"L7\">+ \t\t\ts += i;</span>\n"
				+ "<span class=\"fc\" id=\"L8\">+ \t\treturn s;</span>\n+ \t}\n+ }\n</pre></div>",
				renders(2, "test", asList()));
		// The counters follow the merged result, 4 covered, not this run's 4 missed.
		assertLineCounters(0, 4);
	}

	@Test
	public void modifiedClassMergesOnlyAddedLines() throws Exception {
		CoverageBuilder.classInfos = Collections.singletonMap(CLASS, new ClassInfo("MODIFY", asList(new int[] { 6, 7 })));
		renders(2, "test", asList(5, 6, 7, 8));
		assertEquals(PRE + " package org.demo;\n \n public class Calc {\n \tint sum(int n) {\n"
				+ "<span class=\"nc\" id=\"L5\"> \t\tint s = 0;</span>\n"
				+ "<span class=\"fc bnc\" id=\"L6\" title=\"All 2 branches missed.\">"
				+ "+ \t\tfor (int i = 1; i &lt;= n; i++)</span>\n<span class=\"fc\" id=\"L7\">+ \t\t\ts += i;</span>\n"
				+ "<span class=\"nc\" id=\"L8\"> \t\treturn s;</span>\n \t}\n }\n</pre></div>",
				renders(2, "test", asList()));
		// Two lines merged as covered, two still missed.
		assertLineCounters(2, 2);
		// A classInfos that lacks Calc leaves the pre empty.
		CoverageBuilder.classInfos = Collections.singletonMap("org.demo.Other", new ClassInfo("ADD", null));
		assertEquals(PRE + "</pre></div>", renders(2, "test", asList()));
	}

}
