/*
 * Unpacks each entry of a zip archive into a target directory using Apache Ant's zip reader. It
 * creates directories as needed and writes each file entry through MimeUtil.copyStream. Every
 * entry name passes through resolveEntry, which rejects any name whose canonical path lies outside
 * the target directory. A missing archive gives MailException(30), and any failure during
 * extraction, a rejected entry included, gives MailException(42). The entry streams, output files
 * and the archive are closed in finally blocks.
 */
package com.netease.mobimail.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import com.netease.mobimail.data.FileManager;
import com.netease.mobimail.error.MailException;
import com.netease.mobimail.module.mime.MimeUtil;

public class ZipExtractor {

    public static void extract(String zipFile, String targetDir) throws MailException {
        // test if the zip file exists
        if (!FileManager.fileExists(zipFile)) {
            throw new MailException(30);
        }
        // create the target dir if not exists
        if (!FileManager.fileExists(targetDir)) {
            new File(targetDir).mkdirs();
        }

        try {
            // unzip the file to target dir
            org.apache.tools.zip.ZipFile extractor = new org.apache.tools.zip.ZipFile(zipFile);
            try {
            Enumeration<?> enumeration = extractor.getEntries();
            while (enumeration.hasMoreElements()) {
                org.apache.tools.zip.ZipEntry zipEntry = (org.apache.tools.zip.ZipEntry) enumeration.nextElement();
                if (zipEntry.isDirectory()) {
                    // Handle Directory
                    resolveEntry(targetDir, zipEntry.getName()).mkdirs();
                } else {
                    // Handle File
                    // determine the zipped file
                    File extractedFile = resolveEntry(targetDir, zipEntry.getName());
                    BufferedInputStream in = new BufferedInputStream(extractor.getInputStream(zipEntry));
                    try {
                    // complete the path to the file
                    File pathToFile = extractedFile.getParentFile();
                    // The archive may leave out directory entries, so each file's parent
                    // directories are created here.
                    if (null != pathToFile)
                        if (!pathToFile.exists())
                            pathToFile.mkdirs();
                    // An existing file at this path is truncated and overwritten.
                    FileOutputStream out = new FileOutputStream(extractedFile);
                    try {
                        MimeUtil.copyStream(in, out);
                    } finally {
                        out.close();
                    }
                    } finally {
                        in.close();
                    }
                }
            }
            } finally {
                extractor.close();
            }
        } catch (Exception e) {
            // Every exception, including the IOException from resolveEntry and runtime errors,
            // becomes code 42, and entries already written stay on disk.
            throw new MailException(42);
        }
    }

    /**
     * Canonicalizes both paths, which resolves ".." and symbolic links, and accepts only the
     * target itself or paths under it. With target /out, "../etc/x" resolves to /etc/x and is
     * rejected, while "sub/a.txt" resolves to /out/sub/a.txt and passes. The File returned is the
     * one before canonicalization.
     */
    private static File resolveEntry(String targetDir, String entryName) throws IOException {
        String basePath = new File(targetDir).getCanonicalPath();
        // A canonical path ends with a separator only for a root such as "/". Elsewhere the
        // separator is added so that a sibling like /out2 can't pass as lying under /out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        File file = new File(targetDir, entryName);
        String path = file.getCanonicalPath();
        if (!path.equals(basePath) && !path.startsWith(prefix)) {
            throw new IOException("Entry outside target directory: " + entryName);
        }
        return file;
    }
}
