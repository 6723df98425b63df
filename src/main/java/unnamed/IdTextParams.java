/*
 * Request parameters with an id, name, text and count, all filled by create. flag is the one field
 * the factory does not set, so it starts null.
 */
package unnamed;

public class IdTextParams extends RequestParams<IdTextParams> {
    public Long id;
    public String name;
    public String text;
    public Integer count;
    public Boolean flag;

    private IdTextParams() {
        super();
    }

    public static IdTextParams create(Long id, String name, String text, Integer count) {
        IdTextParams params = new IdTextParams();
        params.id = id;
        params.name = name;
        params.text = text;
        params.count = count;
        return params;
    }
}
