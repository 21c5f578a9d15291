package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for OkServer's download manager (com.lzy.net:okserver, not served): the tasks by tag.
 */
public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();
    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, GetRequest<File> request) {
        DownloadTask task = INSTANCE.taskMap.get(tag);
        if (task == null) {
            task = new DownloadTask(tag, request);
            INSTANCE.taskMap.put(tag, task);
        }
        return task;
    }

    /**
     * The task of a saved record. A task of that tag that has not started yet takes the record's
     * state, so its download goes on from where the record left it.
     */
    public static DownloadTask restore(Progress progress) {
        DownloadTask task = INSTANCE.taskMap.get(progress.tag);
        if (task == null) {
            task = new DownloadTask(progress);
            INSTANCE.taskMap.put(progress.tag, task);
        } else {
            task.takeUp(progress);
        }
        return task;
    }

    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            tasks.add(restore(progress));
        }
        return tasks;
    }

    public void removeAll(boolean isDeleteFile) {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.remove(isDeleteFile);
        }
    }

    public DownloadTask removeTask(String tag) {
        return taskMap.remove(tag);
    }
}
