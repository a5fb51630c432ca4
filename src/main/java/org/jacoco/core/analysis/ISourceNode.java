/*
 * Named source unit whose coverage is looked up line by line.
 */
package org.jacoco.core.analysis;

public interface ISourceNode {

	String getName();

	ILine getLine(int nr);

}
