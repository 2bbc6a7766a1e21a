/*
 * A BaseDialog with a title, up to two lines of text and at most one button, which cannot be
 * closed by tapping outside or pressing back. setUiBeforShow hides the second line when txt_2 is
 * null and hides the button when btn is null; otherwise a tap on the button calls the listener and
 * then dismisses the dialog.
 */
package com.dalteto.transport.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.flyco.animation.Attention.Swing;
import com.flyco.animation.BounceEnter.BounceEnter;
import com.flyco.animation.FadeEnter.FadeEnter;
import com.flyco.dialog.widget.base.BaseDialog;

public class OneButtonDialog extends BaseDialog<OneButtonDialog> {

    private Context context;
    private int animType;
    private String title;
    private String txt_1;
    private String txt_2;
    private String btn;

    public OneButtonDialog(Context context, int animType, String title, String txt_1, String txt_2, String btn) {
        super(context);
        this.context = context;
        this.animType = animType;
        this.title = title;
        this.txt_1 = txt_1;
        this.txt_2 = txt_2;
        this.btn = btn;
        //设置点击不消失
        setCanceledOnTouchOutside(false);
        // With both cancel paths off, the button or a caller's dismiss() is the only way to close
        // the dialog; when btn is null only the caller can close it.
        setCancelable(false);
    }

    private TextView txt_dialog_title;
    private TextView txt_dialog_txt_1;
    private TextView txt_dialog_txt_2;
    private Button btn_dialog;

    @Override
    public View onCreateView() {
        widthScale(0.85f);
        // animType 0 is fade, 1 bounce, 2 swing; every other value is fade.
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
        View inflate = View.inflate(context, R.layout.dialog_one_button, null);
        txt_dialog_title = inflate.findViewById(R.id.txt_dialog_title);
        txt_dialog_txt_1 = inflate.findViewById(R.id.txt_dialog_txt_1);
        txt_dialog_txt_2 = inflate.findViewById(R.id.txt_dialog_txt_2);
        btn_dialog = inflate.findViewById(R.id.btn_dialog);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        txt_dialog_title.setText(title);
        txt_dialog_txt_1.setText(txt_1);
        // Only null hides the line; an empty string keeps an empty but visible text view.
        if (txt_2 == null) {
            txt_dialog_txt_2.setVisibility(View.GONE);
        } else {
            txt_dialog_txt_2.setText(txt_2);
        }
        if (btn == null) {
            btn_dialog.setVisibility(View.GONE);
        }else {
            btn_dialog.setText(btn);
            btn_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss, and with no listener set the button still
                    // closes the dialog.
                    if (mListener != null)
                        mListener.onBtnClick();
                    OneButtonDialog.this.dismiss();
                }
            });
        }

    }

    private OnDialogBtnClickListener mListener;

    public void setOnClickListener(OnDialogBtnClickListener mListener) {
        this.mListener = mListener;
    }

    public interface OnDialogBtnClickListener {
        void onBtnClick();
    }

}
