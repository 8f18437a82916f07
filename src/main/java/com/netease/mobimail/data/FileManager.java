/*
 * Builds and creates the app's storage folders and does plain file I/O for the mail client. Every
 * folder path hangs off getRootDir(), which checks that external storage is mounted and then
 * creates the folders it needs with ensureDirectory(), so callers get back paths that end in a
 * separator and usually already exist. Reading, writing, copying and checksum helpers turn
 * IOException into MailException code 17, except the stream readers, which throw or swallow it.
 * Deleting and uniquely naming paths under the mail folder send MediaScanner broadcasts, so they
 * need the app context from MailUtils.
 */
package com.netease.mobimail.data;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.mime.MimeUtil;
import com.netease.mobimail.util.CharsetConverter;
import com.netease.mobimail.util.CryptoUtils;
import com.netease.mobimail.util.MailUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public final class FileManager
{
    // 这样就不需要每次调用 >getCacheDir()<
    private static File cacheDirectory = null;

    public static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creation failure is only logged, so callers still return the path even when the folder could
     * not be made; synchronized on the class so concurrent callers do not race on mkdirs().
     */
    private static synchronized void ensureDirectory(String directory)
    {
        File file = new File(directory);
        if (!file.exists())
        {
            if (!file.mkdirs())
                Log.w("FileManager", "create directory " + directory + "failed");
        }
    }

    public static String getInlinesDir(Long accountId) throws MailException
    {
        // Calling getAccountDir() first also creates the root and account folders, so the inlines
        // folder's parent exists before mkdirs() runs.
        String inlinesDir = getAccountDir(accountId) + ".inlines/";
        ensureDirectory(inlinesDir);
        return inlinesDir;
    }

    public static File getCacheDirectory()
    {
        // The first call fetches the cache folder from the app context and later calls reuse that
        // File.
        if (cacheDirectory == null)
        {
            cacheDirectory = MailUtils.getAppContext().getCacheDir();
        }
        return cacheDirectory;
    }

    public static String getAttachmentsDir(Long accountId) throws MailException
    {
        String attachmentsDir = getAccountDir(accountId) + ".attachments/";
        ensureDirectory(attachmentsDir);
        return attachmentsDir;
    }

    public static String getImageDir() throws MailException
    {
        String imageDir = getRootDir() + ".image/";
        ensureDirectory(imageDir);
        return imageDir;
    }

    /**
     * The external storage root, ending with a separator.
     */
    public static String getExternalDir()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    public static String getRootDir() throws MailException
    {
        // Checked on every call, so any path helper built on this one throws error 3 while storage
        // is unmounted, before any folder is touched.
        if (!isExternalStorageMounted())
            throw new MailException(3);
        
        String externalDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String rootDir = externalDir + "/examplemail/mobilemail/";
        ensureDirectory(rootDir);
        return rootDir;
    }
/*
 * 把 crash.log 存储在 .crash 文件夹下
 */
    private static String getCrashDir() throws MailException
    {
        String crashDir = getRootDir() + ".crash/";
        ensureDirectory(crashDir);
        return crashDir;
    }

    public static String getCrashLogPath() throws MailException
    {
        return getCrashDir() + "crash.log";
    }

    public static String getAccountDir(Long accountId) throws MailException
    {
        // accountId must not be null, because toString() is called on it; each account gets its
        // own numbered folder under the root.
        String accountDir = getRootDir() + accountId.toString() + "/";
        ensureDirectory(accountDir);
        return accountDir;
    }

    public static String getMailDir() throws MailException
    {
        // The folder name is a fixed escaped string; uniqueFilePath() compares paths against this
        // folder to decide whether to notify the media scanner.
        String mailDir = getRootDir() + "\u793a\u4f8b\u90ae\u7bb1/";
        ensureDirectory(mailDir);
        return mailDir;
    }

/*
 * 如果该文件存在，生成一个唯一的文件名；路径位于邮箱目录下时告知 MediaScanner
 */
    public static String uniqueFilePath(String filePath) throws MailException
    {
        // hasExt picks the suffix style: true puts "(n)" before the extension, false treats the
        // path as a folder and appends "(n)" plus a separator.
        boolean hasExt = false;

        File file = new File(filePath);
        String parent = null;
        String path = filePath;
        String ext = null;

        int nStart = 1;
        String p1 = file.getName();
        if (p1 == null) 
            p1 ="";
        String p2 = file.getParent();
        if (p2 == null) 
            p2 = "";
        else 
            p2 = p2 + File.separator;

        parent = p2;

        // Only an existing regular file is split at its last dot, for example "a/report.pdf"
        // becomes "report" and ".pdf"; a file with no dot gets an empty extension but still takes
        // the file-style suffix.
        if (file.isFile())
        {
            int nDot = p1.lastIndexOf(".");
            if (-1 != nDot)
            {
                ext = p1.substring(nDot);
                p1 = p1.substring(0, nDot);
                hasExt = true;
            }
            else
            {
                ext = "";
                hasExt = true;
            }
        }
        // Tries (1), (2), ... until nothing exists at the path, for example "a/report(1).pdf" and
        // then "a/report(2).pdf"; an existing folder "a/docs" becomes "a/docs(1)/". A path that
        // does not exist skips the loop and comes back unchanged.
        while (file.exists())
        {
            if (hasExt)
                path = parent + p1 + "(" + nStart + ")" + ext;
            else
                path = parent + p1 + "(" + nStart + ")" + File.separator;
            ++nStart;
            file = new File(path);
        }
        // getMailDir() may throw when storage is unmounted. The prefix test uses the path passed
        // in, but the scan targets the final unique file.
        if (filePath.startsWith(getMailDir()))
        {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            MailUtils.getAppContext().sendBroadcast(intent);
        }
        return path;
    }

    public static void writeText(String filePath, String text) throws MailException 
    {
        // getBytes() uses the platform default charset, so the bytes written depend on the device
        // encoding.
        ByteArrayInputStream stream = new ByteArrayInputStream(text.getBytes());
        writeStream(filePath, stream);
    }

    public static void writeStream(String filePath, InputStream stream) throws MailException
    {
        File file = new File(filePath);
        try
        {
            // Opening the stream creates the file or truncates an existing one; the parent folder
            // must already exist or this throws and becomes error 17.
            FileOutputStream fos = new FileOutputStream(file);
            try
            {
                MimeUtil.copyStream(stream, fos);
                fos.flush();
            }
            finally
            {
                // Closing in finally releases the file even when the copy fails; an IOException
                // from close() is also reported as error 17.
                fos.close();
            }
        }
        catch (IOException e)
        {
            throw new MailException(17, e.getMessage(), e);
        }
    }

    /**
     * Both paths must be non-empty. A missing source is reported as error 17 before the target is
     * touched, and the source stream is closed whatever happens, with close errors ignored.
     */
    public static void copyFileTo(String oldFile, String NewFile) throws MailException
    {
        if (TextUtils.isEmpty(oldFile) || TextUtils.isEmpty(NewFile))
        {
            throw new MailException(17,
                    "the file path is empty", null);
        }
        File file = new File(oldFile);
        FileInputStream fis = null;
        try
        {
            fis = new FileInputStream(file);
        }
        catch (FileNotFoundException e)
        {
            throw new MailException(17, e.getMessage(), e);
        }
        try
        {
            writeStream(NewFile, fis);
        }
        finally
        {
            try
            {
                fis.close();
            }
            catch (IOException ignore)
            {
                ;
            }
        }
    }

    public static String readText(String filePath, long length, String encoding) 
            throws MailException
    {
        File file = new File(filePath);
        // 读取长度不超过文件大小
        long fileLength = (-1 == length) ? file.length() : length;
        // Passing -1 reads the whole file. Any other length is capped at the file size, so asking
        // for 4096 bytes of a 1000-byte file reads 1000.
        fileLength = Math.min(fileLength, file.length());
        try 
        {
            FileInputStream fis = new FileInputStream(file);
            try
            {
            // The length is cast to int, so it must fit in an int for the buffer to be allocated.
            byte[] buffer = new byte[(int)fileLength];
            int nRead = 0;
            while (true) 
            {
                int n = fis.read(buffer, nRead, (int)(fileLength - nRead));
                if (n <= 0) 
                    break;
                nRead += n;
            }
            // With no encoding given, the charset name comes from CharsetConverter.decodeGb2312()
            // run over the raw bytes.
            if (null == encoding)
                encoding = CharsetConverter.decodeGb2312(buffer);
            return new String(buffer, encoding);
            }
            finally
            {
                fis.close();
            }
        }
        catch (IOException ex) 
        {
            throw new MailException(17, ex.getMessage(), ex);
        }
    }

    /**
     * Each entry goes through deletePath(), so null or empty entries are skipped rather than
     * failing the batch.
     */
    public static void deleteFiles(List<String> list)
    {
        int size = list.size();
        int idx = 0;
        while (idx < size)
        {
            deletePath(list.get(idx));
            ++idx;
        }
    }

    public static void deletePath(String path)
    {
        if (!TextUtils.isEmpty(path))
            deleteRecursively(new File(path));
    }

    /**
     * Folders are emptied depth-first before they are removed. Results of delete() are ignored,
     * and a path that does not exist returns early without a broadcast.
     */
    public static void deleteRecursively(File file)
    {
        if (!file.exists()) 
            return;
        if (file.isFile())
        {
            file.delete();
        }
        else if (file.isDirectory()) 
        {
            File[] files = file.listFiles();
            for (File f : files)
                deleteRecursively(f);
            file.delete();
        }
        // Sent for every path this method visits, nested entries included, so the media scanner
        // drops removed files.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        MailUtils.getAppContext().sendBroadcast(intent);
        return;
    }

    public static String getUpdateApkPath() throws MailException
    {
        // Only the .update folder is created; the apk file itself is left for the caller to write.
        String apkPath = getRootDir() + ".update/update.apk";
        ensureDirectory(getRootDir() + ".update/");
        return apkPath;
    }

    public static String getAdsDir() throws MailException
    {
        String adsDir = getRootDir() + ".ads/";
        ensureDirectory(adsDir);
        return adsDir;
    }

    public static String getStatisticsPath() throws MailException
    {
        // Unlike the folder helpers, this creates nothing beyond the root; it only returns a file
        // path under it.
        String statPath = getRootDir() + ".statistics";
        return statPath;
    }

    public static boolean fileExists(String filePath)
    {
        return new File(filePath).exists();
    }

    public static String getAppLogPath() throws MailException
    {
        return getRootDir() + "app.log";
    }

    public static long fileLength(String filePath)
    {
        return new File(filePath).length();
    }

    /**
     * Returns true only when the file exists and its MD5 matches the checksum ignoring case, so an
     * upper- or lower-case hex digest both match.
     */
    public static boolean verifyChecksum(String filePath, String checksum)
    {
        boolean result = false;
        File file = new File(filePath);
        if (file.exists())
        {
            String actualSum = CryptoUtils.md5File(file);
            if (actualSum != null && actualSum.equalsIgnoreCase(checksum))
                result = true;
        }
        return result;
    }

    public static String readStreamToString(InputStream is, int size)
            throws IOException
    {
        // A size of -1 reads only what available() reports, which can be less than the full
        // stream.
        int count = -1 == size ? is.available() : size;
        byte[] buffer = new byte[count];
        int nRead = 0;
        while (nRead < count)
        {
            int n = is.read(buffer, nRead, count - nRead);
            if (n <= 0)
                break;
            nRead += n;
        }
        // Only the nRead bytes actually read are decoded as UTF-8, so a short stream does not
        // leave trailing zero bytes in the text.
        return EncodingUtils.getString(buffer, 0, nRead, "UTF-8");
    }

    /**
     * Returns null instead of throwing when reading fails.
     */
    public static String readStreamQuietly(InputStream is, int size)
    {
        String string = null;
        try
        {
            string = readStreamToString(is, size);
        }
        catch (IOException ignore)
        {
            ;
        }
        return string;
    }
}
