/*
 * Splits incoming console lines by type. Chat lines go to the observer's ChatHandler, and all
 * other lines go to the external console callback.
 */
package peltelin.regam.service.callback.handler;

import peltelin.regam.entity.ChatLine;
import peltelin.regam.entity.ConsoleLine;
import peltelin.regam.entity.callback.ConsoleCallback;
import peltelin.regam.service.ServerObserver;

public class ConsoleHandler extends AbstractHandler implements ConsoleCallback {
    private ConsoleCallback consoleCallback;

    public ConsoleHandler(ServerObserver serverObserver){
        super(serverObserver);
    }

    @Override
    public void onNewData(ConsoleLine consoleLine) {

        if(consoleLine == null){
            throw new RuntimeException("null object supplied");
        }

        // A ChatLine is rerouted even when no console callback is set. A plain line with no
        // callback is dropped, which keeps the dereference on the else branch from hitting null.
        if(consoleCallback != null || consoleLine instanceof ChatLine) {
            if (consoleLine instanceof ChatLine) {
                ChatLine chatLine = (ChatLine) consoleLine;
                serverObserver.getChatHandler().onNewData(chatLine);
            } else {
                consoleCallback.onNewData(consoleLine);
            }
        }
    }

    public void setExternalCallback(ConsoleCallback consoleCallback) {
        this.consoleCallback = consoleCallback;
    }
}
