/*
 * Request parameters keyed by an id, built with create and then chained withName or withText
 * calls. description, refId and flag have no setter here and stay null unless assigned directly.
 */
package unnamed;

public class IdDetailParams extends RequestParams<IdDetailParams> {
    public Long id;
    public String name;
    public String description;
    public String text;
    public Long refId;
    public Boolean flag;

    private IdDetailParams() {
        super();
    }

    public static IdDetailParams create(Long id) {
        IdDetailParams params = new IdDetailParams();
        params.id = id;
        return params;
    }

    public IdDetailParams withName(String name) {
        this.name = name;
        return this;
    }

    public IdDetailParams withText(String text) {
        this.text = text;
        return this;
    }
}
