package lib.image.editor.common.tools.task;

import android.os.AsyncTask;

/**
 * Base of the editor's background jobs; its Status tells whether a job is still running.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
