/*
 * Request listener that additionally reports which LoadMode to use.
 */
package unnamed;

public interface LoadModeRequestListener<T> extends RequestListener2<T>  {
    public LoadMode getLoadMode();
}
