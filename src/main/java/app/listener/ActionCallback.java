/*
 * Single-method callback that runs an action with no arguments or result.
 */
package app.listener;

public interface ActionCallback {
    public void execute();
}
