/*
 * Models one mail account in memory: login credentials and servers, the folder list with lookups
 * by key and type, sender identities, a login state and delegated option flags. The two-argument
 * constructor seeds the address, domain and passwords from the username, creates an AccountFlags
 * and calls initDefaultFolders to add the local outbox, local draft box and INBOX. mergeFolders
 * reconciles the folder list with one fetched from the server, while the lookup methods scan
 * folders in order and return the first match. The webmail token is not a field; it is read and
 * written in shared preferences keyed by the current email.
 */
package com.netease.mobimail.db.entity;

import com.netease.mobimail.R;
import com.netease.mobimail.util.MailUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MailAccount {
	/**
	 * Stays -1 until setAccountId assigns a real id.
	 */
	private Long accountId=-1L;
	private String username;
	private String password;
	private String displayName;
	private int imapPort;
	private String serverDomain;
	private String encryptedPassword;
	private String smtpServer;
	private String carddavServer;
	private int port;
	private String email;
	private String ownerName = "";
	private MailTemplate signature;
	/**
	 * Read from the app's string resources when the object is built, so MailUtils must already
	 * hold an application context before any MailAccount is created.
	 */
	private String localSignature = MailUtils.getAppContext().getString(
			R.string.mailcompose_forward_pre_defsign);
	private boolean defaultAccount = false;
	/**
	 * Null after the no-argument constructor until setFlags is called; every SSL, TLS,
	 * compression, S/MIME, PGP, position and backup-time accessor below dereferences it.
	 */
	private AccountFlags flags;
	private String senderName = "";
	private String folderSeparator = "-";
	/**
	 * A copy-on-write list, so iterations in the lookup methods and in mergeFolders see a snapshot
	 * even if folders are added meanwhile; setFolders can replace it with any List.
	 */
	private List folders = new CopyOnWriteArrayList();
	/**
	 * Folder keys kept apart from folders; initDefaultFolders adds only INBOX here, and
	 * mergeFolders drops the keys of folders it removes.
	 */
	private List folderNames = new ArrayList();
	private MailAddress currentIdentity;
	private List identities = new ArrayList();
	private boolean enabled=true;
	private boolean pushEnabled=false;
	/**
	 * 0 means logged out, 1 login pending and 2 login failed, as read by the is/set pairs below.
	 */
	private int loginState=0;


	public MailAccount(){
		
	}
	/**
	 * The username doubles as email and serverDomain, and the password is stored in both password
	 * fields; initDefaultFolders runs last because it needs email to be set.
	 */
	public MailAccount(String username, String password) {		
		this.username=username;
		this.email=username;
		this.serverDomain=username;
		this.password=password;
		this.encryptedPassword=password;
		this.flags=new AccountFlags();
		initDefaultFolders();
	}

	
	/**
	 * Keeps password and encryptedPassword equal, as the constructor does.
	 */
	public void updatePassword(String password){
		this.password=password;
		this.encryptedPassword=password;
	}


	public String getDomain() {
		if(email!=null) {
			String[] emailSegment = email.split("@");
			return emailSegment[1];
		}
		else
			return null;

	}
	protected void initDefaultFolders() {
		// With no email there is no identity to build, so neither an identity nor the default
		// folders are added.
		if (this.email == null)
			return;

		this.currentIdentity = new MailAddress();
		this.currentIdentity.setMailAddress(this.email);
		this.identities.add(this.currentIdentity);

		// Each default folder gets its display name resolved before it is added, in the order
		// local outbox, local draft box, INBOX.
		MailFolder localFolder = new MailFolder("163ANDROID-LOCAL-OUT-BOX",
				FolderType.OUT_BOX);
		localFolder.resolveDisplayName(null);
		addFolder(localFolder);

		MailFolder localDraftFolder = new MailFolder(
				"163ANDROID-LOCAL-DRAFT-BOX", FolderType.DRAFT_BOX);
		localDraftFolder.resolveDisplayName(null);
		addFolder(localDraftFolder);

		MailFolder inFolder = new MailFolder("INBOX", FolderType.IN_BOX);
		inFolder.resolveDisplayName(null);
		addFolder(inFolder);

		this.folderNames.add("INBOX");
	}

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	
	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public int getImapPort() {
		return imapPort;
	}

	public void setImapPort(int imapPort) {
		this.imapPort = imapPort;
	}

	public String getServerDomain() {
		return serverDomain;
	}

	public void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public String getSmtpServer() {
		return smtpServer;
	}

	public void setSmtpServer(String smtpServer) {
		this.smtpServer = smtpServer;
	}


	public String getLocalSignature() {
		return localSignature;
	}

	public void setLocalSignature(String localSignature) {
		this.localSignature = localSignature;
	}

	
	public MailTemplate getSignature() {
		return signature;
	}

	public void setSignature(MailTemplate signature) {
		this.signature = signature;
	}

	public boolean isDefaultAccount() {
		return defaultAccount;
	}

	public void setDefaultAccount(boolean defaultAccount) {
		this.defaultAccount = defaultAccount;
	}
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFolderSeparator() {
		return folderSeparator;
	}

	public void setFolderSeparator(String folderSeparator) {
		this.folderSeparator = folderSeparator;
	}

	public List getFolders() {
		return this.folders;
	}

	public List getSelectableFolders() {
		// Returns a new list, so changing it does not touch the account's folders; getFolders, by
		// contrast, hands out the live list.
		List folders = new ArrayList();

		Iterator iterator = this.folders.iterator();

		while (iterator.hasNext()) {
			MailFolder folder = (MailFolder) iterator.next();
			if (folder.isCanSelect())
				folders.add(folder);
		}

		return folders;
	}

	public void setFolders(List folders) {
		this.folders = folders;
	}

	/**
	 * 合并folder列表，移除并返回服务端已经不存在的文件夹。
	 * 注意，本地发件箱和草稿箱被忽略。
	 * 
	 * @param onlineFolders 服务端的文件夹列表
	 * @return 被移除的文件夹
	 */
	public List mergeFolders(List onlineFolders) {
		// The first pass appends online folders not yet held; contains relies on
		// MailFolder.equals.
		Iterator iterator = onlineFolders.iterator();

		while (iterator.hasNext()) {
			MailFolder onlieFolder = (MailFolder) iterator.next();
			if (!this.folders.contains(onlieFolder)) {
				// 新文件夹 we got new items
				addFolder(onlieFolder);
			}
		}

		// Example: local [INBOX, local outbox, local draft box, Old] with online [INBOX, New]
		// gives New appended, and Old removed and returned if its flags are not empty.
		List removedFolders = new ArrayList();
		Iterator iter = this.folders.iterator();
		// The second pass also sees the folders just appended, but those are in onlineFolders and
		// so take the else branch.
		while (iter.hasNext()) {
			MailFolder localFolder = (MailFolder) iter.next();
			if (!onlineFolders.contains(localFolder)) {
				// For a folder gone from the server, folders of type OUT_BOX and the local draft
				// box are never removed, and neither is a folder whose flags are empty.
				if (!localFolder.getType().equals(FolderType.OUT_BOX) &&

				!"163ANDROID-LOCAL-DRAFT-BOX".equals(localFolder.getKey())) {
					if (!localFolder.isFlagsEmpty()) {
						removedFolders.add(localFolder);
						if (this.folderNames.contains(localFolder.getKey())) {
							this.folderNames.remove(localFolder.getKey());
						}
					}
				}
			} else if (localFolder.isFlagsEmpty()) {
				localFolder.clearFlags();
			}
		}

		// Removal happens after the loop so the iteration is not disturbed; removeAll matches by
		// equals.
		this.folders.removeAll(removedFolders);
		return removedFolders;
	}

	public void addFolder(MailFolder folder) {
		this.folders.add(folder);
	}

	public List getFolderNames() {
		return this.folderNames;
	}

	public void setFolderNames(List folderNames) {
		this.folderNames = folderNames;
	}

	public void addFolderName(String folderName) {
		this.folderNames.add(folderName);
	}

	public void removeFolderName(String folderName) {
		this.folderNames.remove(folderName);
	}

	/**
	 * Key comparison is case-insensitive here and in getFolderTypeByName, but case-sensitive in
	 * getFolderLabel and removeFolder; the result is null when nothing matches.
	 */
	public MailFolder findFolderByName(String fullName) {
		MailFolder result = null;
		Iterator iterator = this.folders.iterator();
		while (iterator.hasNext()) {
			MailFolder folder = (MailFolder) iterator.next();
			if (folder.getKey().equalsIgnoreCase(fullName)) {
				result = folder;
				break;
			}
		}
		return result;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void resetIdentities() {
		this.identities.clear();

		String[] emails = this.email.split("@");

		this.currentIdentity = new MailAddress(emails[0], this.email);

		this.identities.add(this.currentIdentity);
	}

	public List getIdentities() {
		return this.identities;
	}

	public void setIdentities(List identities) {
		this.identities = identities;
	}

	public void mergeIdentity(MailAddress identity) {
		Iterator iterator = this.identities.iterator();

		while (iterator.hasNext()) {
			MailAddress address = (MailAddress) iterator.next();
			// An address already present, ignoring case, only gets its display name updated, so
			// the list holds no duplicates by address; otherwise the identity is appended.
			if (address.getMailAddress().equalsIgnoreCase(
					identity.getMailAddress())) {
				address.setDisplayName(identity.getDisplayName());
				return;
			}

		}

		this.identities.add(identity);
	}

	public MailAddress getCurrentIdentity() {
		return this.currentIdentity;
	}

	public void setCurrentIdentity(MailAddress currentIdentity) {
		this.currentIdentity = currentIdentity;
	}

	public void selectIdentity(String emailAddress) {
		// An address with no matching identity leaves the current identity unchanged.
		Iterator iter = this.identities.iterator();
		while (iter.hasNext()) {
			MailAddress identity = (MailAddress) iter.next();
			if (identity.getMailAddress().equalsIgnoreCase(emailAddress)) {
				setCurrentIdentity(identity);
				break;
			}
		}
	}

	public FolderType getFolderTypeByName(String fullName) {
		FolderType result = null;

		Iterator iterator = this.folders.iterator();

		while (iterator.hasNext()) {
			MailFolder folder = (MailFolder) iterator.next();
			if (folder.getKey().equalsIgnoreCase(fullName)) {
				result = folder.getType();
				break;
			}
		}

		return result;
	}

	/**
	 * Returns the key of the first folder of that type in list order, or null.
	 */
	public String getFolderNameByType(FolderType type) {
		String result = null;
		Iterator iterator = this.folders.iterator();
		while (iterator.hasNext()) {
			MailFolder folder = (MailFolder) iterator.next();
			if (folder.getType().equals(type)) {
				result = folder.getKey();
				break;
			}
		}

		return result;
	}

	public String getFolderLabel(String folder) {
		String result = null;
		Iterator iterator = this.folders.iterator();
		while (iterator.hasNext()) {
			MailFolder item = (MailFolder) iterator.next();
			if (item.getKey().equals(folder)) {
				result = item.getDisplayName();
				break;
			}
		}

		return result;
	}

	public boolean removeFolder(String folderName) {
		Iterator iterator = this.folders.iterator();
		MailFolder folder = null;
		while (iterator.hasNext()) {
			MailFolder item = (MailFolder) iterator.next();
			if (item.getKey().equals(folderName)) {
				folder = item;
				break;
			}
		}

		boolean removed = false;

		// Only the first folder with an exactly equal key is removed; the result says whether one
		// was found.
		if (folder != null) {
			this.folders.remove(folder);
			removed = true;
		}

		return removed;
	}

	public void ensureFolder(FolderType type, String key) {
		// Does nothing when any folder of this type exists, even under another key; otherwise it
		// adds a selectable folder with every flag set.
		if (getFolderNameByType(type) != null)
			return;
		MailFolder folder = new MailFolder(key, type);
		folder.resolveDisplayName(null);
		folder.setCanSelect(true);
		folder.setAllFlags();
		addFolder(folder);
	}

	public String getDraftFolderName() {
		return getFolderNameByType(FolderType.DRAFT_BOX);
	}
	public String getCarddavServer() {
		return carddavServer;
	}
	public void setCarddavServer(String carddavServer) {
		this.carddavServer = carddavServer;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isPushEnabled() {
		return pushEnabled;
	}
	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}
	/**
	 * A state outside 0 to 2, settable through setLoginState, makes all three checks false.
	 */
	public boolean isLoggedOut() {
		return loginState==0;
	}
	public void setLoggedOut() {
		setLoginState(0);
	}
	public boolean isLoginPending() {
		return loginState==1;
	}
	public void setLoginPending() {
		setLoginState(1);
	}

	public boolean isLoginFailed() {
		return loginState==2;
	}
	public void setLoginFailed() {
		setLoginState(2);
	}
	public int getLoginState() {
		return loginState;
	}
	public void setLoginState(int loginState) {
		this.loginState = loginState;
	}
	
	public AccountFlags getFlags() {
		return flags;
	}
	public void setFlags(AccountFlags flags) {
		this.flags = flags;
	}
	public boolean isSsl(){
		return this.flags.isSsl();
	}
	public void setSsl(boolean ssl){
		this.flags.setSsl(ssl);
	}
	public boolean isStartTls(){
		return this.flags.isStartTls();
	}
	public void setStartTls(boolean startTls){
		this.flags.setStartTls(startTls);
	}
	public boolean isCompressed() {
		return this.flags.isCompressed();
	}
	public void setCompressed(boolean compressed) {
		this.flags.setCompressed(compressed);
	}
	public boolean isSmimeEnabled() {
		return this.flags.isSmimeEnabled();
	}
	public void setSmimeEnabled(boolean smimeEnabled) {
		this.flags.setSmimeEnabled(smimeEnabled);
	}
	public boolean isPgpEnabled() {
		return this.flags.isPgpEnabled();
	}
	public void setPgpEnabled(boolean pgpEnabled) {
		this.flags.setPgpEnabled(pgpEnabled);
	}
	public void setPosition(int position){
		this.flags.setPosition(position);
	}

	public int getPosition() {
		return this.flags.getPosition();
	}

	public void setLastBackupTime(long l)
	{
		this.flags.setLastBackupTime(l);
	}
	public long getLastBackupTime()
	{
		return this.flags.getLastBackupTime();
	}

	/**
	 * The vendor webmail session id this account was signed in with (module.login.PassAccountChecker),
	 * "" when it is not signed in on the web; kept in the "webmail_tokens" preferences by address.
	 */
	public String getWebmailToken() {
		return MailUtils.getAppContext().getSharedPreferences("webmail_tokens", 0).getString(email, "");
	}
	/**
	 * commit writes the preference synchronously; the entry is keyed by the current email, so
	 * after setEmail the old token is no longer found.
	 */
	public void setWebmailToken(String token) {
		MailUtils.getAppContext().getSharedPreferences("webmail_tokens", 0).edit().putString(email, token).commit();
	}
}
