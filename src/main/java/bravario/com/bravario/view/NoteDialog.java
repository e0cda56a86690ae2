/*
 * DialogFragment that shows a multi-line text box and, on 保存, sends the trimmed text as a note for
 * the given course and courseware. The ids come from the fragment arguments read in
 * onCreateDialog. saveNote builds a GET request with the note URL-encoded, queues it through
 * VolleyService, and toasts either the message of the BaseMode reply or the network error.
 */
package bravario.com.bravario.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.mivetia.tools.CharsetStringRequeset;

import app.state.AppState;
import app.util.NetworkErrorHandler;
import app.util.VolleyService;

import bravario.com.bravario.mode.BaseMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 给当前课件写笔记：参数 id 为课件id，curse_id 为课程id
 */
public class NoteDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must be set before the dialog is shown; a missing key reads as 0.
        final int coursewareId = getArguments().getInt("id");
        final int courseId = getArguments().getInt("curse_id");
        final EditText noteInput = new EditText(getActivity());
        noteInput.setHint("请输入笔记内容");
        noteInput.setMinLines(5);
        noteInput.setGravity(Gravity.TOP | Gravity.START);
        return new AlertDialog.Builder(getActivity())
                .setTitle("写笔记")
                .setView(noteInput)
                .setPositiveButton("保存", (dialog, which) -> saveNote(courseId, coursewareId, noteInput.getText().toString().trim()))
                .setNegativeButton("取消", null)
                .create();
    }

    private void saveNote(int courseId, int coursewareId, String content) {
        // Empty or whitespace-only text sends nothing and gives no feedback.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // 对话框关闭后仍要提示结果
        final Context context = getActivity().getApplicationContext();
        String url;
        try {
            // Encoding the content keeps spaces, ampersands and non-ASCII text from breaking the
            // query string.
            url = "http://mobile.courseware.example/sss/service/noteService!addNote.do?vo.noteBean.userAccount=" + AppState.getUserAccount()
                    + "&vo.noteBean.courseId=" + courseId + "&vo.noteBean.courseWareId=" + coursewareId
                    + "&vo.noteBean.noteContent=" + URLEncoder.encode(content, "UTF-8") + "&code=YOUR_API_CODE";
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not expected to run.
            return;
        }
        VolleyService.addToQueue(context, new CharsetStringRequeset(url, response -> {
            // The reply is parsed as BaseMode, whose message field is the text shown.
            BaseMode baseMode = new Gson().fromJson(response, BaseMode.class);
            Toast.makeText(context, baseMode.getMessage(), Toast.LENGTH_SHORT).show();
        }, error -> NetworkErrorHandler.showErrorToast(context, error)));
    }
}
