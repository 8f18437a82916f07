/*
 * Account-level IMAP operations built on AbstractImapSession: listing folders, creating a folder,
 * opening a folder object and a one-off connection check. listFolders and createFolder borrow a
 * pooled connection through connect(this), send one command and release it in finally, while
 * onConnected completes the handshake. The getters give ImapConnection its host, port, credentials
 * and ID string, and a place to store the folder separator.
 */
package com.netease.mobimail.imap.folder;

import com.netease.mobimail.db.entity.FolderType;
import com.netease.mobimail.db.entity.MailAccount;
import com.netease.mobimail.db.entity.MailFolder;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.util.MailUtils;

import java.util.Iterator;
import java.util.List;

public class ImapFolderClient extends AbstractImapSession
{
    private MailAccount                 account;
    /**
     * Static, so every client shares the ID string once it is built.
     */
    private static String               cachedUserAgent = null;

    public ImapFolderClient(MailAccount account)
    {
        this.account = account;
    }

    public MailAccount getAccount()
    {
        return account;
    }

    public void listFolders(List result) throws MailException
    {
        try
        {
            connect(this);
            // Whether RETURN (SPECIAL-USE) is added depends on bit 4. This call never asks for the
            // XLIST form.
            fetchFolders(result, connection.hasCapability(4), false);
        }
        finally
        {
            release();
        }
    }

    private void fetchFolders(List out, boolean usesSpecialUse, boolean usesXlist) throws MailException
    {
        // Example: with special-use on, the command is LIST "" * RETURN (SPECIAL-USE).
        String cmd = (usesXlist ? "XLIST" : "LIST") + " \"\" " + "*";
        if (usesSpecialUse)
            cmd += " RETURN (SPECIAL-USE)";
        String cmdType = usesXlist ? "XLIST" : "LIST";
        List responses = connection.executeCommand(cmd, null);
        Iterator iterator = responses.iterator();

        do
        {
            if (!iterator.hasNext())
                break;
            ImapServerResponse response = (ImapServerResponse)iterator.next();
            // Only untagged replies for the command sent are used; element 1 holds the flags and
            // element 3 the name.
            if (response.isUntaggedMatch(0, cmdType))
            {
                ImapValue name = response.getString(3);
                // Replies with an empty name are skipped.
                if (!name.isEmptyValue())
                {
                    MailFolder folder = new MailFolder();
                    // The key holds the decoded name, so assignFolderType compares decoded text.
                    folder.setKey(ImapUtil.decodeUtf7(name.getValue()));
                    ImapResponseList flags = response.getList(1);
                    folder.setCanSelect(!flags.containsAtom("\\NOSELECT"));
                    assignFolderType(folder, flags);
                    // Folders typed OUT_BOX or NE_VIRUS_BOX are left out of the result.
                    if (folder.getType() != FolderType.OUT_BOX && folder.getType() != FolderType.NE_VIRUS_BOX)
                        out.add(folder);
                }
            }
        } while (true);
    }

    private void assignFolderType(MailFolder folder, ImapResponseList flagList)
    {
        // The first match wins. INBOX goes by name whatever its flags; flags are checked before
        // the fixed names. For example, a folder flagged both \Sent and \Trash becomes SENT_BOX.
        // \Junk and \Spam both give SPAM_BOX, and two fixed names give NE_VIRUS_BOX, which
        // fetchFolders then drops.
        if (folder.getKey().equalsIgnoreCase("INBOX"))
            folder.setType(FolderType.IN_BOX);
        else
        if (flagList.containsAtom("\\DRAFTS"))
            folder.setType(FolderType.DRAFT_BOX);
        else
        if (flagList.containsAtom("\\SENT"))
            folder.setType(FolderType.SENT_BOX);
        else
        if (flagList.containsAtom("\\TRASH"))
            folder.setType(FolderType.TRASH_BOX);
        else
        if (flagList.containsAtom("\\JUNK"))
            folder.setType(FolderType.SPAM_BOX);
        else
        if (flagList.containsAtom("\\SPAM"))
            folder.setType(FolderType.SPAM_BOX);
        else
        if (folder.getKey().equalsIgnoreCase("\u5E7F\u544A\u90AE\u4EF6"))
            folder.setType(FolderType.AD_BOX);
        else
        if (folder.getKey().equalsIgnoreCase("\u8BA2\u9605\u90AE\u4EF6"))
            folder.setType(FolderType.SUB_BOX);
        else
        if (folder.getKey().equalsIgnoreCase("\u75C5\u6BD2\u90AE\u4EF6"))
            folder.setType(FolderType.NE_VIRUS_BOX);
        else
        if (folder.getKey().equalsIgnoreCase("\u75C5\u6BD2\u6587\u4EF6\u5939"))
            folder.setType(FolderType.NE_VIRUS_BOX);
        else
            folder.setType(FolderType.UNSPECITIED_BOX);
    }

    protected void onConnected() throws MailException
    {
        // Returns at once if the pooled socket is already connected; otherwise runs the full
        // handshake and login.
        connection.connect();
    }

    public synchronized ImapFolder openFolder(String key)
    {
        // Makes no network call; the folder is bound to this session.
        ImapFolder folder = new ImapFolder(key, null);
        folder.setSession(this);
        return folder;
    }

    public boolean createFolder(String key) throws MailException
    {
        try
        {
            connect(this);
            String encodedName = ImapUtil.encodeFolderName(key);
            String command = "CREATE " + ImapUtil.quote(encodedName);
            List responses = connection.executeCommand(command, null);
        	for (ImapServerResponse response : (List<ImapServerResponse>)responses)
                if (response.hasTag() && response.isOk())
                {
                    boolean flag = true;
                    return flag;
                }
            return false;
        }
        catch (MailException e)
        {
            if (8 == e.getErrorCode())
                return false;
            throw e;
        }finally{
        	// The socket is closed before the entry goes back to the pool as idle, so the next
        	// user's commands go through connect() again.
        	connection.disconnect();
        	release();
        }
    }


    public String getHost()
    {
        return account.getDisplayName();
    }

    public int getPort()
    {
        return account.getImapPort();
    }

    public String getUserName()
    {
        return account.getUsername();
    }

    public String getPassword()
    {
        return account.getPassword();
    }

    public void setNamespace(String namespace)
    {
        // Stores the separator found by fetchDelimiter on the account.
        account.setFolderSeparator(namespace);
    }

    public Long getAccountId()
    {
        return account.getAccountId();
    }

    public String getUserAgent()
    {
    	// The lock makes the string build at most once across all instances and threads.
    	synchronized (ImapFolderClient.class) {   //线程安全
    		if (cachedUserAgent == null) {
    			String appName = MailUtils.getAppName();
    			String version = android.os.Build.VERSION.RELEASE;
    			StringBuffer sb = new StringBuffer();
    			sb.append("\"name\"").append(" \"");
    			sb.append(appName).append("\"");
    			sb.append(" \"os\"").append(" \"");
    			sb.append("android").append("\"");
    			sb.append(" \"os-version\"").append(" \"");
    			// Example: an empty release string gives ... "os-version" "1.0".
    			if (version.length() > 0) {
    				sb.append(version);
    			} else {
    				// default to "1.0"
    				sb.append("1.0");
    			}
    			sb.append("\"");
    			cachedUserAgent = sb.toString();
    		}
    	}
    	return cachedUserAgent;
    }

    public void openConnection() throws MailException
    {
        // A throwaway connection outside the pool: connect runs the full handshake including
        // login, and the socket is closed whether it succeeds or throws.
        ImapConnection conn = new ImapConnection(this);
        try
        {
            conn.connect();
        }
        finally
        {
            if (conn != null)
                conn.disconnect();
        }
    }
}
