package unnamed;

/**
 * Transforms PARAM into RESULT and returns it.
 *
 */
public interface Transformer<RESULT, PARAM> {
	/**
	 * Maps one PARAM to a RESULT.
	 */
	RESULT apply(PARAM param);
}
