/*
 * Streams HTML to a writer: the constructor writes the open start tag, attributes append to it,
 * and the first text or child ends it. Only one child is tracked, and writing text, opening
 * another child or closing the parent closes it first.
 */
package org.jacoco.report.internal.html;

import java.io.IOException;
import java.io.Writer;

public class HTMLElement {

	private final Writer writer;

	private final String name;

	private boolean startTagOpen = true;

	private HTMLElement child;

	private boolean closed;

	public HTMLElement(Writer writer, String name) throws IOException {
		this.writer = writer;
		this.name = name;
		writer.write("<" + name);
	}

	/**
	 * Must come before any text or child, since after that the start tag is already ended.
	 */
	public void attr(String name, String value) throws IOException {
		writer.write(" " + name + "=\"" + escape(value) + "\"");
	}

	/** Ends the start tag and closes the open child before content is written. */
	private void content() throws IOException {
		if (startTagOpen) {
			writer.write(">");
			startTagOpen = false;
		}
		if (child != null) {
			child.close();
			child = null;
		}
	}

	public void text(String text) throws IOException {
		content();
		writer.write(escape(text));
	}

	private HTMLElement element(String name, String classattr) throws IOException {
		content();
		child = new HTMLElement(writer, name);
		child.attr("class", classattr);
		return child;
	}

	public HTMLElement pre(String classattr) throws IOException {
		return element("pre", classattr);
	}

	public HTMLElement span(String classattr, String id) throws IOException {
		HTMLElement span = element("span", classattr);
		span.attr("id", id);
		return span;
	}

	public void close() throws IOException {
		// The flag makes repeated calls write the end tag only once.
		if (!closed) {
			content();
			writer.write("</" + name + ">");
			closed = true;
		}
	}

	private static String escape(String text) {
		// Ampersands are replaced first so that the entities added later are not escaped again;
		// e.g. i <= n becomes i &lt;= n.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

}
