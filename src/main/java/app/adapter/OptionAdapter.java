/*
 * Supplies the option rows for one exam question through a BaseAdapter, restoring the saved choice
 * from AppState.answerList and ordering option text by the letter sequence in AppState.infoList.
 * Type "3" questions show two fixed rows, type "2" keeps one boolean flag per option, and every
 * other type keeps a single selected index. When reviewMode is true, row clicks change the
 * selection and push it to the hosting ExamMainActivity's singleChoice or multiChecked fields.
 * When reviewMode is false, selected rows are painted red if AppState.idList holds 2 for the
 * question. setQuestion swaps in another question and rebuilds the selection state.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivetia.R;

import app.state.AppState;
import app.util.PrefUtil;

import bravario.com.bravario.activity.ExamMainActivity;
import bravario.com.bravario.common.MyApplication;
import bravario.com.bravario.mode.ExamQuestionMode;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends BaseAdapter {
    public ExamQuestionMode question;
    /**
     * True makes rows change the selection on click. False makes rows only hide the text-size bar,
     * and allows red marking of selected options.
     */
    public boolean reviewMode;

    private int questionIndex;
    private Context context;
    /**
     * getView reads letters[position], so one question can show at most 12 options.
     */
    private String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};
    private String[] correctLabels = new String[]{"正确", "错误"};
    private String[] checkSymbols = new String[]{"√", "×"};
    /**
     * A new list is created on every getCount call and filled by getView with each row's text
     * view.
     */
    private List<TextView> views;

    /**
     * -1 means no option is selected; used for every type except "2".
     */
    public int selectedIndex = -1;
    /**
     * Only built for type "2" questions; setQuestion leaves it null for other types.
     */
    public boolean[] selectedFlags;


    public OptionAdapter(Context context, ExamQuestionMode question, int questionIndex, boolean reviewMode) {
        super();
        this.context = context;
        this.question = question;
        this.reviewMode = reviewMode;
        this.questionIndex = questionIndex;
        if (question.type.trim().equals("2")) {
            String[] _options = question.options.split(";");
            selectedFlags = new boolean[_options.length];
            // selectId holds comma-separated zero-based indices; for example, "0,2" sets flags 0
            // and 2.
            if (AppState.answerList.get(questionIndex).selectId != null) {
                String[] resultArr = AppState.answerList.get(questionIndex).selectId.split(",");
                for (int i = 0; i < resultArr.length; i++) {

                    selectedFlags[Integer.parseInt(resultArr[i])] = true;
                }
            }
        } else {
            // For single-answer types selectId is one index, so "1" selects the second row. Null
            // or empty leaves the selection at -1.
            if (AppState.answerList.get(questionIndex).selectId != null && !AppState.answerList.get(questionIndex).selectId.equals("")) {
                selectedIndex = Integer.parseInt(AppState.answerList.get(questionIndex).selectId);
            }
        }
    }

    @Override
    public int getCount() {
        Log.i("CYX", "getCount");
        // Restarting the list here means getViews only returns text views created since the latest
        // count.
        views = new ArrayList<>();
        // Judgement questions always give two rows whatever the options string holds; other types
        // give one row per semicolon-separated option.
        if (question.type.trim().equals("3")) {
            // 如果是判断题，选项固定为两个：正确、错误
            return 2;
        } else
            return question.options.split(";").length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.i("CYX", "getView");
        ViewTag tag;
        // A fresh row is inflated on every call, so each row starts with default colours and no
        // leftover listener.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_select, null);
        tag = new ViewTag();
        tag.checkBox = (CheckBox) convertView.findViewById(R.id.exam_main_item_cb);
        tag.textView = (TextView) convertView.findViewById(R.id.exam_main_item_tv);
        views.add(tag.textView);
        // The text size comes from a per-user preference key built from the user id, with 20 sp as
        // the default.
        int textSize = PrefUtil.getInt(context, MyApplication.getUserInfo().userid + "SettingPopup_TextSize", 20);
        tag.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tag.view = convertView.findViewById(R.id.exam_main_item_view);
        // The letter label is set first and then replaced with √ or × for judgement questions.
        tag.checkBox.setText(letters[position]);
        if (question.type.trim().equals("3")) {
            tag.checkBox.setText(checkSymbols[position]);
            tag.textView.setText(correctLabels[position]);
        } else {
            // 如果不是判断题
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("A")) {
                tag.textView.setText(question.options.split(";")[0]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("B")) {
                tag.textView.setText(question.options.split(";")[1]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("C")) {
                tag.textView.setText(question.options.split(";")[2]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("D")) {
                tag.textView.setText(question.options.split(";")[3]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("E")) {
                tag.textView.setText(question.options.split(";")[4]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("F")) {
                tag.textView.setText(question.options.split(";")[5]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("G")) {
                tag.textView.setText(question.options.split(";")[6]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("H")) {
                tag.textView.setText(question.options.split(";")[7]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("I")) {
                tag.textView.setText(question.options.split(";")[8]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("J")) {
                tag.textView.setText(question.options.split(";")[9]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("K")) {
                tag.textView.setText(question.options.split(";")[10]);
            }
            if (AppState.infoList.get(questionIndex).itemNo.split(",")[position].equals("L")) {
                tag.textView.setText(question.options.split(";")[11]);
            }
        }

        // The checkbox is not interactive itself; the row's click listener handles all selection
        // changes.
        tag.checkBox.setEnabled(false);
        tag.checkBox.setClickable(false);
        // The row position stored here is read back by the click handlers below.
        convertView.setTag(position);
        if (!question.type.trim().equals("2")) {
            // 单选、判断
            if (selectedIndex == position) {
                tag.checkBox.setChecked(true);
                tag.view.setVisibility(View.VISIBLE);
                // 核对答案的时候才改变颜色

                if (!reviewMode) {
                    // An idList value of 2 for this question paints the selected option red; any
                    // other value keeps the default colours.
                    if (AppState.idList.get(questionIndex) == 2) {
                        tag.checkBox.setBackgroundResource(R.drawable.red_circle_shape);
                        tag.view.setBackgroundResource(R.color.red);
                        tag.textView.setTextColor(context.getResources().getColor(R.color.red));
                    }
                }
            }
            if (reviewMode) {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a new row selects it and tapping the selected row clears the
                        // choice. For example, with 1 selected, a tap on row 1 gives -1 and a tap
                        // on row 2 gives 2.
                        if (selectedIndex != (Integer) v.getTag()) {
                            selectedIndex = (Integer) v.getTag();
                        } else {
                            selectedIndex = -1;
                        }

                        ((ExamMainActivity) context).singleChoice = selectedIndex;
                        // Redraws every row so the old choice is unchecked and the new one is
                        // checked.
                        OptionAdapter.this.notifyDataSetChanged();
                        ((ExamMainActivity) context).hideTextSizeBar();
                    }
                });
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ExamMainActivity) context).hideTextSizeBar();
                    }
                });
            }
        } else {
            // 多选
            if (selectedFlags[position]) {
                tag.checkBox.setChecked(true);
                tag.view.setVisibility(View.VISIBLE);
                // 核对答案的时候才改变颜色
                if (!reviewMode) {
                    if (AppState.idList.get(questionIndex) == 2) {
                        tag.checkBox.setBackgroundResource(R.drawable.red_circle_shape);
                        tag.view.setBackgroundResource(R.color.red);
                        tag.textView.setTextColor(context.getResources().getColor(R.color.red));
                    }
                }
            }
            if (reviewMode) {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Toggles one flag in place. The same array is handed to the activity, so
                        // both share later changes.
                        selectedFlags[(Integer) v.getTag()] = !selectedFlags[(Integer) v.getTag()];
                        // 多选监听
                        ((ExamMainActivity) context).multiChecked = selectedFlags;
                        OptionAdapter.this.notifyDataSetChanged();
                        ((ExamMainActivity) context).hideTextSizeBar();
                    }
                });
            } else {
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        ((ExamMainActivity) context).hideTextSizeBar();
                    }
                });
            }

        }
        return convertView;
    }

    /**
     * Clears both selection forms, then parses the saved answer the same way as the constructor
     * before redrawing.
     */
    public void setQuestion(ExamQuestionMode question, int questionIndex) {
        this.question = question;
        this.questionIndex = questionIndex;
        selectedIndex = -1;
        selectedFlags = null;
        if (question.type.trim().equals("2")) {
            String[] _options = question.options.split(";");
            selectedFlags = new boolean[_options.length];
            if (AppState.answerList.get(questionIndex).selectId != null) {

                String[] resultArr = AppState.answerList.get(questionIndex).selectId.split(",");
                for (int i = 0; i < resultArr.length; i++) {

                    selectedFlags[Integer.parseInt(resultArr[i])] = true;
                }
            }
        } else {
            if (AppState.answerList.get(questionIndex).selectId != null && !AppState.answerList.get(questionIndex).selectId.equals("")) {
                selectedIndex = Integer.parseInt(AppState.answerList.get(questionIndex).selectId);
            }
        }
        this.notifyDataSetChanged();
    }

    public class ViewTag {
        public View view;
        public CheckBox checkBox;
        public TextView textView;
    }

    /**
     * Returns the text views collected since the most recent getCount call.
     */
    public List<TextView> getViews() {
        return views;
    }
}
