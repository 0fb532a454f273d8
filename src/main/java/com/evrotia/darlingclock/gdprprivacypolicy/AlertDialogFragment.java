/*
 * Shows a dialog built from a caller-supplied layout, filling a title, a message and up to three
 * buttons from string resource ids. Builder collects the ids and click listeners, and build()
 * copies them onto a new fragment with the no-title style. onCreateView inflates the layout and
 * fills only the views that exist and have a non-zero id. show() adds the fragment through a
 * transaction committed allowing state loss, and cancelling the dialog calls the optional
 * CancelListener after the base handling.
 */
package com.evrotia.darlingclock.gdprprivacypolicy;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evrotia.goclockex.R;
import com.evrotia.darlingclock.Utils.LogUtils2;

public class AlertDialogFragment extends DialogFragment {
    /**
     * A value of 0 means no layout was set, and onCreateView then closes the dialog instead of
     * inflating anything.
     */
    private int layoutId;
    private int titleId;
    private int messageId;
    private int button1TextId;
    private int button2TextId;
    private int button3TextId;
    private View.OnClickListener button1Listener;
    private View.OnClickListener button2Listener;
    private View.OnClickListener button3Listener;

    private DismissListener dismissListener;
    /**
     * Held only in this instance, so a system-recreated fragment has no cancel listener until
     * setCancelListener is called again.
     */
    private CancelListener cancelListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == 0) {
            // Rebuilt by the system (rotation, process restore) without the Builder's values and
            // listeners, which are not saved: the dialog closes.
            dismissAllowingStateLoss();
            return null;
        }
        // attachToRoot is false because the dialog framework attaches the returned view itself.
        View layout = inflater.inflate(layoutId, container, false);
        TextView titleTv = (TextView) layout.findViewById(R.id.alertTitle);
        TextView messageTv = (TextView) layout.findViewById(android.R.id.message);
        // The three buttons use the platform ids button1 to button3, so a custom layout must use
        // those ids for its buttons to be found.
        Button button1 = (Button) layout.findViewById(android.R.id.button1);
        Button button2 = (Button) layout.findViewById(android.R.id.button2);
        Button button3 = (Button) layout.findViewById(android.R.id.button3);

        setTextIfPresent(titleTv, titleId);
        setTextIfPresent(messageTv, messageId);
        setButtonIfPresent(button1, button1TextId, button1Listener);
        setButtonIfPresent(button2, button2TextId, button2Listener);
        setButtonIfPresent(button3, button3TextId, button3Listener);
        return layout;
    }

    @Override
    public void show(final FragmentManager manager, final String tag) {
        final FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Committing allowing state loss lets the dialog be shown after the host has saved its
        // state, where a plain commit throws IllegalStateException.
        ft.commitAllowingStateLoss();
    }

    private void setTextIfPresent(final TextView tv, final int stringId) {
        // Builder fields default to 0, so an id left unset keeps whatever text the layout itself
        // defines.
        if (tv != null && stringId != 0) {
            tv.setText(stringId);
        }
    }

    private void setButtonIfPresent(final Button btn, final int stringId,
                                    final View.OnClickListener listener) {
        // A button with no text id also gets no listener, and a null listener leaves the button
        // with no click handler.
        if (btn != null && stringId != 0) {
            btn.setText(stringId);
            btn.setOnClickListener(listener);
        }
    }

    public static class Builder {
        private int layoutId;
        private int titleId;
        private int messageId;
        private int button1TextId;
        private int button2TextId;
        private int button3TextId;
        private View.OnClickListener button1Listener;
        private View.OnClickListener button2Listener;
        private View.OnClickListener button3Listener;

        /**
         * Every setter returns the builder, so calls can be chained before build().
         */
        public Builder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        public Builder setMessageId(int messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setButton1(int textId, View.OnClickListener listener) {
            this.button1TextId = textId;
            this.button1Listener = listener;
            return this;
        }

        public Builder setButton2(int textId, View.OnClickListener listener) {
            this.button2TextId = textId;
            this.button2Listener = listener;
            return this;
        }

        public Builder setButton3(int textId, View.OnClickListener listener) {
            this.button3TextId = textId;
            this.button3Listener = listener;
            return this;
        }

        public AlertDialogFragment build() {
            final AlertDialogFragment alertDialog = new AlertDialogFragment();
            // A theme of 0 keeps the default dialog theme, and STYLE_NO_TITLE removes the platform
            // title bar so only the layout's own title view shows.
            alertDialog.setStyle(STYLE_NO_TITLE, 0);

            alertDialog.layoutId = layoutId;
            alertDialog.titleId = titleId;
            alertDialog.messageId = messageId;
            alertDialog.button1TextId = button1TextId;
            alertDialog.button1Listener = button1Listener;
            alertDialog.button2TextId = button2TextId;
            alertDialog.button2Listener = button2Listener;
            alertDialog.button3TextId = button3TextId;
            alertDialog.button3Listener = button3Listener;
            return alertDialog;
        }
    }

    @Override
    public void dismiss() {
        // The listener runs only for explicit dismiss() calls made after the base dismissal;
        // back-press or outside-touch cancellation goes through onCancel instead.
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The base call runs first so the dialog is already cancelled when the listener is told.
        super.onCancel(dialog);
        LogUtils2.log("devlog", "onCancel");
        if (cancelListener != null) {
            cancelListener.onCancelled();
        }
    }

    interface DismissListener {
        void onDismissed();
    }

    interface CancelListener {
        void onCancelled();
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
}
