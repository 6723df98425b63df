/*
 * create fixes the two ids. withRefId optionally sets refId, which otherwise stays null, and
 * returns this for chaining.
 */
package unnamed;

public class PairRefQueryParams extends RequestParams<PairRefQueryParams> {
    public Long id;
    public Long otherId;
    public Long refId;

    private PairRefQueryParams() {
        super();
    }

    public static PairRefQueryParams create(Long id, Long otherId) {
        PairRefQueryParams params = new PairRefQueryParams();
        params.id = id;
        params.otherId = otherId;
        return params;
    }

    public PairRefQueryParams withRefId(Long refId) {
        this.refId = refId;
        return this;
    }
}
