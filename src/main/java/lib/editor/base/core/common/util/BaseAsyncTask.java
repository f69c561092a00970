package lib.editor.base.core.common.util;

import android.os.AsyncTask;

/**
 * The editor's background tasks: work in doInBackground, results on the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
