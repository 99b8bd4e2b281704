/*
 * Receives chat lines, including those that ConsoleHandler reroutes here, and forwards them to the
 * external callback if one is installed.
 */
package peltelin.regam.service.callback.handler;

import peltelin.regam.entity.ChatLine;
import peltelin.regam.entity.callback.ChatCallback;
import peltelin.regam.service.ServerObserver;

public class ChatHandler extends AbstractHandler implements ChatCallback {
    private ChatCallback externalCallback;

    public ChatHandler(ServerObserver serverObserver){
        super(serverObserver);
    }

    @Override
    public void onNewData(ChatLine chatLine) {
        // With no callback installed the line is silently dropped. Setting the callback again
        // replaces it, and setting null uninstalls it.
        if(externalCallback != null) {
            externalCallback.onNewData(chatLine);
        }
    }

    public void setExternalCallback(ChatCallback externalCallback) {
        this.externalCallback = externalCallback;
    }
}
