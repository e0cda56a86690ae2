/*
 * Shows the app's modal dialogs. The two-button confirm is built through CustomDialog.Builder; the
 * single-button, result, prompt and privacy dialogs swap custom layouts into an AlertDialog
 * window. Each takes Runnable callbacks, which may be null and are skipped when they are. The
 * AlertDialog variants are made non-cancelable, so they close only through their own buttons. The
 * privacy dialog turns two phrases of its text into links that open WebActivity through
 * openWebPage.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.mivetia.R;
import com.mivetia.tools.ClickUtils;

import bravario.com.bravario.wangkai.activity.WebActivity;

import org.xutils.common.util.DensityUtil;

public class DialogUtils {

    public static void showTwoButtonDialog(final Activity mActivity, final String message,
                                            final String okButtonText, final String cancelButtonText, 
                                            final Runnable okOnClick, final Runnable cancelOnClick) {
        final CustomDialog dialog = new CustomDialog(mActivity);
        CustomDialog.Builder builder = new CustomDialog.Builder(mActivity);

        // Both listeners run their callback before dismissing. The builder never dismisses, so
        // these dismiss() calls are what close the dialog.
        builder.setMessage(message).setNegativeButton(cancelButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelOnClick != null) {
                            cancelOnClick.run();
                        }
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (okOnClick != null) {
                    okOnClick.run();
                }
                dialog.dismiss();
            }
        });
        // create() wires the texts and listeners into the layout. A null button text hides that
        // button, following the builder's rules.
        builder.create().show();
    }

    public static void showSingleButtonDialog(final Activity mActivity, String title, String message, String buttonText, final Runnable onClick) {
        // The order matters here. show() comes first so the AlertDialog has built its own content;
        // the window's setContentView then replaces that content with the custom layout, and only
        // after that can the views be looked up by ID.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.Dialog).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        // Centres the dialog only horizontally; the vertical position is left to the window
        // defaults and the Dialog style.
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.singlebtn_dialog_layout);
        RelativeLayout rl = (RelativeLayout) window.findViewById(R.id.button_rl);
        TextView textView1 = (TextView) window.findViewById(R.id.textView1);
        TextView textView2 = (TextView) window.findViewById(R.id.textView2);
        TextView button = (TextView) window.findViewById(R.id.button);

        textView1.setText(title);
        textView2.setText(message);
        button.setText(buttonText);

        // Taps are taken on the surrounding RelativeLayout rather than on the button text view, so
        // the whole button area is clickable.
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onClick != null){
                    onClick.run();
                }
                dialog.dismiss();
            }
        });
    }

    public static void showResultDialog(final Activity mActivity, int imagerResId, String text, String buttonText, final Runnable onclick){
        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.Dialog).create();
        // Non-cancelable, so back presses and outside taps do not close it; the button area is the
        // only way out.
        dialog.setCancelable(false);

        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.ok_dialog_layout);
        RelativeLayout rl = (RelativeLayout) window.findViewById(R.id.button_rl);
        TextView textView = (TextView) window.findViewById(R.id.textView);
        ImageView imageView = (ImageView) window.findViewById(R.id.imageview);
        TextView button = (TextView) window.findViewById(R.id.button);

        textView.setText(text);
        // imagerResId must be a drawable resource ID.
        imageView.setImageResource(imagerResId);
        button.setText(buttonText);
        // When ClickUtils.onClick() returns false, the tap neither runs the callback nor
        // dismisses the dialog.
        rl.setOnClickListener(v -> {
            if (ClickUtils.onClick()) {
                if(onclick != null){
                    onclick.run();
                }
                dialog.dismiss();
            }
        });

    }

    public static void showPromptDialog(final Activity mActivity,String title, String message, String okButtonText, String cancelButtonText, final Runnable onConfirm, final Runnable mOnCancel, final int flag){
        // Uses the same setup order as the other AlertDialog variants: show, then replace the
        // window's content, then find the views.
        final AlertDialog dialog = new AlertDialog.Builder(mActivity, R.style.Dialog).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        window.setContentView(R.layout.dialog_prompt_layout);
        Button negativeButton = (Button) window.findViewById(R.id.negativeButton);
        Button positiveButton = (Button) window.findViewById(R.id.positiveButton);
        TextView tvTitle = (TextView) window.findViewById(R.id.textView1);
        TextView tvMessage = (TextView) window.findViewById(R.id.textView2);

        tvTitle.setText(title);
        // An empty or null message hides the message view instead of leaving a blank line.
        if (TextUtils.isEmpty(message))
            tvMessage.setVisibility(View.GONE);
        else
            tvMessage.setText(message);

        negativeButton.setText(cancelButtonText);
        positiveButton.setText(okButtonText);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirm != null){
                    onConfirm.run();
                }
                // Only flag 1 closes the dialog after confirm. With any other value the confirm
                // tap runs onConfirm and leaves the dialog showing, while cancel always closes it.
                if (flag == 1){
                    dialog.dismiss();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnCancel != null){
                    mOnCancel.run();
                }
                dialog.dismiss();
            }
        });
    }

    public static void showPrivacyDialog(Context context,Runnable onConfirm,Runnable onCancel) {
        // Takes a Context rather than an Activity. The same context resolves the resources and
        // starts WebActivity.
        final AlertDialog  dialog = new AlertDialog.Builder(context, R.style.Dialog).create();
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        WindowManager m = window.getWindowManager();
        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高

        // Sets a fixed width of 283 dp, converted to pixels, with the height wrapping the content.
        window.setLayout(DensityUtil.dip2px(283),ViewGroup.LayoutParams.WRAP_CONTENT);


        window.setContentView(R.layout.dialog_privacy);

        TextView tvContent = (TextView)window.findViewById(R.id.tv_content);
        TextView tvConfirm = (TextView)window.findViewById(R.id.tv_confirm);
        TextView tvCancel = (TextView)window.findViewById(R.id.tv_cancel);

        // The privacy text must contain both the agreement string and the policy string, because
        // they are located inside it to place the spans.
        String content = context.getResources().getString(R.string.privacy_tips_content);
        String userService = context.getResources().getString(R.string.user_service_agreement);
        String privacyPolicy = context.getResources().getString(R.string.privacy_policy);
        int commonColor = context.getResources().getColor(R.color.black);
        int highLightColor = context.getResources().getColor(R.color.color_19A7E7);

        // One SpannableString carries every span: a base colour span, two highlight colour spans
        // and two clickable spans over the same two ranges.
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan highLightSpan = new ForegroundColorSpan(commonColor);
        // The whole text first gets the normal colour. The later spans over the linked phrases
        // take over the colour within their ranges.
        spannableString.setSpan(highLightSpan, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // lastIndexOf picks the last occurrence, so if a phrase appears twice only the later one
        // becomes a link. A missing phrase gives -1, and setSpan then throws
        // IndexOutOfBoundsException.
        int userServiceStartIndex = content.lastIndexOf(userService);
        int privacyPolicyStartIndex = content.lastIndexOf(privacyPolicy);
        spannableString.setSpan(new ForegroundColorSpan(highLightColor), userServiceStartIndex,
                userServiceStartIndex + userService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(highLightColor), privacyPolicyStartIndex,
                privacyPolicyStartIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the agreement phrase opens WebActivity with that page's title and address.
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        openWebPage(context,"用户服务协议","http://portal.example/bps/mobile/t/yhfw_1_t.html");
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {

                                        // Not calling the default implementation keeps
                                        // ClickableSpan from applying its link colour and
                                        // underline. The highlight colour span therefore stays in
                                        // effect and no underline is drawn.
                                        ds.setUnderlineText(false);
                                    }
                                }
                , userServiceStartIndex, userServiceStartIndex + userService.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The policy phrase link works the same way, with its own title and page.
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(@NonNull View widget) {
                                        openWebPage(context,"隐私条款","http://portal.example/bps/mobile/t/ystk_1_t.html");
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {

                                        ds.setUnderlineText(false);
                                    }
                                }
                , privacyPolicyStartIndex, privacyPolicyStartIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        // LinkMovementMethod is what routes taps to the ClickableSpans. The transparent highlight
        // colour hides the tint normally shown on press.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(context.getResources().getColor(R.color.transparent));
        tvContent.setText(spannableString);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other dialogs here, both buttons dismiss before running the callback,
                // so the callback runs with the dialog already closed.
                dialog.dismiss();
                if (onConfirm != null) {
                    onConfirm.run();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
    }

    /**
     * WebActivity is handed the extras "title" and "url", and the given context starts the
     * activity.
     */
    private static void openWebPage(Context context, String title, String url){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        context.startActivity(intent);
    }
}
