/*
 * Callback interface that receives an action name with its source, UI object and parameters, and
 * returns a boolean.
 */
package unnamed;

public interface ActionHandler {
    public boolean handle(Object source, Object uiObject, String action, Object[] params);
}
