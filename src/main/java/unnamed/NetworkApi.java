/*
 * Generic interface with parameters T and NET_API that declares no methods.
 */
package unnamed;

public interface NetworkApi<T, NET_API> {
}
