/*
 * Receives console callbacks and prints each line of an inserted batch to standard output; single
 * typed line notifications are accepted and ignored.
 */
package eu.alrazo.rustrcon;

import eu.alrazo.rustrcon.model.RustConsoleLine;
import eu.alrazo.rustrcon.model.RustDataCallback;

class ConsoleCallbackListener implements RustDataCallback
{
    @Override
    public void dataInserted(String[] data)
    {
        for(String l :data)
        {
            System.out.println("response -- toString(): " + l);
        }
    }
    
    @Override
    public void dataTypeInserted(RustConsoleLine consoleLine, long identifier)
    {
    }
    
}
