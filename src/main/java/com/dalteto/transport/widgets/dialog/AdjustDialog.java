/*
 * A BaseDialog showing a title, a caption and one text field: onCreateView picks the entry
 * animation and inflates the layout, then setUiBeforShow fills the texts and wires the OK button,
 * which hands the trimmed input to the registered listener and closes the dialog.
 */
package com.dalteto.transport.widgets.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.flyco.animation.Attention.Swing;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.FadeEnter.FadeEnter;
import com.flyco.dialog.widget.base.BaseDialog;

public class AdjustDialog extends BaseDialog<AdjustDialog> {

    private Context context;
    /**
     * 0 selects a fade, 1 a bounce and 2 a swing entry; any other value falls back to fade.
     */
    private int animType;
    private String title;
    private String  txt;

    public AdjustDialog(Context context, int animType, String title, String txt) {
        super(context);
        this.context = context;
        this.animType = animType;
        this.title = title;
        this.txt = txt;
    }

    private TextView txt_dialog_title;
    private TextView txt_title;
    private EditText et_title;
    private Button btn_ok;

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        switch (animType) {
            case 0:
                showAnim(new FadeEnter());
                break;
            case 1:
                showAnim(new BounceEnter());
                break;
            case 2:
                showAnim(new Swing());
                break;
            default:
                showAnim(new FadeEnter());
                break;
        }
        View inflate = View.inflate(context, R.layout.dialog_theme_adjust, null);
        txt_dialog_title = inflate.findViewById(R.id.txt_dialog_title);
        txt_title = inflate.findViewById(R.id.txt_title);
        et_title = inflate.findViewById(R.id.et_title);
        btn_ok = inflate.findViewById(R.id.btn_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // These views are assigned in onCreateView, so this method relies on the base class
        // calling it after onCreateView.
        txt_dialog_title.setText(title);
        txt_title.setText(txt);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    String content = et_title.getText().toString().trim();
                    // Input that is empty after trimming reaches no listener, yet the dialog still
                    // closes, so a blank OK acts like a cancel.
                    if (!TextUtils.isEmpty(content))
                        mListener.onBtnClick(content);
                }
                AdjustDialog.this.dismiss();
            }
        });
    }

    private OnDialogBtnClickListener mListener;

    /**
     * mListener is read at click time, so it can be set before or after the dialog is shown.
     */
    public void setOnClickListener(OnDialogBtnClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnDialogBtnClickListener {
        void onBtnClick(String content);
    }
}
