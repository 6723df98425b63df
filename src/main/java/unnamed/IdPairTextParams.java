/*
 * Request parameters with two ids, a name, text and count, all set at once by create. flag has no
 * factory argument and stays null unless assigned directly.
 */
package unnamed;

public class IdPairTextParams extends RequestParams<IdPairTextParams> {
    public Long id;
    public Long otherId;
    public String name;
    public String text;
    public Integer count;
    public Boolean flag;

    private IdPairTextParams() {
        super();
    }

    public static IdPairTextParams create(Long id, Long otherId, String name, String text, Integer count) {
        IdPairTextParams params = new IdPairTextParams();
        params.id = id;
        params.otherId = otherId;
        params.name = name;
        params.text = text;
        params.count = count;
        return params;
    }
}
