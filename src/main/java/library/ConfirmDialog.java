/*
 * Shows a modal confirmation dialog whose layout, title colour, cancel button, icon and optional
 * auto-dismiss countdown are fixed at construction, usually through Builder. onCreate inflates one
 * of two layouts according to style, binds the views, and either sets the confirm text or starts a
 * countdown that rewrites the confirm label each second and dismisses at zero. Clicks go through
 * onClick to the confirm or cancel listener.
 */
package library;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telrirex.aii.R;

/**
 * 提示框
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public String title;
    public int style = 0;
    public int countdownSeconds;
    public boolean dismissOnConfirm;
    public String message;
    public String confirmText;
    public String cancelText;
    public ConfirmListener confirmListener;
    public CancelListener cancelListener;
    public TextView contentView;
    public TextView confirmButton;
    public TextView cancelButton;
    public boolean showCancel, showIcon;

    public ConfirmDialog(Context context, String title, String message, String confirmText, String cancelText,
                         ConfirmListener confirmListener,
                         CancelListener cancelListener, boolean isCancelOutside, boolean showCancel, boolean showIcon,
                         int style, int countdownSeconds, boolean dismissOnConfirm) {
        super(context, R.style.ConfirmDialogStyle);
        this.context = context;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.style = style;
        this.showIcon = showIcon;
        this.showCancel = showCancel;//是否显示取消按钮
        this.countdownSeconds = countdownSeconds;
        this.dismissOnConfirm = dismissOnConfirm;
        // One flag controls both outside-touch and back-key cancelling, so the two cannot be set
        // independently.
        setCanceledOnTouchOutside(isCancelOutside);
        setCancelable(isCancelOutside);
    }

    /**
     * Confirm dismisses first only when dismissOnConfirm is set, then notifies. Cancel always
     * dismisses, then calls its listener if there is one.
     */
    public void onClick(View v) {
        if (v == confirmButton) {
            if (dismissOnConfirm)
                dismiss();
            notifyConfirm();
        } else if (v == cancelButton) {
            dismiss();
            if (cancelListener != null)
                cancelListener.onCancel();
        }
    }

    public final void notifyConfirm() {
        if (confirmListener != null) {
            confirmListener.onConfirm();
        }
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        //区分不同风格
        if (style == 0)
            setContentView(R.layout.confirm_dialog);
        else
            setContentView(R.layout.confirm_dialog_alterntive);
        // Style 0 uses confirm_dialog and any other value uses the alternative layout; style 2
        // also recolours the title. Both layouts must provide the title, content, confirm, cancel
        // and icon ids looked up here.
        TextView titleView = findViewById(R.id.title);
        if (style == 2) {//高亮标题
            titleView.setTextColor(Color.parseColor("#F1581A"));
        }
        contentView = findViewById(R.id.content);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        // A null or empty title hides the title view instead of leaving a blank row.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        findViewById(R.id.icon).setVisibility(showIcon ? View.VISIBLE : View.GONE);
        contentView.setText(message);
        confirmButton.setText(confirmText);

        cancelButton.setText(cancelText);
        // With countdownSeconds 3 and confirmText 确定, the label shows 确定(3s), (2s), (1s), (0s),
        // and then the dialog closes. The confirm listener is not called on this automatic close.
        if (countdownSeconds > 0) {
            startCountdown(confirmText + "(%ds)", countdownSeconds);
        } else {
            confirmButton.setText(confirmText);
        }
    }

    /**
     * Recursive: each call posts the next one on the confirm button one second later, so the
     * dialog closes about seconds × 1000 ms after the first call. text must contain one %d for the
     * count.
     */
    public final void startCountdown(String text, int seconds) {
        confirmButton.setText(String.format(text, seconds));
        if (seconds == 0) {
            dismiss();
            return;
        }
        confirmButton.postDelayed(() -> startCountdown(text, seconds - 1), 1000);
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * Defaults are confirm 确定, cancel 取消, no countdown, cancel button and icon shown, dismiss on
     * confirm, and no cancelling by outside touch or back key. The three build methods differ only
     * in the style they pass: 0, 1 or 2.
     */
    public static class Builder {
        public Context context;
        public String title;
        public String message;
        public String confirmText = "确定";
        public String cancelText = "取消";
        public int countdownSeconds = 0;

        public ConfirmListener confirmListener;
        public CancelListener cancelListener;

        public boolean cancelOnTouchOutside = false;
        public boolean showCancel = true;
        public boolean showIcon = true;
        public boolean dismissOnConfirm = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelOnTouchOutside(boolean cancelTouchOutside) {
            this.cancelOnTouchOutside = cancelTouchOutside;
            return this;
        }

        public Builder setConfirmListener(ConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
            return this;
        }

        public ConfirmDialog build() {
            ConfirmDialog dialog = new ConfirmDialog(context, title, message, confirmText, cancelText, confirmListener,
                    cancelListener, cancelOnTouchOutside, showCancel, showIcon, 0, countdownSeconds, dismissOnConfirm);
            return dialog;
        }

        public ConfirmDialog buildAlternate() {
            ConfirmDialog dialog = new ConfirmDialog(context, title, message, confirmText, cancelText, confirmListener,
                    cancelListener, cancelOnTouchOutside, showCancel, showIcon, 1, countdownSeconds, dismissOnConfirm);
            return dialog;
        }

        public ConfirmDialog buildHighlighted() {
            ConfirmDialog dialog = new ConfirmDialog(context, title, message, confirmText, cancelText, confirmListener,
                    cancelListener, cancelOnTouchOutside, showCancel, showIcon, 2, countdownSeconds, dismissOnConfirm);
            return dialog;
        }
    }
}
