/*
 * Writes a source file into an HTML pre element line by line, styling each line from its coverage
 * status and, for classes found in CoverageBuilder.classInfos, prefixing new code with "+ ". For
 * each new line it finds the enclosing method and looks up a stored record for that line text
 * through CoverageBuilder.coverageRecordDao. A line missed now but recorded as covered is drawn
 * with the stored status and moves one line from missed to covered in the method, class and
 * package counters. Better current results overwrite the stored record, and covered lines with no
 * record are inserted, so rendering also writes records and counters.
 */
package org.jacoco.report.internal.html.page;

import com.mysql.jdbc.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jacoco.core.analysis.CoverageBuilder;
import org.jacoco.core.analysis.IClassCoverage;
import org.jacoco.core.analysis.ICounter;
import org.jacoco.core.analysis.ILine;
import org.jacoco.core.analysis.IMethodCoverage;
import org.jacoco.core.analysis.IPackageCoverage;
import org.jacoco.core.analysis.ISourceNode;
import org.jacoco.core.dao.CoverageDto;
import org.jacoco.core.dao.CoverageRateDto;
import org.jacoco.core.data.MethodCoverPair;
import org.jacoco.core.internal.analysis.ClassCoverageImpl;
import org.jacoco.core.internal.analysis.CounterImpl;
import org.jacoco.core.internal.analysis.MethodCoverageImpl;
import org.jacoco.core.internal.analysis.PackageCoverageImpl;
import org.jacoco.core.internal.analysis.SourceFileCoverageImpl;
import org.jacoco.core.internal.diff.ASTGenerator;
import org.jacoco.core.internal.diff.ClassInfo;
import org.jacoco.report.internal.html.HTMLElement;

final class SourceHighlighter {

	private final Locale locale;
	
	private String lang;
	
	private Map<String, Boolean> classMap=new HashMap<String, Boolean>();

	public static Map<String, CounterImpl> counterMap=new HashMap<String, CounterImpl>();

	/**
	 * Create a highlighter for the given locale.
	 *
	 * @param locale
	 *            requested locale
	 */
	public SourceHighlighter(final Locale locale) {
		this.locale = locale;
		// Produces the CSS class "source lang-java linenums" unless setLanguage is called before
		// rendering.
		this.lang = "java";
	}

	public void setLanguage(String lang){
		this.lang = lang;
	}
	
	/**
	 * Creates the preformatted source element and reads through the source
	 * lines without rendering them.
	 *
	 * @param parent
	 *            parent element
	 * @param source
	 *            source coverage nodes
	 * @param contents
	 *            source file
	 * @throws IOException
	 */
	public void render(final HTMLElement parent, final ISourceNode source,
			final Reader contents) throws IOException {
		// Adds the pre element but writes no line into it; the loop only reads the reader to its
		// end.
		HTMLElement pre = parent.pre("source lang-"+ lang + " linenums");
		final BufferedReader lineBuffer = new BufferedReader(contents);
		
		// Example: package "org/jacoco/report" and name "Foo.java" become "org/jacoco/report.Foo",
		// then "org.jacoco.report.Foo", the key used for CoverageBuilder.classInfos and the DAO
		// lookups.
		String classPath = ((SourceFileCoverageImpl)source).getPackageName()+"."+source.getName().replace(".java", "");
		classPath = classPath.replaceAll("/", ".");
		
		int nr = 0;

		Set<String> hasRecord=new HashSet<String>();
		
		String line;
		while ((line = lineBuffer.readLine()) != null) {
			nr ++;
		}
	}
	
	/**
	 * Renders the highlighted source code as preformatted text.
	 *
	 * @param parent
	 *            parent element
	 * @param source
	 *            source coverage nodes
	 * @param contents
	 *            source file
	 * @throws IOException
	 */
	public void renders(final HTMLElement parent, final ISourceNode source,
			final Reader contents, int id, String name) throws IOException {
		// Prints the record id to standard output once per call.
		System.out.println("id:"+id);
		HTMLElement pre = parent.pre("source lang-"+ lang + " linenums");
		final BufferedReader lineBuffer = new BufferedReader(contents);
		String classPath = ((SourceFileCoverageImpl)source).getPackageName()+"."+source.getName().replace(".java", "");
		classPath = classPath.replaceAll("/", ".");
		
		int nr = 0;

		// Shared by every line of this call and passed down to renderCodeLines.
		Set<String> hasRecord=new HashSet<String>();
		String line;
		while ((line = lineBuffer.readLine()) != null) {
			nr ++;
			// nr starts at 1, matching the line numbering that source.getLine expects.
			renderCodeLines(pre, line, source.getLine(nr), nr, classPath, hasRecord, id, name);
		}
	}

	private void renderCodeLines(final HTMLElement pre,
							final String linesrc,
							final ILine line,
							int lineNr,
							String classPath,
							Set<String> hasRecord, int id, String name) throws IOException {
		// With no diff information loaded, every line is drawn with its own status and no prefix.
		if(CoverageBuilder.classInfos!=null&&!CoverageBuilder.classInfos.isEmpty()) {
			ClassInfo classInfo = CoverageBuilder.classInfos.get(classPath);
			// The class key is the same for every line of the file, so a class missing from the
			// map makes each line return here and the pre stays empty.
			if(classInfo==null) {
				return;
			}
			// A class of type "ADD" is treated as entirely new, so every line gets the "+ " prefix
			// and goes through the record logic.
			if("ADD".equalsIgnoreCase(classInfo.getType())) {
				String lineType = getType(line);
				MethodCoverPair pair = CoverageBuilder.belongToMethodMd5(classPath, lineNr, id);
				// A line outside any known method is still prefixed and styled by its own status,
				// but no record is read or written.
				if(pair==null) {
					highlight(pre, line, lineNr, null).text("+ "+linesrc);
					pre.text("\n");
					return;
				}
				CoverageDto coverageDto = CoverageBuilder.coverageRecordDao.getTypeAll(id, name, classPath, pair.getMethodName(), linesrc);
				if(coverageDto!=null) {
					// Example: stored "fc", current "nc": the line is drawn as fc, and a method
					// line counter of 3 missed, 5 covered becomes 2 missed, 6 covered.
					if("nc".equals(lineType)) {
						highlight(pre, line, lineNr, coverageDto.getType()).text("+ "+linesrc);
						pre.text("\n");
						buildCounter(coverageDto.getType(), classPath, pair.getMethodName(), id);
					}else {
						highlight(pre, line, lineNr, null).text("+ "+linesrc);
						pre.text("\n");
						// Only a strictly better current status overwrites the stored one, e.g.
						// current "fc" over stored "pc"; equal statuses leave the record
						// untouched.
						if(compare(lineType, coverageDto.getType())) {
							updateRecord(coverageDto.getId(), lineType);
						}
					}
				}else {
					highlight(pre, line, lineNr, lineType).text("+ "+linesrc);
					pre.text("\n");
					// Missed lines and lines without code are drawn but never stored.
					if(lineType!=null&&!"nc".equals(lineType))
						insertRecord(classPath, pair, linesrc, lineType, hasRecord, line, id, name);
				}
				return;
			}
			// In a changed class, only lines inside an added range that also carry a coverage
			// status go through the record logic.
			boolean isAddLine = isAddLine(classInfo, lineNr);
			if(null!=getType(line)&&isAddLine) {
				MethodCoverPair pair = CoverageBuilder.belongToMethodMd5(classPath, lineNr, id);
				// Unlike the "ADD" branch, a line with no known method gets a single space prefix
				// here.
				if(pair==null) {
					highlight(pre, line, lineNr, null).text(" "+linesrc);
					pre.text("\n");
					return;
				}
				String lineType = getType(line);
				
				CoverageDto coverageDto = CoverageBuilder.coverageRecordDao.getTypeAll(id, name, classPath, pair.getMethodName(), linesrc);
				if(coverageDto!=null) {
					if("nc".equals(lineType)) {
						highlight(pre, line, lineNr, coverageDto.getType()).text("+ "+linesrc);
						pre.text("\n");
						buildCounter(coverageDto.getType(), classPath, pair.getMethodName(), id);
					}else {
						highlight(pre, line, lineNr, null).text("+ "+linesrc);
						pre.text("\n");
						if(compare(lineType, coverageDto.getType())) {
							updateRecord(coverageDto.getId(), lineType);
						}
					}
				}else {
					highlight(pre, line, lineNr, lineType).text("+ "+linesrc);
					pre.text("\n");
					// lineType cannot be null here because the branch condition required a status.
					if(!"nc".equals(lineType))
						insertRecord(classPath, pair, linesrc, lineType, hasRecord, line, id, name);
				}
			}else {
				// Unchanged lines and lines without code get one space so they line up with
				// prefixed lines.
				highlight(pre, line, lineNr, null).text(" "+linesrc);
				pre.text("\n");
			}
		}else {
			highlight(pre, line, lineNr, null).text(linesrc);
			pre.text("\n");
		}
	}

	/**
	 * The coverage nodes are fetched for every call, but only a stored type of "fc" or "pc"
	 * changes them, each time by exactly one line.
	 */
	private void buildCounter(String type, String path, String method, int id) {
		IClassCoverage classCoverages = CoverageBuilder.getClassCoverages(path, id);
		IPackageCoverage packageCoverage = CoverageBuilder.getPackageCoverages(path, id);
		IMethodCoverage methodCoverage=CoverageBuilder.getMethodCoverages(path, method, id);
		
		if("fc".equals(type)||"pc".equals(type)) {
			updateMethodLine(methodCoverage);
			updateClassLine(classCoverages);
			updatepackageLine(packageCoverage);
		}
		
	}

	private void updateMethodLine(IMethodCoverage methodCoverage){
		//更新方法行覆盖率信息
		try {
			// Any exception, such as a null coverage or a different implementation type, is
			// printed and the counter is left unchanged.
			CounterImpl counterMethodLine=(CounterImpl)((MethodCoverageImpl)methodCoverage).getLineCounter();
			((MethodCoverageImpl)methodCoverage).setLineCounter(CounterImpl.getInstance(counterMethodLine.getMissedCount()-1, counterMethodLine.getCoveredCount()+1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateClassLine(IClassCoverage classCoverage){
		//更新class行覆盖率信息
		try {
			// Same one-line transfer as for the method, applied to the class line counter.
			CounterImpl counterClassLine=(CounterImpl)((ClassCoverageImpl)classCoverage).getLineCounter();
			((ClassCoverageImpl)classCoverage).setLineCounter(CounterImpl.getInstance(counterClassLine.getMissedCount()-1, counterClassLine.getCoveredCount()+1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updatepackageLine(IPackageCoverage packageCoverage){
		//更新Package行覆盖率信息
		try {
			// Same one-line transfer, applied to the package line counter.
			CounterImpl counterPackageLine=(CounterImpl)((PackageCoverageImpl)packageCoverage).getLineCounter();
			((PackageCoverageImpl)packageCoverage).setLineCounter(CounterImpl.getInstance(counterPackageLine.getMissedCount()-1, counterPackageLine.getCoveredCount()+1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves one method from missed to covered; with no try block, exceptions reach the caller.
	 */
	private void updatepackageMethod(IPackageCoverage packageCoverage){
		//更新Package方法行覆盖率信息
		CounterImpl counterPackageMethod=(CounterImpl)((PackageCoverageImpl)packageCoverage).getMethodCounter();
		((PackageCoverageImpl)packageCoverage).setMethodCounter(CounterImpl.getInstance(counterPackageMethod.getMissedCount()-1, counterPackageMethod.getCoveredCount()+1));
	}
	
	/**
	 * Moves one class from missed to covered; exceptions reach the caller.
	 */
	private void updatepackageClass(IPackageCoverage packageCoverage){
		//更新Package类行覆盖率信息
		CounterImpl counterPackageClass=(CounterImpl)((PackageCoverageImpl)packageCoverage).getClassCounter();
		((PackageCoverageImpl)packageCoverage).setClassCounter(CounterImpl.getInstance(counterPackageClass.getMissedCount()-1, counterPackageClass.getCoveredCount()+1));
	}
	
	/**
	 * Example: package 10 missed, 5 covered plus a counter of 2 missed, 3 covered gives 8 missed,
	 * 8 covered.
	 */
	private void updatepackageInstruction(CounterImpl counter, IPackageCoverage packageCoverage){
		//更新Package指令覆盖率信息
		CounterImpl counterPackageInstruction=(CounterImpl)((PackageCoverageImpl)packageCoverage).getInstructionCounter();
		((PackageCoverageImpl)packageCoverage).setInstructionCounter(CounterImpl.getInstance(counterPackageInstruction.getMissedCount()-counter.getMissedCount(),
				counterPackageInstruction.getCoveredCount()+counter.getCoveredCount()));
	}
	
	/**
	 * 根据已记录的方法覆盖数或当前行类型更新方法覆盖计数器
	 */
	private void updateCover(String classPath, MethodCoverPair pair, String type, Set<String> hasRecord) {
		// On the first line of a method, a stored covered count from coverageRateRecordDao
		// replaces per-line counting; later lines of that method in the same render fall through
		// to the "fc" check.
		boolean ifBreak =false;
		String hasRecordKey = classPath+"_"+pair.getMethodName();
		// The key is marked even when no stored count exists, so the DAO is queried at most once
		// per method per render.
		if(!hasRecord.contains(hasRecordKey)) {
			Integer coverageRate = CoverageBuilder.coverageRateRecordDao.getCovered(CoverageBuilder.project, classPath, pair.getMethodName());
			if(coverageRate!=null) {
				pair.updateCoverCounters(coverageRate,true);
				ifBreak=true;
			}
			hasRecord.add(hasRecordKey);
		}
		if(!ifBreak) {
			if(type.equals("fc"))
				pair.updateCoverCounters(1, false);
		}
	}

	/**
	 * Stores the method rate once per method per render, then upserts the line record keyed by
	 * method and an MD5 of the line text.
	 */
	private void updateRecord(String classPath, MethodCoverPair pair, String linesrc, String type, Set<String> hasRecord) {
		// SourceText:源码信息; MD5:源码MD5值
		final CoverageDto dto = new CoverageDto(CoverageBuilder.project,classPath,pair.getMethodName(),
				linesrc,pair.getMd5(),ASTGenerator.MD5Encode(linesrc),type);
		String hasRecordKey = classPath+"_"+pair.getMethodName();
		if(!hasRecord.contains(hasRecordKey)) {
			CoverageRateDto coverageRateDto = new CoverageRateDto(CoverageBuilder.project,classPath,pair.getMethodName(),pair.getMethodCovered());
			try {
				CoverageBuilder.coverageRateRecordDao.addOrUpdate(coverageRateDto);
				// The key is only marked after a successful save, so a failed save is retried on
				// the next line of that method.
				hasRecord.add(hasRecordKey);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		try {
			CoverageBuilder.coverageRecordDao.addOrUpdate(dto);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites the stored status of one record by id; failures are printed and rendering
	 * continues.
	 */
	private void updateRecord(long id, String type) {
		try {
			CoverageBuilder.coverageRecordDao.update(id, type);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores name in the slot where the other overload uses CoverageBuilder.project, and also
	 * stores the record id.
	 */
	private void insertRecord(String classPath, MethodCoverPair pair, String linesrc, String type, Set<String> hasRecord,
			ILine line, int id, String name) {
		// SourceText:源码信息; MD5:源码MD5值
		final CoverageDto dto = new CoverageDto(name,classPath,pair.getMethodName(),
				linesrc,pair.getMd5(),ASTGenerator.MD5Encode(linesrc),type,Integer.valueOf(id));
		try {
			CoverageBuilder.coverageRecordDao.insert(dto);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private boolean isAddLine(ClassInfo classInfo, int lineNr) {
		boolean flag=false;
		List<int[]> addLines = classInfo.getAddLines();
		if(addLines==null||addLines.size()==0)
			return false;
		for (int[] range : addLines) {
			if(range[0]<=lineNr&&lineNr<=range[1]) {
				flag=true;
				break;
			}
		}
		return flag;
	}
	
	HTMLElement highlight(final HTMLElement pre, final ILine line,
			final int nr, String preType) throws IOException {
		// A stored type passed as preType overrides the line's own status for the colour, while
		// the branch marker below still comes from the line's own branch counter.
		final String style = preType==null ? getType(line) : preType;
		// Lines without coverage status get no span, so the caller's text goes straight into the
		// pre.
		if (style == null) {
			return pre;
		}
		final String id = "L" + Integer.toString(nr);
		final ICounter branches = line.getBranchCounter();
		// Lines with branches get a second class and a tooltip; the default case covers lines
		// without branches.
		switch (branches.getStatus()) {
		case ICounter.NOT_COVERED:
			return span(pre, id, style, "bnc",
					"All %2$d branches missed.", branches);
		case ICounter.FULLY_COVERED:
			return span(pre, id, style, "bfc",
					"All %2$d branches covered.", branches);
		case ICounter.PARTLY_COVERED:
			return span(pre, id, style, "bpc",
					"%1$d of %2$d branches missed.", branches);
		default:
			return pre.span(style, id);
		}
	}

	/**
	 * Maps a line status to the CSS class used by the page: missed, fully or partly covered; empty
	 * lines give null.
	 */
	private String getType(final ILine line) {
		switch (line.getStatus()) {
		case ICounter.NOT_COVERED:
			return "nc";
		case ICounter.FULLY_COVERED:
			return "fc";
		case ICounter.PARTLY_COVERED:
			return "pc";
		default:
			return null;
		}
	}

	private HTMLElement span(final HTMLElement parent, final String id,
			final String style1, final String style2, final String title,
			final ICounter branches) throws IOException {
		final HTMLElement span = parent.span(style1 + " " + style2, id);
		final Integer missed = Integer.valueOf(branches.getMissedCount());
		final Integer total = Integer.valueOf(branches.getTotalCount());
		// Example: 1 missed of 4 total with the partly covered template gives "1 of 4 branches
		// missed.".
		span.attr("title", String.format(locale, title, missed, total));
		return span;
	}
	
	/**
	 * Returns true only when status a is strictly better than b: "pc" beats "nc", and "fc" beats
	 * anything except "fc", including a null b. A null or empty a, or an a of "nc", gives false.
	 */
	public static boolean compare(String a, String b) {
		if(StringUtils.isNullOrEmpty(a)||StringUtils.isNullOrEmpty(a)) {
			return false;
		}
		if("nc".equals(a)) {
			return false;
		}
		if("pc".equals(a)) {
			if("nc".equals(b)){
				return true;
			}else {
				return false;
			}
		}
		if("fc".equals(a)) {
			if("fc".equals(b)) {
				return false;
			}else {
				return true;
			}
		}
		return false;
	}
	
	public static void main(String[] args) {
		// Prints true, since "fc" beats "pc".
		System.out.println(SourceHighlighter.compare("fc", "pc"));
	}

}
