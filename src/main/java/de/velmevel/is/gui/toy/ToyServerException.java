/*
 * Holds an error payload deserialised by Jackson from server JSON. The "errorDesc" field maps onto
 * the inherited message, and a single code and an array of codes are stored as ints.
 * getErrorCodeObjs turns the array into ToyError values.
 */
package de.velmevel.is.gui.toy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Arrays;

import unnamed.ErrorInfo;
import unnamed.ToyError;

/**
 * Unknown JSON fields are skipped instead of failing deserialisation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ToyServerException extends ErrorInfo {

	public void setErrorDesc(String errorDesc) {
		setMessage(errorDesc);
	}

	public String getErrorDesc() {
		return getMessage();
	}

	private int errorCode;

	private int[] errorCodes;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int[] getErrorCodes() {
		return errorCodes;
	}

	public void setErrorCodes(int[] errorCodes) {
		this.errorCodes = errorCodes;
	}

	/**
	 * Maps each code through ToyError.fromCode and substitutes TOY_UNEXPECTED_ERROR for unmapped
	 * codes, so the result has no null entries. A null code array returns null, not an empty
	 * array.
	 */
	public ToyError[] getErrorCodeObjs() {
		if (errorCodes != null) {
			ToyError[] tErrors = new ToyError[errorCodes.length];
			for (int i = 0; i < tErrors.length; i++) {
				tErrors[i] = ToyError.fromCode((errorCodes[i]));
				if (tErrors[i] == null) {
					tErrors[i] = ToyError.TOY_UNEXPECTED_ERROR;
				}
			}
			return tErrors;
		} else {
			return null;
		}
	}

	@Override
	public String toString() {
		return "ToyServerException [errorCode=" + errorCode + ", errorCodes=" + Arrays.toString(errorCodes) + "]";
	}

}
