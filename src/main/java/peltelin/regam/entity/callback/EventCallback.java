/*
 * Listener interface that receives one EventCallbackType value for each notified event.
 */
package peltelin.regam.entity.callback;

public interface EventCallback {

    void onEvent(EventCallbackType event);

}
