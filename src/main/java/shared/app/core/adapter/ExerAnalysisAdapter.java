/*
 * Each question page joins an ExerInfoBean with the entry of the commit reply that has the same
 * question id. Options come from the bean, or are fixed true/false labels for type 3. The user's
 * answer, the right answer and the result come from the reply. The size from setTextSize is
 * applied to all five text views on every bind.
 */
package shared.app.core.adapter;

import android.util.TypedValue;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.mivetia.R;

import bravario.com.bravario.wangkai.bean.CommitExamBean;
import bravario.com.bravario.wangkai.bean.Data;
import bravario.com.bravario.wangkai.bean.ExerInfoBean;

import java.util.List;

/**
 * One page per question of a submitted exam: the question, its options, the user's answer, the
 * right answer and the result, taken from the commit reply.
 */
public class ExerAnalysisAdapter extends BaseQuickAdapter<ExerInfoBean, BaseViewHolder> {
    /**
     * Labels for at most ten options; any options beyond ten are not listed.
     */
    private static final String LETTERS = "ABCDEFGHIJ";
    private static final int[] TEXT_IDS = {R.id.tv_question_content, R.id.tv_question_options,
            R.id.tv_user_answer, R.id.tv_right_answer, R.id.tv_question_result};

    private final CommitExamBean commitBean;
    private int textSize = 16;

    public ExerAnalysisAdapter(int layoutResId, List<ExerInfoBean> data, CommitExamBean commitBean) {
        super(layoutResId, data);
        this.commitBean = commitBean;
    }

    /**
     * In sp; applies from the next bind (callers notify the adapter).
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, ExerInfoBean item) {
        // Type "3" marks a true/false question; trim lets " 3 " match too.
        boolean judge = "3".equals(item.getType().trim());
        StringBuilder options = new StringBuilder();
        // Example: options "red;blue;green" are listed as "A. red", "B. blue" and "C. green" on
        // separate lines.
        String[] texts = judge ? new String[]{"正确", "错误"} : item.getOptions().split(";");
        for (int i = 0; i < texts.length && i < LETTERS.length(); i++) {
            if (i > 0) {
                options.append('\n');
            }
            options.append(LETTERS.charAt(i)).append(". ").append(texts[i]);
        }
        // Numbering comes from the item's position in the data, so the first question reads "1.
        // ...".
        holder.setText(R.id.tv_question_content, (getItemPosition(item) + 1) + ". " + item.getContent())
                .setText(R.id.tv_question_options, options);

        // Without a matching result, the three answer texts are cleared so that a recycled page
        // shows no answers from another question.
        Data result = findResult(item.getQuestionId());
        if (result != null) {
            String userAnswer = answerText(result.getUserAnswer(), judge);
            // A null or empty user answer both show 未作答, since answerText turns null into "".
            holder.setText(R.id.tv_user_answer, "您所选的答案为:" + (userAnswer.isEmpty() ? "未作答" : userAnswer))
                    .setText(R.id.tv_right_answer, "正确答案为:" + answerText(result.getAnswer(), judge))
                    .setText(R.id.tv_question_result, result.getResult() == 0 ? "回答错误" : "回答正确")
                    .setTextColorRes(R.id.tv_question_result, result.getResult() == 0 ? R.color.red : R.color.main_blue);
        } else {
            holder.setText(R.id.tv_user_answer, "")
                    .setText(R.id.tv_right_answer, "")
                    .setText(R.id.tv_question_result, "");
        }
        // The size is applied on every bind, which is why setTextSize followed by a notify resizes
        // all pages.
        for (int id : TEXT_IDS) {
            holder.<TextView>getView(id).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
    }

    private Data findResult(String questionId) {
        if (commitBean == null) {
            return null;
        }
        // Linear search where the first match wins; a duplicated id returns the earlier entry.
        for (Data data : commitBean.getData()) {
            if (data.getQuestionID().equals(questionId)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Judge answers come as "1" (true) and "0" (false).
     */
    private static String answerText(String answer, boolean judge) {
        if (answer == null) {
            return "";
        }
        if (judge) {
            // Other judge values pass through unchanged, so "2" stays "2"; non-judge answers such
            // as "AC" are shown as received.
            return "1".equals(answer) ? "正确" : "0".equals(answer) ? "错误" : answer;
        }
        return answer;
    }
}
