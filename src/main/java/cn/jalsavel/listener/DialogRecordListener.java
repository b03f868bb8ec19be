/*
 * Adds a dialog-record callback to ResultListener's string result callback.
 */
package cn.jalsavel.listener;

import cn.jalsavel.model.ModelDialogRecord;

public interface DialogRecordListener extends ResultListener {

    void onDialogRecord(ModelDialogRecord modelDialogRecord);

}
