/*
 * Demo entry point that connects, runs one status command, installs a console listener and then
 * idles, with the connection shut down in the finally block whatever happens.
 */
package eu.alrazo.rustrcon;

import eu.alrazo.rustrcon.command.RustStatusCommand;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Main
{
    public static boolean enableDebug = false;

    public static void main(String[] args)
    {
        RustRcon rs = new RustRcon("203.0.113.10",28036,"RCON_PASSWORD");
        try
        {
            rs.doCommand(new RustStatusCommand()).getResponse();
            rs.installConsoleCallback(new ConsoleCallbackListener(),1337);
            // Loops forever so the worker thread keeps delivering console callbacks; only an
            // exception leaves this loop.
            while(true)
               Thread.sleep(100);


        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            rs.shutdown();
        }

            if(enableDebug)
                System.out.println("All done!");
    }

    public static String readFile(String path, Charset encoding)
            throws IOException
    {
        // Loads the whole file into memory, then decodes the bytes with the given charset.
        byte[] encoded = Files.readAllBytes(Paths.get(path));
        return encoding.decode(ByteBuffer.wrap(encoded)).toString();
    }


}
