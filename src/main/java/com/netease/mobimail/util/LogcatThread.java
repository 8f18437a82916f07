/*
 * Runs logcat as a child process and forwards the lines that belong to this app to
 * LogFile.writeLine until shutdown is called or the output ends. shutdown is called from another
 * thread; it sets the stop flag and destroys the process, which ends the read loop. Both exit
 * paths of run clear LogFile.logcatThread, so LogFile.start can begin a new thread.
 */
package com.netease.mobimail.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

class LogcatThread extends Thread {
    /**
     * Both fields are volatile because shutdown writes them from a different thread than run.
     */
    volatile boolean stopped = false;
    volatile Process process;
    final LogFile owner;
    
    LogcatThread(LogFile owner){
        this.owner = owner;
    }

    public void shutdown() {
        Log.i("PaintLogThread:", "shutdown PaintLogThread"); //$NON-NLS-1$
        stopped = true;
        if (process != null) {
            process.destroy();
            process = null;
        }
    }

    @Override
    public void run() {
        BufferedReader bufferedReader = null;
        try {
            Log.i("PaintLogThread:", "start PaintLogThread:");
            ArrayList<String> list = new ArrayList<String>();
            // -v time prefixes each line with a timestamp, and *:W keeps warnings and above from
            // every tag.
            list.add("logcat");
            list.add("-v");
            list.add("time");
            list.add("*:W");
            String pid = String.valueOf(android.os.Process.myPid());
            Process p = Runtime.getRuntime().exec(list.toArray(new String[list.size()]));
            process = p;
            // shutdown may run before the process is assigned, and then it cannot destroy it. This
            // check catches that case, and the loop below never runs.
            if (stopped) {
                p.destroy();
                process = null;
            }
            bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while (!stopped) {
                String line = bufferedReader.readLine();
                if (line == null)
                    break;
                // only lines of this process are kept
                if (!line.contains(pid))
                    continue;

                // The pid test is a plain substring match, so any line that contains those digits
                // anywhere, such as a longer pid, also passes.
                LogFile.writeLine(line);
            }
            bufferedReader.close();
            if(process!=null){
                process.destroy();
            }
            process  = null;
            LogFile.logcatThread = null;
            Log.i("PaintLogThread:", "end PaintLogThread:");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("RpmmsLog", "logcatToFile Exception:" + e.toString());
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
            } catch (Exception ignored) {
            }
            // process is copied to a local because shutdown may set it to null concurrently.
            Process p = process;
            if (p != null) {
                p.destroy();
            }
            process = null;
            LogFile.logcatThread = null;
        }
    }
}
