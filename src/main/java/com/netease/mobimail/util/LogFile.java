/*
 * Appends log lines to the app log file while keeping the file bounded. Once the byte count
 * reaches 512 KB, the stream is closed, the file is cut down to its last 256 KB and writing
 * resumes in append mode. writeLine, start and stop share one lock, and writeLine opens the stream
 * lazily, so the file is created on first use. start and stop manage the single LogcatThread that
 * feeds lines in.
 */
package com.netease.mobimail.util;

import com.netease.mobimail.data.FileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the app's logcat output to a size-capped log file.
 */
public class LogFile {

    private static OutputStream logStream;

    private static Object lock = new Object();

    /**
     * This is the byte count of the file as the writer sees it, and trimFile resets it to the
     * number of bytes kept.
     */
    private static long currentSize;

    static void writeLine(String line) {
        synchronized (lock) {
            OutputStream stream = openStream();
            if (stream != null) {
                try {
                    byte[] buffer = line.getBytes("utf-8");
                    // Over the cap, closing the stream makes the recursive call reopen it, and
                    // openStream then trims the file before appending. The recursion reenters the
                    // same lock, which Java monitors allow.
                    if (currentSize < 512 * 1024) {
                        stream.write(buffer);
                        stream.write("\r\n".getBytes());
                        stream.flush();
                        currentSize += buffer.length;
                    } else {
                        closeStream();
                        writeLine(line);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // keeps only the last 256 KB of the file
    private static void trimFile(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        // Reading starts 256 KB before the end, so a 600 KB file skips 344 KB, and the cut can
        // land mid-line. The file is then rewritten without append.
        fis.skip(currentSize - 256 * 1024);
        byte[] buffer = new byte[256 * 1024];
        currentSize = fis.read(buffer);
        fis.close();
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(buffer, 0, (int) currentSize);
        fos.close();
    }

    private static OutputStream openStream() {
        // A failed open is swallowed and leaves the stream null. writeLine then drops that line,
        // and the next call tries again.
        if (logStream == null) {
            try {
                File file = new File(FileManager.getAppLogPath());
                if (file.exists()) {
                    currentSize = file.length();
                    if (currentSize >= 512 * 1024) {
                        trimFile(file);
                    }
                    logStream = new FileOutputStream(file, true);
                } else {
                    logStream = new FileOutputStream(file);
                    currentSize = 0;
                }
            } catch (Exception ex) {
            }
        }
        return logStream;
    }

    private static void closeStream() {
        try {
            // Clearing the field is what makes the next openStream reopen the file and measure it
            // again.
            if (logStream != null) {
                logStream.close();
                logStream = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static LogcatThread logcatThread = null;
    
    public static void start(){
        synchronized (lock) {
            // Only one thread runs at a time. LogcatThread clears this field itself when it ends,
            // which lets start create a new one.
            if(logcatThread == null){
                LogFile l = new LogFile();
                logcatThread = new LogcatThread(l);
                logcatThread.start();
            }
        }
    }
    
    public static void stop(){
        synchronized (lock) {
            if(logcatThread != null){
                logcatThread.shutdown();
                logcatThread = null;
            }
        }
    }
}
