/*
 * Wraps a backend reply whose value sits under result; Jackson fills it through setResult and
 * skips any other reply fields.
 */
package de.velmevel.is.gui;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply wrapper of the backend: {"result": X}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReqResult<T> {

	protected T result;

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}

	@Override
	public String toString() {
		return "ReqResult [result=" + result + "]";
	}
}
