/*
 * Client facade over a server connection that runs on its own worker thread. The first doCommand
 * starts that thread; each command is handed to the connection and then polled every 100 ms until
 * it completes, the connection reports a connect error, or the timeout passes, in which last two
 * cases an error or timeout response is set on the command instead. Console output and callback
 * setup are passed straight to the connection, and shutdown stops it and waits for the worker.
 */
package eu.alrazo.rustrcon;

import eu.alrazo.rustrcon.command.RustCommand;
import eu.alrazo.rustrcon.model.RustDataCallback;
import eu.alrazo.rustrcon.query.RustServerConnection;
import eu.alrazo.rustrcon.response.RustErrorResponse;
import eu.alrazo.rustrcon.response.RustTimeoutResponse;

public class RustRcon
{

    /**
     * Milliseconds, compared against wall-clock time elapsed since the command was handed over.
     */
    public static final int DEFAULT_COMMAND_TIMEOUT = 10000;
    protected RustServerConnection serverConnection;
    protected int timeout = DEFAULT_COMMAND_TIMEOUT;
    private Thread worker;
    /**
     * Set once the worker is started, so later commands reuse the same thread.
     */
    protected boolean isConnectionObserved = false;

    public RustRcon(String ip, int port, String password)
    {
        this.serverConnection = new RustServerConnection(ip,port,password);
        this.timeout = DEFAULT_COMMAND_TIMEOUT;
    }

    public void start()
    {
        worker = new Thread(serverConnection);
        worker.start();
    }

    public RustCommand doCommand(RustCommand command)
    {

        if(!isConnectionObserved)
        {
            start();
            isConnectionObserved = true;
        }


        // The clock starts before the handover, so the handover itself counts toward the timeout.
        long startWaiting = System.currentTimeMillis();
        serverConnection.setActiveCommand(command);

        // With the default 10000 ms, a command that never completes is abandoned on the first poll
        // after more than 10 seconds, roughly the 101st.
        while(!serverConnection.isActiveCommandCompleted())
        {
            // The connect error is checked before the timeout, so a failed connection returns its
            // message at once instead of waiting out the full timeout.
            if(serverConnection.getConnectException() != null)
            {
                command.setResponse(new RustErrorResponse(serverConnection.getConnectException().getMessage()));
                return command;
            }
            if(System.currentTimeMillis() - startWaiting > timeout)
            {
                command.setResponse(new RustTimeoutResponse("Request for "+command.getClass().getName()+" timed out after '"+timeout+"'."));
                return command;
            }
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // Throws the InterruptedException itself without doCommand declaring it; the sleep
                // has already cleared the thread's interrupt flag.
                throw RustRcon.<RuntimeException>rethrow(e);
            }
        }
        if(Main.enableDebug) System.out.println("done response for '"+command.getClass().getName() + "' -- " + command.getResponse().toString());
        return command;
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public void shutdown()
    {

        this.serverConnection.shutdown();
        // worker is null if no command has run yet, so there is nothing to join; an interrupt
        // while joining is swallowed.
        if(worker != null)
            try {
                worker.join();
            }catch (InterruptedException ignored){}
    }

    public String[] getConsoleOutput()
    {
        return serverConnection.getFormattedConsole();
    }
    public String[] getConsoleOutput(int lines)
    {
        return serverConnection.getFormattedConsole(lines);
    }

    public String getIp()
    {
        return serverConnection.getIp();
    }

    public int getPort()
    {
        return serverConnection.getPort();
    }

    public void installConsoleCallback(RustDataCallback consoleCallbackListener, long mask)
    {
        serverConnection.getConsole().installCallback(consoleCallbackListener,mask);
    }

    public boolean getIsListening()
    {
        return this.serverConnection.getIsListening();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, so the unchecked cast passes and the
        // original exception object propagates unchanged.
        throw (T) thrown;
    }
}
