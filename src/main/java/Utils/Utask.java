/*
 * Runs a URunnable on an AsyncTask. The constructor starts execution immediately, and run(obj)
 * executes in the background. Its return value is handed to finished on the main thread.
 */
package Utils;

import Interfaces.URunnable;

import android.os.AsyncTask;

public class Utask extends AsyncTask{
    public URunnable runnable;
    public Object obj;
    public Utask(URunnable runnable, Object obj ){
        this.runnable = runnable;
        this.obj = obj;
        execute();
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return runnable.run(obj);
    }
    @Override
    protected void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        runnable.finished(obj);
    }
}
