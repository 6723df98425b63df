/*
 * Request parameters carrying a single id, created only through the static factory because the
 * constructor is private.
 */
package unnamed;

public class IdCommandParams extends RequestParams<IdCommandParams> {
    public Long id;

    private IdCommandParams() {
        super();
    }

    public static IdCommandParams create(Long id) {
        IdCommandParams params = new IdCommandParams();
        params.id = id;
        return params;
    }
}
