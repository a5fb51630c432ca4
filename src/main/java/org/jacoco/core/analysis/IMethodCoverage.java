/*
 * Marker type for a method coverage node; it declares no members.
 */
package org.jacoco.core.analysis;

public interface IMethodCoverage {
}
