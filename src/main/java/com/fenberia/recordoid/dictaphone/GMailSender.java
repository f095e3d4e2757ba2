/*
 * Builds one JavaMail session in the constructor and reuses it for every sendMail. Because the
 * class is its own Authenticator, the session calls back into getPasswordAuthentication to log in
 * with the stored user and password. sendMail builds a multipart message with the body text first
 * and the file second, then hands it to Transport.send, which opens the SMTP connection. sendMail
 * is synchronized, so calls on one instance run one after another.
 */
package com.fenberia.recordoid.dictaphone;

import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends one mail with a file attached, logged in as the account. The SMTP server is Gmail's unless
 * the system properties gmail.smtp.host, gmail.smtp.port and gmail.smtp.ssl name another.
 */
public class GMailSender extends Authenticator {

	private String mUser;
	private String mPassword;
	private Session mSession;

	public GMailSender(String user, String password) {
		mUser = user;
		mPassword = password;

		String host = System.getProperty("gmail.smtp.host", "smtp.gmail.com");
		String port = System.getProperty("gmail.smtp.port", "465");
		Properties props = new Properties();
		props.setProperty("mail.transport.protocol", "smtp");
		props.setProperty("mail.smtp.host", host);
		props.setProperty("mail.smtp.port", port);
		props.setProperty("mail.smtp.auth", "true");
		// Boolean.parseBoolean is true only for "true" in any case, so SSL is on unless the
		// property is set to some other value. With SSL on, the same port is reached through an
		// SSL socket factory, with no fallback to plain sockets. With SSL off, plain SMTP is used
		// on that port.
		if (Boolean.parseBoolean(System.getProperty("gmail.smtp.ssl", "true"))) {
			props.setProperty("mail.smtp.socketFactory.port", port);
			props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.smtp.socketFactory.fallback", "false");
		}
		mSession = Session.getInstance(props, this);
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(mUser, mPassword);
	}

	public synchronized void sendMail(String subject, String body, String sender, String recipients, String filePath) throws Exception {
		MimeMessage message = new MimeMessage(mSession);
		message.setSender(new InternetAddress(sender));
		message.setFrom(new InternetAddress(sender));
		message.setSubject(subject);
		// The recipients string may hold several comma-separated addresses. InternetAddress.parse
		// throws AddressException on a malformed list, and that happens before anything is sent.
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));

		MimeBodyPart text = new MimeBodyPart();
		text.setText(body);
		MimeBodyPart attachment = new MimeBodyPart();
		FileDataSource source = new FileDataSource(filePath);
		attachment.setDataHandler(new DataHandler(source));
		// The attachment is named after the file's last path segment only, so the directory part
		// of filePath never appears in the mail.
		attachment.setFileName(source.getName());

		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(text);
		multipart.addBodyPart(attachment);
		message.setContent(multipart);

		Transport.send(message);
	}
}
