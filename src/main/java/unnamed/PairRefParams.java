/*
 * Request parameters with two ids set by create. An optional refId is added through withRefId,
 * which returns the same object.
 */
package unnamed;

public class PairRefParams extends RequestParams<PairRefParams> {
    public Long id;
    public Long otherId;
    public Long refId;

    private PairRefParams() {
        super();
    }

    public static PairRefParams create(Long id, Long otherId) {
        PairRefParams params = new PairRefParams();
        params.id = id;
        params.otherId = otherId;
        return params;
    }

    public PairRefParams withRefId(Long refId) {
        this.refId = refId;
        return this;
    }
}
