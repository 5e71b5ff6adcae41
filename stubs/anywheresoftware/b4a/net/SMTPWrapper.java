// Stand-in for the B4J runtime library: sends mail with jakarta.mail (Angus) and raises <event>_messagesent.
package anywheresoftware.b4a.net;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import jakarta.mail.Message;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import java.util.ArrayList;
import java.util.Properties;

public class SMTPWrapper {
	private String server, user, password, event, subject = "", body = "";
	private int port;
	private boolean startTLS;
	private final List to = new List(), cc = new List(), bcc = new List();
	private final ArrayList<java.io.File> attachments = new ArrayList<>();

	public void Initialize(String server, int port, String user, String password, String eventName) {
		this.server = server;
		this.port = port;
		this.user = user;
		this.password = password;
		this.event = eventName.toLowerCase() + "_messagesent";
		to.Initialize();
		cc.Initialize();
		bcc.Initialize();
		attachments.clear();
	}

	public void setStartTLSMode(boolean b) {
		startTLS = b;
	}

	public List getTo() {
		return to;
	}

	public List getCC() {
		return cc;
	}

	public List getBCC() {
		return bcc;
	}

	public void setSubject(String s) {
		subject = s;
	}

	public void setBody(String s) {
		body = s;
	}

	public void AddAttachment(String dir, String name) {
		attachments.add(new java.io.File(dir, name));
	}

	/** Sends on another thread; the outcome (Boolean) is raised through the message loop. */
	public void Send(BA ba) {
		new Thread(() -> {
			boolean ok;
			try {
				send();
				ok = true;
			} catch (Exception e) {
				e.printStackTrace();
				ok = false;
			}
			Boolean result = ok;
			// The event is raised with a null sender, and Send returns nothing. The B4J SMTP
			// object returns an object from Send and raises MessageSent with that object as
			// sender, so that Wait For can filter on it.
			BA.post(() -> ba.raiseEvent(null, event, result));
		}).start();
	}

	private void send() throws Exception {
		Properties p = new Properties();
		p.put("mail.smtp.host", server);
		p.put("mail.smtp.port", String.valueOf(port));
		p.put("mail.smtp.auth", "true");
		p.put("mail.smtp.starttls.enable", String.valueOf(startTLS));
		MimeMessage msg = new MimeMessage(Session.getInstance(p));
		msg.setFrom(new InternetAddress(user));
		add(msg, Message.RecipientType.TO, to);
		add(msg, Message.RecipientType.CC, cc);
		add(msg, Message.RecipientType.BCC, bcc);
		msg.setSubject(subject, "UTF-8");
		if (attachments.isEmpty())
			msg.setText(body, "UTF-8");
		else {
			Multipart mp = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(body, "UTF-8");
			mp.addBodyPart(text);
			for (java.io.File f : attachments) {
				MimeBodyPart a = new MimeBodyPart();
				a.attachFile(f);
				mp.addBodyPart(a);
			}
			msg.setContent(mp);
		}
		Transport.send(msg, user, password);
	}

	private static void add(MimeMessage msg, Message.RecipientType type, List list) throws Exception {
		for (int i = 0; i < list.getSize(); i++)
			msg.addRecipient(type, new InternetAddress(String.valueOf(list.Get(i))));
	}
}
