/*
 * Click handler that marks every notice in the owning NotifyListActivity's list as read. It saves
 * each one to the activity's database, then refreshes the adapter once.
 */
package bravario.com.bravario.activity;

import android.view.View;

import bravario.com.bravario.mode.examNotifyListMode;

class MarkAllReadListener implements View.OnClickListener {
    final NotifyListActivity activity;

    MarkAllReadListener(NotifyListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        for (int index = 0; index < this.activity.items.size(); index++) {
            examNotifyListMode notify = new examNotifyListMode();
            notify.noticeId = ((examNotifyListMode) this.activity.items.get(index)).noticeId;
            // Each save writes a new object that carries only the notice id and the read flag. The
            // in-memory item is flagged only after its save returns, so a failed save leaves that
            // item unread on screen while the loop goes on.
            try {
                notify.readflag = 1;
                this.activity.db.saveOrUpdate(notify);
                ((examNotifyListMode) this.activity.items.get(index)).readflag = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.activity.adapter.setItems(this.activity.items, true);
    }
}
