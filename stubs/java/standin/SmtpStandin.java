// Stand-in for an SMTP mail server, which these machines lack: the SMTP server of the library SubEthaSMTP
// (com.github.davidmoten:subethasmtp) on a local port, keeping each received message as a file
// "<time>-<n>.eml" in a folder. Start: java -cp target/bellavo.jar standin.SmtpStandin [port [folder]]
// (default 2525 and target/mail); it runs until stopped.
package standin;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.server.SMTPServer;

/**
 * The server's message handler: the envelope (sender and recipients) goes as "X-Envelope-" headers
 * before the message.
 */
public final class SmtpStandin implements MessageHandler {

  private static final AtomicInteger MESSAGES = new AtomicInteger();
  private final File dir;
  private final StringBuilder envelope = new StringBuilder();

  private SmtpStandin(File dir) {
    this.dir = dir;
  }

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 2525;
    File dir = new File(args.length > 1 ? args[1] : "target/mail");
    dir.mkdirs();
    SMTPServer server = SMTPServer.port(port).bindAddress(InetAddress.getLoopbackAddress())
        .messageHandlerFactory((MessageContext context) -> new SmtpStandin(dir)).build();
    server.start();
    System.out.println("SMTP stand-in on port " + port + ", messages in " + dir.getAbsolutePath());
  }

  @Override
  public void from(String from) {
    envelope.append("X-Envelope-From: ").append(from).append("\r\n");
  }

  @Override
  public void recipient(String recipient) {
    envelope.append("X-Envelope-To: ").append(recipient).append("\r\n");
  }

  @Override
  public String data(InputStream data) throws java.io.IOException {
    byte[] message = data.readAllBytes();
    byte[] head = envelope.toString().getBytes("US-ASCII");
    byte[] all = new byte[head.length + message.length];
    System.arraycopy(head, 0, all, 0, head.length);
    System.arraycopy(message, 0, all, head.length, message.length);
    Files.write(new File(dir, System.currentTimeMillis() + "-" + MESSAGES.incrementAndGet() + ".eml").toPath(), all);
    return null;
  }

  @Override
  public void done() {
  }
}
