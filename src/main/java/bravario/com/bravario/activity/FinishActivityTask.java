/*
 * A timer task that finishes the NoteDetailActivity it was given once its Timer fires.
 */
package bravario.com.bravario.activity;

import java.util.TimerTask;

class FinishActivityTask extends TimerTask {
    final NoteDetailActivity activity;

    FinishActivityTask(NoteDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
