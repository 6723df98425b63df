/*
 * Request parameters holding one id, built only through create because the constructor is private.
 */
package unnamed;

public class IdParams extends RequestParams<IdParams> {
    public Long id;

    private IdParams() {
        super();
    }

    public static IdParams create(Long id) {
        IdParams params = new IdParams();
        params.id = id;
        return params;
    }
}
