/*
 * Named coverage node holding line, instruction, method and class counters, each replaceable
 * through its setter.
 */
package org.jacoco.core.analysis;

import org.jacoco.core.internal.analysis.CounterImpl;

public class CoverageNodeImpl {

	private final String name;

	/**
	 * All four counters start as this one zero counter; sharing it is harmless because CounterImpl
	 * has no setters, and the setters replace the reference rather than change it.
	 */
	private ICounter lineCounter = CounterImpl.getInstance(0, 0);

	private ICounter instructionCounter = lineCounter;

	private ICounter methodCounter = lineCounter;

	private ICounter classCounter = lineCounter;

	public CoverageNodeImpl(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public ICounter getLineCounter() {
		return lineCounter;
	}

	public void setLineCounter(ICounter lineCounter) {
		this.lineCounter = lineCounter;
	}

	public ICounter getInstructionCounter() {
		return instructionCounter;
	}

	public void setInstructionCounter(ICounter instructionCounter) {
		this.instructionCounter = instructionCounter;
	}

	public ICounter getMethodCounter() {
		return methodCounter;
	}

	public void setMethodCounter(ICounter methodCounter) {
		this.methodCounter = methodCounter;
	}

	public ICounter getClassCounter() {
		return classCounter;
	}

	public void setClassCounter(ICounter classCounter) {
		this.classCounter = classCounter;
	}

}
