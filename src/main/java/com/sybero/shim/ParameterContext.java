/*
 * Single-method lookup of a string parameter by name, usable as a lambda.
 */
package com.sybero.shim;

@FunctionalInterface
public interface ParameterContext {

	public String getParameter(String name);
}
