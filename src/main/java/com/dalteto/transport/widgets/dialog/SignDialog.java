/*
 * Builds its view in onCreateView, choosing the entry animation from animType, and only wires the
 * button in setUiBeforShow; the button notifies the listener with no arguments and then closes the
 * dialog.
 */
package com.dalteto.transport.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalteto.transport.R;
import com.flyco.animation.Attention.Swing;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.FadeEnter.FadeEnter;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * Two-input dialog. Callers read the inputs with getRefuseSquare and getRefuseReason from the listener.
 */
public class SignDialog extends BaseDialog<SignDialog> {

    private Context context;
    private int animType;
    public SignDialog(Context context, int animType) {
        super(context);
        this.context = context;
        this.animType = animType;
    }

    private EditText et_title_1;
    private EditText et_title_2;
    private Button btn_dialog;

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        // 0 is fade, 1 bounce, 2 swing; any other value falls back to fade.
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
        View inflate = View.inflate(context, R.layout.dialog_theme_sign, null);
        et_title_1 = inflate.findViewById(R.id.et_title_1);
        et_title_2 = inflate.findViewById(R.id.et_title_2);
        btn_dialog = inflate.findViewById(R.id.btn_dialog);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        btn_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onBtnClick();
                SignDialog.this.dismiss();
            }
        });
    }

    /**
     * Returns the first field's text untrimmed and possibly empty; the field is only assigned in
     * onCreateView, so this must not be called before that has run.
     */
    public String getRefuseSquare() {
        return et_title_1.getText().toString();
    }

    /**
     * Same rules as getRefuseSquare, applied to the second field.
     */
    public String getRefuseReason() {
        return et_title_2.getText().toString();
    }

    private OnDialogBtnClickListener mListener;

    public void setOnClickListener(OnDialogBtnClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnDialogBtnClickListener {
        void onBtnClick();
    }

}
