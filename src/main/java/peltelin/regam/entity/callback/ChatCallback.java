/*
 * Listener interface that is handed each new ChatLine passed to onNewData.
 */
package peltelin.regam.entity.callback;

import peltelin.regam.entity.ChatLine;

public interface ChatCallback {

    void onNewData(ChatLine chatLine);

}
