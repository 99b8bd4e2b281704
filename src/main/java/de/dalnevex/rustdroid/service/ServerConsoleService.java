/*
 * Streams one server's RCON console onto the EventBus. Starting posts the current console output
 * once, then installs a console callback whose new lines are passed to a main-thread Handler and
 * posted from there as ConsoleUpdateEvents. A server is required, so the one-argument start
 * refuses to run; pause drops pending updates while stop drops every pending message.
 */
package de.dalnevex.rustdroid.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.dalnevex.rustdroid.bus.ConsoleUpdateEvent;
import de.dalnevex.rustdroid.model.HandlerConsolePayload;
import de.dalnevex.rustdroid.model.Server;
import de.dalnevex.rustdroid.network.server.ServerDataRequester;

import eu.alrazo.rustrcon.model.RustDataCallback;

import java.util.ArrayList;
import java.util.Arrays;

public class ServerConsoleService extends BusService {
    private static final String TAG = ServerConsoleService.class.getSimpleName();

    private static ServerConsoleService instance;

    private Server mServer;
    private static final int CONSOLE_UPDATE = 1;

    private Handler consoleHandler;

    public static synchronized ServerConsoleService getInstance() {
        if (instance == null) {
            if (instance == null) {
                instance = new ServerConsoleService();
            }
        }
        return instance;
    }

    public void start(Context c, Server server) {
        super.start(c);
        mServer = server;
        startUpdating();
    }

    @Override
    public void start(Context c) {
        // Blocks the inherited start, since updating without a server has nothing to read.
        throw new RuntimeException("Use start(Context, Server)");
    }

    public void pause() {
        // Drops only queued console updates; the callback stays installed, so new lines keep
        // arriving afterwards.
        if (consoleHandler != null) consoleHandler.removeMessages(CONSOLE_UPDATE);
    }

    @Override
    public void stop(Context c) {
        if (consoleHandler != null) consoleHandler.removeCallbacksAndMessages(null);
        super.stop(c);
    }

    private void startUpdating() {
        // Snapshot of the output so far, copied into a new array and sent as one event before live
        // updates begin.
        ArrayList<String> consoleContent = new ArrayList<>(Arrays.asList(ServerDataRequester.getInstance().getRconConnection(mServer).getConsoleOutput()));
        String[] rows = new String[consoleContent.size()];
        sendToBus(consoleContent.toArray(rows));

        // The handler must be assigned before the callback is installed, because dataInserted
        // reads it; its messages are handled on the main thread, where the bus events are then
        // posted.
        consoleHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof HandlerConsolePayload) {
                    HandlerConsolePayload pay = (HandlerConsolePayload) msg.obj;
                    String[] newLines = pay.getData();
                    sendToBus(newLines);
                }
            }
        };

        ServerDataRequester.getInstance().installConsoleCallback(mServer, new RustDataCallback() {
            @Override
            public void dataInserted(String[] s) {
                HandlerConsolePayload payload = new HandlerConsolePayload(s);
                // Each batch of new lines travels as one CONSOLE_UPDATE message, the type pause
                // removes.
                Message completeMessage = consoleHandler.obtainMessage(CONSOLE_UPDATE, payload);
                completeMessage.sendToTarget();
            }
        });
    }

    private void sendToBus(String[] rows) {
        ConsoleUpdateEvent event = new ConsoleUpdateEvent();
        event.server = mServer;
        event.updateTimestamp = System.currentTimeMillis();
        event.consoleLines = rows;
        mEventBus.post(event);
    }
}
