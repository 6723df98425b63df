/*
 * Request parameters carrying one id, obtainable only from the static create factory since the
 * constructor is private.
 */
package unnamed;

public class IdQueryParams extends RequestParams<IdQueryParams> {
    public Long id;

    private IdQueryParams() {
        super();
    }

    public static IdQueryParams create(Long id) {
        IdQueryParams params = new IdQueryParams();
        params.id = id;
        return params;
    }
}
