/*
 * Request parameters for a filter keyed by an id, assembled fluently. create sets the id, and each
 * with method sets one optional field and returns the same object, so calls chain in any order.
 * Fields left unset stay null, and the inherited flag setters can be mixed into the same chain.
 */
package unnamed;

public class IdFilterParams extends RequestParams<IdFilterParams> {
    public Long id;
    public Long firstRefId;
    public Long secondRefId;
    public String query;
    public Integer count;
    public String key;
    public String value;

    private IdFilterParams() {
        super();
    }

    public static IdFilterParams create(Long id) {
        IdFilterParams params = new IdFilterParams();
        params.id = id;
        return params;
    }

    public IdFilterParams withFirstRefId(Long firstRefId) {
        this.firstRefId = firstRefId;
        return this;
    }

    public IdFilterParams withSecondRefId(Long secondRefId) {
        this.secondRefId = secondRefId;
        return this;
    }

    public IdFilterParams withQuery(String query) {
        this.query = query;
        return this;
    }

    /**
     * count is a boxed Integer, so null means not given, distinct from zero.
     */
    public IdFilterParams withCount(Integer count) {
        this.count = count;
        return this;
    }

    public IdFilterParams withKey(String key) {
        this.key = key;
        return this;
    }

    public IdFilterParams withValue(String value) {
        this.value = value;
        return this;
    }
}
