/*
 * Runs one IMAP session over a socket. connect reads the greeting and capabilities, may upgrade
 * with STARTTLS, sends ID, logs in and records the folder separator. Every command goes through
 * sendCommand, which tags it with an increasing number and connects first if needed, and then
 * through readResponses, which gathers lines up to the tagged one and fails on a non-OK status. IO
 * errors close the socket and come back as a MailException from wrapIoException. Capability bits
 * set by updateCapabilities decide whether STARTTLS and ID are used and how folders are listed.
 */
package com.netease.mobimail.imap.folder;

import android.util.Log;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.transport.MailTransport;
import com.netease.mobimail.transport.Transport;
import com.netease.mobimail.module.mime.MimeUtil;
import com.netease.mobimail.module.io.ChunkDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ImapConnection
{
    private ImapParser  responseReader;
    private Transport    socket;
    private ImapFolderClient      owner;
    /**
     * Source of command tags: the first command is tagged "1", then "2" and so on for the life of
     * this object, across reconnects.
     */
    private final AtomicInteger tagCounter = new AtomicInteger();
    /**
     * Bitmask filled by updateCapabilities and tested with hasCapability.
     */
    private int                 capabilityFlags;
    /**
     * Tag of the most recently sent command, checked by checkConnection.
     */
    private String lastTag;

    public ImapConnection(ImapFolderClient owner)
    {
        socket = new MailTransport();
        socket.setHost(owner.getHost());
        socket.setPort(owner.getPort());
        this.owner = owner;
        capabilityFlags = 0;
    }

    public void connect() throws MailException
    {
        // Commands issued during the handshake below come back here through sendCommand and rely
        // on this early return.
        if (socket != null && socket.isConnected())
            return;
        try
        {
            // Security mode 1 is used for SSL accounts; setAccount sets 0 otherwise.
            if (owner.getAccount().isSsl())
                socket.setSecurityMode(1);
            socket.connect();
            // A 60-second read timeout; when it expires, a SocketTimeoutException becomes error
            // code 31 in wrapIoException.
            socket.setSoTimeout(60000);
            InputStream inputStream = socket.getInputStream();
            responseReader = new ImapParser(inputStream);
            // Consumes the server greeting before any tagged command is sent.
            responseReader.readResponse();
            updateCapabilities(readCapability());
            // STARTTLS is sent only when bit 1 is advertised, the account is not SSL and
            // isCompressed is set. The capabilities read after the upgrade are ORed in, so earlier
            // bits remain.
            if (hasCapability(1) && !owner.getAccount().isSsl() && owner.getAccount().isCompressed())
                updateCapabilities(startTls());
            // ID and LOGIN run after any TLS upgrade, so the credentials travel over the upgraded
            // stream when there is one.
            identify();
            login();
            fetchDelimiter();
        }
        catch (IOException ioe)
        {
            throw wrapIoException(ioe);
        }
    }

    public void checkConnection() throws MailException
    {
        try
        {
            // NOOP goes through sendCommand, which first reconnects if the socket is down.
            List responses = executeCommand("NOOP", null);
            boolean foundCheckTagedResponse = false;
            for (Iterator iterator = responses.iterator(); iterator.hasNext();)
            {
                ImapServerResponse response = (ImapServerResponse)iterator.next();
                // Only a tagged OK carrying the tag just sent counts as proof that the connection
                // is alive.
                if (!response.isOk() || !response.hasTag() || !response.matchesTag(lastTag))
                    continue;
                foundCheckTagedResponse = true;
                break;
            }

            if (!foundCheckTagedResponse)
                disconnect();
        }
        catch (MailException mailex)
        {
            // Code 6 also closes the socket; every error is rethrown to the caller.
            if (mailex.getErrorCode() == 6)
                disconnect();
            throw mailex;
        }
    }

    private void login() throws MailException
    {
        String loginCmd = "LOGIN " + ImapUtil.quote(owner.getUserName()) + " " + ImapUtil.quote(owner.getPassword());
        try
        {
            executeCommand(loginCmd, null);
        }
        catch (MailException mailex)
        {
            disconnect();
            // readResponses throws code 8 on a non-OK tagged status, and at login this becomes
            // code 9 with the same message. Other codes pass unchanged, and the socket is closed
            // in both cases.
            if (mailex.getErrorCode() == 8)
                throw new MailException(9, mailex.getMessage(), mailex);
            else
                throw mailex;
        }
    }

    private void identify()
    {
        // ID is sent only when bit 16 is advertised. A failure is printed and ignored, so login
        // still goes ahead.
        if (hasCapability(16))
        {
            String idCmd = "ID (" + owner.getUserAgent() + ")";
            try
            {
                executeCommand(idCmd, null);
            }
            catch (MailException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void selectFolder(String folderName) throws MailException
    {
        String encodedName = ImapUtil.encodeFolderName(folderName);
        executeCommand("SELECT " + ImapUtil.quote(encodedName), null);
    }

    public String fetchDelimiter() throws MailException
    {
        // Sends LIST with two empty arguments. Element 2 of each untagged LIST reply, the
        // separator, is stored through owner.setNamespace; for example, a reply with separator "/"
        // stores "/".
        List listResponses = executeCommand("LIST \"\" \"\"", null);
        Iterator iterator = listResponses.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            ImapServerResponse response = (ImapServerResponse)iterator.next();
            if (response.isUntaggedMatch(0, "LIST"))
                owner.setNamespace(response.getString(2).getValue());
        } while (true);
        return null;
    }

    public ImapServerResponse startTls() throws MailException
    {
        // The server must answer STARTTLS with a tagged OK; otherwise this throws before the
        // socket is upgraded.
        executeCommand("STARTTLS", null);
        try
        {
            socket.startTls();
            // A new parser is needed because the old one reads the plain stream; capabilities are
            // then read again over TLS.
            responseReader = new ImapParser(socket.getInputStream());
            return readCapability();
        }
        catch (IOException ioe)
        {
            throw wrapIoException(ioe);
        }
    }

    public boolean hasCapability(int capability)
    {
        // Example: flags 17 (STARTTLS and ID) make hasCapability(16) true and hasCapability(4)
        // false.
        return (capabilityFlags & capability) != 0;
    }

    private void updateCapabilities(ImapServerResponse response)
    {
        // Bits: 1 STARTTLS, 2 UIDPLUS, 4 SPECIAL-USE, 8 XLIST, 16 ID, 32 X-CM-EXT-1. Bits are only
        // ever set, never cleared.
        if (response.containsAtom("STARTTLS"))
            capabilityFlags |= 1;
        if (response.containsAtom("UIDPLUS"))
            capabilityFlags |= 2;
        if (response.containsAtom("SPECIAL-USE"))
            capabilityFlags |= 4;
        if (response.containsAtom("XLIST"))
            capabilityFlags |= 8;
        if (response.containsAtom("ID"))
            capabilityFlags |= 16;
        if (response.containsAtom("X-CM-EXT-1"))
            capabilityFlags |= 32;
    }

    public ImapServerResponse readCapability() throws MailException
    {
        // Returns the first response whose element 0 is CAPABILITY; if there is none, throws code
        // 7.
        for (Iterator iterator = executeCommand("CAPABILITY", null).iterator(); iterator.hasNext();)
        {
            ImapServerResponse response = (ImapServerResponse)iterator.next();
            if (response.matchesAt(0, "CAPABILITY"))
                return response;
        }

        throw new MailException(7);
    }

    private String sendCommand(String cmd) throws IOException, MailException
    {
        connect();
        // The tag is taken and recorded in lastTag before the write, so lastTag changes even when
        // the write fails.
        int number = tagCounter.incrementAndGet();
        String tag = Integer.toString(number);
        lastTag = tag;
        String commandToSend = tag + " " + cmd;
        socket.writeLine(commandToSend);
        return tag;
    }

    public List executeCommand(String cmdSb, ChunkDecoder literalDecoder) throws MailException
    {
        try
        {
            sendCommand(cmdSb);
            // The decoder is set only while this command's responses are read, then cleared so
            // later commands do not use it.
            responseReader.setDecoder(literalDecoder);
            List responses = readResponses();
            responseReader.setDecoder(null);
            return responses;
        }
        catch (IOException ioe)
        {
            throw wrapIoException(ioe);
        }
    }

    private List readResponses() throws IOException, MailException
    {
        List responseList;
        ImapServerResponse response;
        responseList = new ArrayList();
        do
        {
            try
            {
                response = responseReader.readResponse();
                responseList.add(response);
            }
            catch (IOException ioe)
            {
                MailException mailex;
                // An IOException caused by a MailException with code 21 closes the socket and
                // rethrows that MailException. Any other IOException goes up to the caller, where
                // it is wrapped.
                if ((ioe.getCause() instanceof MailException) && (mailex = (MailException)ioe.getCause()).getErrorCode() == 21)
                {
                    disconnect();
                    throw mailex;
                }
                else
                {
                    throw ioe;
                }
            }
        } while (!response.hasTag());
        // Only the final tagged status is checked.
        if (!response.isOk())
            throw new MailException(8);
        else
            return responseList;
    }

    public void disconnect()
    {
        if (socket != null)
            socket.close();
    }

    private MailException wrapIoException(IOException ioe)
    {
        disconnect();
        // The socket is closed first; timeouts map to code 31 and all other IO errors to code 4.
        int exceptionType = (ioe instanceof SocketTimeoutException) ? 31 : 4;
        Log.w("ImapConnection", "Net work IO error, " + ioe.getMessage());
        ioe.printStackTrace();
        return new MailException(exceptionType, ioe.getMessage(), ioe);
    }

    /**
     * Pooled connections are shared by every client with the same account id. Rebinding the owner,
     * host, port and security mode makes the next connect use this client's settings and
     * credentials.
     */
    public void setAccount(ImapFolderClient folderClient)
    {
        owner = folderClient;
        if (socket != null)
        {
            socket.setHost(folderClient.getHost());
            socket.setPort(folderClient.getPort());
            if (owner.getAccount().isSsl())
                socket.setSecurityMode(1);
            else
                socket.setSecurityMode(0);
        }
    }

    public long appendMessage(String folderName, String flagStr, InputStream is, int size) throws MailException
    {
        try
        {
            // The literal size in braces tells the server how many bytes follow, so size must
            // equal the stream's byte count. For example, a 2048-byte message sends {2048}.
            sendCommand(String.format("APPEND %s (%s) {%d}", new Object[] {
                ImapUtil.quote(ImapUtil.encodeFolderName(folderName)), flagStr, Integer.valueOf(size)
            }));
            ImapServerResponse response;
            do
            {
                response = responseReader.readResponse();
                // The body is written when the continuation arrives, and the empty line ends the
                // command. Reading then continues until the tagged reply.
                if (response.isContinuation())
                {
                    MimeUtil.copyStream(is, socket.getOutputStream());
                    socket.writeLine("");
                }
            } while (!response.hasTag());
            if (!response.isOk())
                throw new MailException(8);
            // The third element of the list at index 1 of the tagged reply is taken as the new
            // UID. For example, a three-item list whose third item is 3955 returns 3955; any other
            // shape returns -1.
            ImapResponseList appendResult = response.getList(1);
            if (appendResult.size() >= 3)
            {
                ImapValue maybeNewUid = appendResult.getString(2);
                if (maybeNewUid.isNumeric())
                {
                    long newUid = maybeNewUid.getNumber();
                    long l = newUid;
                    return l;
                }
            }
            return -1L;
        }
        catch (IOException ioe)
        {
            throw wrapIoException(ioe);
        }
    }
}
