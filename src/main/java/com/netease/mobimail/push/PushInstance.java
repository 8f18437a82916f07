/*
 * Runs on its own thread and keeps one push session for the accounts in DataManager. run first
 * performs the stream handshake, then picks the first enabled account in a common mail domain that
 * passes verification. It then relates the other accounts to that one and loops on receivePush
 * until stopped or a MailException occurs. Push notices reach the handler as what 1 with the
 * email, and errors as what 2 with the error code. stop clears the handler before closing the
 * connection, so the error from the interrupted read is not reported.
 */
package com.netease.mobimail.push;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.simple.xml.tree.XmlDocument;
import com.simple.xml.tree.XmlElement;
import com.netease.mobimail.data.DataManager;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.MailUtils;

import java.util.List;
import java.util.Map;

public class PushInstance implements Runnable {
	private MailAccount currentAccount;
	private PushConnection connection;
	private String messageId;
	private boolean running = false;
	private Handler handler = null;
	private Thread thread;
	
	public PushInstance(Handler handler) {
		this.handler = handler;
		this.connection = new PushConnection();
	}
	
	public void start() {
		this.running = true;
		this.thread = new Thread(this);
		this.thread.start();	
		Log.i("PushInstance", "start push instance");
	}
	
	public void stop() {
		this.running = false;
		this.handler = null;
		if (thread != null) {
			thread.interrupt();
		}
		if( connection != null ) {
			connection.close();
		}
	}
	
	@Override
	public void run() {
		try {
			// 获取所有用户，判断多用户是否启用，以及选择推送用户
			List<MailAccount> accounts = DataManager.getInstance().getAccounts();
			// With no accounts, nothing is sent and only the connection close in finally runs.
			if( accounts.size() > 0) {
				this.initStream();
				for (MailAccount account : accounts) {
					if (!MailUtils.isCommonMailDomain(account.getEmail())) {
						continue;
					}
					if( account.isEnabled() ) {
						currentAccount = account;
						try {
							this.verifyAccount(currentAccount);
						} catch(MailException e) {
							// Code 23 marks a rejected account, so the next enabled one is tried.
							// Any other error ends the session.
							if( e.getErrorCode() == 23) {
								this.currentAccount = null; 
								continue;
							} else {
								throw e;
							}
						}
						break;
					}
				}
				
				// Reached only when no enabled account in a common domain passed verification.
				if( currentAccount == null ) {
					throw new MailException(23);
				}
				
				this.sendRelate(accounts);
				
				// 等待用户邮件
				while(running) {
					this.receivePush();
				}
			}
		} catch(MailException e) {
			e.printStackTrace();
			Log.w("PushInstance", "got an Exception, the type is " + e.getErrorCode());
			this.running = false;
			this.notifyHandler(2, e.getErrorCode());
		} finally {
			this.connection.close();
			Log.i("PushInstance", "stop push instance");
		}
	}

	// 1.验证账号
	private void verifyAccount(MailAccount account) throws MailException {
		String request = this.buildVerifyRequest(account).toString();
		PushResponse response = this.connection.sendAndReceive(request);
		try {
			this.checkResponse(response);
		} catch(MailException e) {
			// The generic failure 22 from checkResponse is narrowed to 23, which run treats as
			// skip this account.
			if( e.getErrorCode() == 22) {
				throw new MailException(23,e.getMessage(),e);
			} else {
				throw e;
			}
		}
	}
	
	// 2.握手操作 - 发送流
	private void initStream() throws MailException {
		String request = this.buildStreamRequest().toString();
		// The document text is cut at '/>' and closed with '>', so '<stream a="1"/>' becomes the
		// open tag '<stream a="1">'.
		request = request.substring(0,request.indexOf("/>"))+">";
		
		PushResponse response = this.connection.sendAndReceive(request);
		
		this.checkResponse(response);
		
		Map<String,String> attributes = response.getXml().getRootAttributes();
		if( attributes != null ) {
			// This id is later sent back on the relate request.
			this.messageId = attributes.get("id");
		}
		
		// 3.握手操作 - 验证流
		response = this.connection.receive();
		this.checkResponse(response);
		
		request = this.buildAuthRequest().toString();
		response = this.connection.sendAndReceive(request);
		this.checkResponse(response);
	}

	// 5.多用户处理
	private void sendRelate(List<MailAccount> accounts) throws MailException {
		if( accounts.size() > 1) {
			String request = this.buildRelateRequest(accounts).toString();
			this.checkResponse(this.connection.sendAndReceive(request));
		}
	}
	
	private void checkResponse(PushResponse response) throws MailException {
		if( response.hasError()) {
			throw new MailException(22);
		}
	}
	
	// 6.接收push消息
	private void receivePush() throws MailException {
		Log.i("PushInstance", "prepare to receive push message");
		XmlDocument xml = this.connection.receive().getXml();
		// Frames whose root is not 'iq' are ignored, and a noop child is only logged.
		if( xml.getRootName().equalsIgnoreCase("iq")) {
			XmlElement push = xml.findRootChild("push");
			XmlElement noop = xml.findRootChild("noop");
			String messageId = (String) xml.getRootAttributes().get("id");
			if( push != null ) {
				XmlElement user = push.getChild("user");
				String email = this.currentAccount.getEmail();
				if( user != null) {
					email = user.getText();
				}
				
				Log.i("PushInstance", "push recevied to " + email);
				// The user is named in the ack only when the push carried a user element. The
				// notified email falls back to the current account.
				this.sendAck(messageId,user == null ? null : email);
				
				this.notifyHandler(1, email);
			}
			
			if( noop != null ) {
				Log.i("PushInstance", "noop recevied");
			}
		}
	}

	private void sendAck(String messageId, String email) throws MailException {
		String request = this.buildAckRequest(messageId,email).toString();
		this.connection.send(request);
	}
	
	private synchronized void notifyHandler(int what, Object obj){
		// The handler is read once into a local, so a stop between the check and the send cannot
		// null it.
		Handler h = this.handler;
		if(h != null) {
			h.sendMessage(Message.obtain(h, what, obj));
		}
	}
	
	private XmlDocument buildStreamRequest() {
		final XmlDocument xml = new XmlDocument("stream");
		xml.setRootAttribute("protocol", "coremail");
		xml.setRootAttribute("ver", "1.0");
		xml.setRootAttribute("product", "mbmail");
		xml.setRootAttribute("noopinterval", "120");		
		xml.setRootAttribute("uuid", MailUtils.getDeviceIdentifier());
		
		return xml;
	}
	
	private XmlDocument buildAuthRequest() {
		final XmlDocument xml = new XmlDocument("auth");
		xml.setRootAttribute("method", "PLAIN");
		
		return xml;
	}
	
	private XmlDocument buildVerifyRequest(MailAccount account) {
		if( account == null ) {
			return null;
		}
		
		final XmlDocument xml = new XmlDocument("verify");
		xml.setRootAttribute("version", "3");
		xml.addRootChild("user", account.getUsername());
		// The password is sent as its MD5 digest via CryptoUtils.
		xml.addRootChild("password",CryptoUtils.md5(account.getPassword()));
		
		return xml;
	}
	
	private XmlDocument buildRelateRequest(List<MailAccount> accounts) {
		final XmlDocument xml = new XmlDocument("iq");
		xml.setRootAttribute("type","set");
		if( messageId != null) {
			xml.setRootAttribute("id",messageId);
		}
		
		final XmlElement element = new XmlElement("relate");
		for( MailAccount account : accounts) {
			// Lists every other account, disabled or outside the common domains, compared by email
			// ignoring case.
			if( account.getEmail().equalsIgnoreCase(currentAccount.getEmail()) ==  false) {
				element.addChildWithText("user", account.getEmail());
			}
		}
		xml.addRootElement(element);
		return xml;
	}
	
	private XmlDocument buildAckRequest(String messageId, String user) {
		final XmlDocument xml = new XmlDocument("iq");
		xml.setRootAttribute("type", "ok");
		xml.setRootAttribute("id", messageId);
		
		if( user != null ) {
			xml.addRootChild("user", user);
		}
		
		return xml;
	}
}
