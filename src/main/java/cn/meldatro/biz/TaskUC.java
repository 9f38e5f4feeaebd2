/*
 * Uploads pending task files by binding to WDService. Once the binder arrives, each line of every
 * task file is posted to the URL on that file's first line. All task files are deleted only if
 * every post succeeded. startUpload is the entry point and binds only when FileUtility lists at
 * least one task. The connection callback runs the upload, resets its flag and unbinds itself, so
 * each bind produces at most one upload pass.
 */
package cn.meldatro.biz;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import cn.meldatro.common.FileUtility;
import cn.meldatro.common.HttpAgent;
import cn.meldatro.common.WDBinder;
import cn.meldatro.common.WDService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class TaskUC {

    private Context mContext;
    private WDBinder mBinder;
    private boolean isRuningUpload = false;

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The upload runs inside this callback, so onServiceConnected returns only after every
            // post has finished.
            mBinder = (WDBinder) service;

            // The flag keeps a second connection callback from starting another pass while one is
            // running. It is reset before unbinding so that a later bind can upload again.
            if (!isRuningUpload) {
                isRuningUpload = true;
                uploadImages();
                isRuningUpload = false;
                mContext.unbindService(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public TaskUC(Context context) {
        mContext = context;
    }

    public File[] getTasks() {

        return FileUtility.listTask();
    }

    public void removeCompletedTasks() {
        FileUtility.removeAllTasks();
    }

    public void uploadImages() {

        File[] list = getTasks();
        boolean completed = true;
        // A listed file that no longer exists is skipped and does not affect completed.
        for (File f : list) {
            if (f.exists()) {
                // first line is the upload URL, each following line a file path
                try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
                    String URL = reader.readLine();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // A post counts as failed when postData returns an empty string. The &=
                        // keeps completed false after any failure, while the remaining lines are
                        // still sent.
                        completed &= !HttpAgent.postData(URL, line).equals("");
                    }
                } catch (FileNotFoundException e) {
                    completed = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    completed = false;
                    e.printStackTrace();
                }
            }
        }

        // a failed task stays for the next upload
        if (completed) {
            // Removal is all or nothing. One failure keeps every task file, so lines that were
            // already posted are sent again on the next pass.
            removeCompletedTasks();
        }
    }

    public void startUpload() {
        File[] list = getTasks();
        // With no tasks nothing is bound, so the service is not created.
        if (list.length > 0) {
            Intent i = new Intent();
            i.setClass(mContext, WDService.class);
            mContext.bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }
}
