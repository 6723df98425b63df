/*
 * Request parameters holding an id and a JSON array of items, built only through create. text has
 * no setter and stays null unless assigned directly.
 */
package unnamed;

import org.json.JSONArray;

public class IdArrayParams extends RequestParams<IdArrayParams> {
    public Long id;
    public JSONArray items;
    public String text;

    private IdArrayParams() {
        super();
    }

    public static IdArrayParams create(Long id, JSONArray items) {
        IdArrayParams params = new IdArrayParams();
        params.id = id;
        params.items = items;
        return params;
    }
}
