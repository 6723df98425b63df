/*
 * Request parameters carrying two ids, set together by create. The private constructor leaves no
 * other way to build one.
 */
package unnamed;

public class IdPairParams extends RequestParams<IdPairParams> {
    public Long id;
    public Long otherId;

    private IdPairParams() {
        super();
    }

    public static IdPairParams create(Long id, Long otherId) {
        IdPairParams params = new IdPairParams();
        params.id = id;
        params.otherId = otherId;
        return params;
    }
}
