/*
 * Runs one RCON session on its own thread. run connects, authenticates, then loops doSend,
 * doReceive and a 100 ms sleep until listening goes false. Another thread hands over work through
 * setActiveCommand. The loop writes that command once, and packets with its id go to its
 * parseResponse. Unsolicited output goes to the RustConsole. Any failure stops the loop and lands
 * in connectException. shutdown clears listening, then closes the socket.
 */
package eu.alrazo.rustrcon.query;

import eu.alrazo.rustrcon.Config;
import eu.alrazo.rustrcon.Main;
import eu.alrazo.rustrcon.RustConsoleFactory;
import eu.alrazo.rustrcon.RustException;
import eu.alrazo.rustrcon.command.RustCommand;
import eu.alrazo.rustrcon.formatter.RustConsoleFormatter;
import eu.alrazo.rustrcon.model.ConsoleLinePaket;
import eu.alrazo.rustrcon.model.RustConsole;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class RustServerConnection implements Runnable {

  public static final long DUMMY_DATA_DELAY_MS = 2000;

  protected boolean authenticated;
  protected RustConsole console;
  /**
   * Volatile, so a command set by another thread is seen by the loop thread.
   */
  protected volatile RustCommand activeCommand;
  /**
   * Each setActiveCommand takes this value as the command id, then increments it. The first
   * command gets 1000.
   */
  protected int lastSentId = 1000;

  protected long nextDummyData;
  protected RustServerSocket rustSocket;
  protected String rconPassword;
  protected volatile boolean listening;
  protected volatile Exception connectException;

  /**
   * In parseIncommingData this caps the byte offset the body copy may reach. It is not a line
   * count.
   */
  public static int MAX_LINES = 40096;
  public static int LOOP_DELAY = 100;

  /**
   *
   * Tells stuff about how rust separates console informations in paket segments
   */
  interface PaketFormat {
    /**
     * Byte offsets of the three int header fields, so the text starts at offset 12.
     */
    int BYTESTART_SIZE = 0;
    int BYTESTART_ID = 4;
    int BYTESTART_TYPE = 8;
  }

  public RustServerConnection(String ip, int port, String rconPassword) {
    this.rconPassword = rconPassword;
    rustSocket = new RustServerSocket(ip, port);
    console = new RustConsole();
  }

  public void connect() throws RustException, IOException {
    rustSocket.connect();
    sendAuthorizationPacket();
  }

  protected void sendAuthorizationPacket() throws RustException, IOException {
    rustSocket.write(RustNetworkTools.createAuthorizationPacket(rconPassword));
    ByteBuffer authResponse = rustSocket.read();

    // an empty response value can come before the auth response; a wrong password answers id -1
    if (authResponse != null && authResponse.getInt(PaketFormat.BYTESTART_TYPE) != RustNetworkTools.AUTHORIZATION_RESPONSE) {
      authResponse = rustSocket.read();
    }
    // If a read returns null, both checks are skipped and the method returns normally. Only an id
    // of -1 throws.
    if (authResponse != null && authResponse.getInt(PaketFormat.BYTESTART_ID) == -1) {
      throw new RustException("authentication failed");
    }
  }

  /**
   * Clearing listening ends the loop after its current pass. The sleep of two loop delays lets
   * that pass finish. The finally closes the socket even if the sleep is interrupted.
   */
  public void shutdown() {
    try {
      listening = false;
      Thread.sleep(LOOP_DELAY * 2);
    } catch (InterruptedException e) {
      return;
    }finally
    {
      rustSocket.disconnect();
    }

  }

  @Override
  public void run() {
    // listening and authenticated are set only after connect returns. So doSend's check passes,
    // and a failed connect leaves listening false.
    try {
      connect();
      listening = true;
      authenticated = true;
      while (listening) {
        doSend();
        doReceive();
        Thread.sleep(LOOP_DELAY);
      }
    } catch (RustException e) {
      handleException(e);
    } catch (IOException e) {
      handleException(e);
    } catch (InterruptedException e) {
      handleException(e);
    }
  }

  /**
   * Callers see the failure through getConnectException and getIsListening, because listening is
   * cleared here.
   */
  protected void handleException(Exception e) {
    if (Main.enableDebug)
    {
      System.out.println(e.toString());
    }

    StringWriter errors = new StringWriter();
    e.printStackTrace(new PrintWriter(errors));
    errors.toString();

    listening = false;
    connectException = e;
  }

  protected void doSend() throws RustException, IOException {
    if (!authenticated) {
      throw new RustException("not authenticated!");
    }
    // hasSent is set before the write, so a command that stays active over many passes is written
    // at most once.
    if (activeCommand != null && !activeCommand.getHasSent() && !activeCommand.isDone()) {
      activeCommand.setHasSent(true);
      rustSocket.write(RustNetworkTools.createPacket(activeCommand.getSentId(), RustNetworkTools.EXECUTE_COMMAND_PACKET, activeCommand.getQuery()));
    }
  }

  protected void parseIncommingData(ByteBuffer response) {

    //get size
    //get id
    //get type
    ConsoleLinePaket paket = new ConsoleLinePaket();

    // The packet needs at least 12 bytes for the three header ints. Shorter buffers are dropped.
    if (response.limit() < PaketFormat.BYTESTART_TYPE + 4) {
      return;
    }

    paket.size = response.getInt(PaketFormat.BYTESTART_SIZE);
    paket.id = response.getInt(PaketFormat.BYTESTART_ID);
    paket.type = response.getInt(PaketFormat.BYTESTART_TYPE);

    ByteBuffer clean = ByteBuffer.allocate(response.capacity());
    int pos = 12;

    // Copies body bytes from offset 12 until the first zero byte, the buffer limit, or offset
    // MAX_LINES, whichever comes first.
    while (pos < MAX_LINES && pos < response.limit()) {
      byte b = response.get(pos);
      if (b == 0) //eof
      {
        break;
      }

      clean.put(response.get(pos));
      pos++;
    }
    // Text length is the size field minus 10 (id, type and two terminators), clamped to 0 and the
    // buffer capacity. Example: size 16 gives 6 bytes of text.
    int contentLength = Math.max(0, Math.min(paket.size - 10, clean.capacity()));
    paket.content = new String(clean.array(), 0, contentLength, StandardCharsets.UTF_8);

    // Id 0 with type 4 counts as console output. Any other packet reaches the active command only
    // when its id matches. Otherwise it is dropped.
    if (paket.id == 0 && paket.type == RustNetworkTools.EXECUTE_COMMAND_RESPONSE) {
      console.add(RustConsoleFactory.getLineForPaket(paket));
    } else {
      if (activeCommand != null && activeCommand.getSentId() == paket.id) {
        activeCommand.parseResponse(paket.content);
      }
    }
  }


  /**
   * Adds the fixed chat line at most once per 2000 ms. nextDummyData starts at 0, so the first
   * call adds it at once.
   */
  protected void _receiveDummyData() {
    if (nextDummyData < System.currentTimeMillis()) {
      console.add(RustConsoleFactory.getLineForString("[CHAT] \"KILLER99\":\"OMG WTF HACKER\""));
      nextDummyData = System.currentTimeMillis() + DUMMY_DATA_DELAY_MS;
    }
  }

  protected void doReceive() throws IOException {

    // Drains every packet reported as available, so one loop pass can handle several packets.
    while (rustSocket.availableRead() > 0) {
      ByteBuffer response = rustSocket.read();

      if (response != null) {

        parseIncommingData(response);
      }
    }
    if (Config.enableChatNoise) {
      _receiveDummyData();
    }
  }

  /**
   * Throws NullPointerException if no command has been set yet.
   */
  public boolean isActiveCommandCompleted() {

    return activeCommand.isDone();
  }

  public RustCommand getActiveCommand() {
    return activeCommand;
  }

  /**
   * The id is assigned before the field is published, so the loop never sees this command without
   * its id.
   */
  public void setActiveCommand(RustCommand activeCommand) {
    activeCommand.setSentId(lastSentId++);
    this.activeCommand = activeCommand;
  }

  public Exception getConnectException() {
    return connectException;
  }

  public RustConsole getConsole() {
    return console;
  }

  public String[] getFormattedConsole() {
    return new RustConsoleFormatter(console).get();
  }

  public String[] getFormattedConsole(int limit) {
    return new RustConsoleFormatter(console).get(limit);
  }

  public int getPort() {
    return rustSocket.port;
  }

  public String getIp() {
    return rustSocket.ip;
  }

  public boolean getIsListening() {
    return listening;
  }
}
