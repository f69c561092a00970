package app.common.base.core.util.task;

import android.os.AsyncTask;

/**
 * Work done off the UI thread whose result is delivered on it.
 */
public abstract class BackgroundTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
