/*
 * Listener interface that is handed each new ConsoleLine passed to onNewData.
 */
package peltelin.regam.entity.callback;

import peltelin.regam.entity.ConsoleLine;

public interface ConsoleCallback {

    void onNewData(ConsoleLine consoleLine);

}
