package updatecallback;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;

import java.io.File;

/**
 * DownloadEngine's listener of a package download; the file that came is handled in
 * handleDownloadFinished.
 */
public abstract class DownloadCallback extends DownloadListener {

    public DownloadCallback() {
        // Every instance, whatever its subclass, gets the same tag: this class's name.
        super(DownloadCallback.class.getName());
    }

    /**
     * Start, progress and remove do nothing by default; subclasses override the ones they need.
     */
    @Override
    public void onStart(Progress progress) {
    }

    @Override
    public void onProgress(Progress progress) {
    }

    @Override
    public void onRemove(Progress progress) {
    }

    /**
     * Called with the downloaded file once it has come.
     */
    public abstract void handleDownloadFinished(File file, Progress progress);
}
