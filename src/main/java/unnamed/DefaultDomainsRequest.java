package unnamed;

/**
 * DomainsRequest with the session parameters (uid, token) in the query and a JSONObject reply.
 */
public class DefaultDomainsRequest extends DomainsRequest {
}
