/*
 * Request parameters for two ids plus optional details. create sets both ids, and each with method
 * fills one field and returns this for chaining. Any field not set stays null, including count,
 * which as an Integer keeps unset apart from zero.
 */
package unnamed;

public class IdPairDetailParams extends RequestParams<IdPairDetailParams> {
    public Long id;
    public Long otherId;
    public String name;
    public Integer count;
    public String text;
    public String extra;

    private IdPairDetailParams() {
        super();
    }

    public static IdPairDetailParams create(Long id, Long otherId) {
        IdPairDetailParams params = new IdPairDetailParams();
        params.id = id;
        params.otherId = otherId;
        return params;
    }

    public IdPairDetailParams withName(String name) {
        this.name = name;
        return this;
    }

    public IdPairDetailParams withCount(Integer count) {
        this.count = count;
        return this;
    }

    public IdPairDetailParams withText(String text) {
        this.text = text;
        return this;
    }

    public IdPairDetailParams withExtra(String extra) {
        this.extra = extra;
        return this;
    }
}
