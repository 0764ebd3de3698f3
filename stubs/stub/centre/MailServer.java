/*
 * Runs the GreenMail jar as a child Java process and polls both ports every 200 ms, up to 150
 * times (about 30 s), before killing it and failing.
 */
package stub.centre;

import java.io.File;
import java.net.Socket;

/**
 * Stand-in for the SMTP server a parcel is forwarded by e-mail through (SMTP_SERVER_ADDRESS):
 * GreenMail standalone (com.icegreen:greenmail-standalone, copied by the build to
 * target/greenmail/greenmail-standalone.jar) in a process of its own, so that its JavaMail never
 * meets the client's, SMTP and POP3 on 127.0.0.1, no authentication; what it received is read
 * by POP3 (user: the recipient address, any password). scripts/centre.sh starts the same server.
 */
public class MailServer {

	private Process process;

	/** Starts the server and waits until both ports answer. */
	public static MailServer start(int smtpPort, int pop3Port) throws Exception {
		MailServer server = new MailServer();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		ProcessBuilder pb = new ProcessBuilder(new String[] {java, "-Dgreenmail.smtp.hostname=127.0.0.1",
				"-Dgreenmail.smtp.port=" + smtpPort, "-Dgreenmail.pop3.hostname=127.0.0.1", "-Dgreenmail.pop3.port=" + pop3Port,
				"-Dgreenmail.auth.disabled", "-jar", new File("target/greenmail/greenmail-standalone.jar").getAbsolutePath()});
		server.process = pb.redirectErrorStream(true).redirectOutput(new File("target/greenmail/greenmail.log")).start();
		for (int i = 0; i < 150; i++) {
			try {
				new Socket("127.0.0.1", smtpPort).close();
				new Socket("127.0.0.1", pop3Port).close();
				return server;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		server.stop();
		throw new IllegalStateException("GreenMail did not start, see target/greenmail/greenmail.log");
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
