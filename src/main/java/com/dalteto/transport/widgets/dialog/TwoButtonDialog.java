/*
 * Builds a modal dialog with a title, up to two lines of text and up to two buttons, on top of the
 * flyco BaseDialog. The constructor only stores the strings and turns off both ways of cancelling
 * the dialog. onCreateView inflates the layout and picks the entry animation. setUiBeforShow then
 * fills the views that onCreateView found, so it must run after onCreateView. A null second text
 * or null button label hides that view, and each shown button calls the optional listener before
 * dismissing.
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

public class TwoButtonDialog extends BaseDialog<TwoButtonDialog> {

    private Context context;
    private int animType;
    private String title;
    private String txt_1;
    private String txt_2;
    private String btn1;
    private String btn2;
    private TextView txt_dialog_title;
    private TextView txt_dialog_txt_1;
    private TextView txt_dialog_txt_2;
    private Button btn_dialog_1;
    private Button btn_dialog_2;
    private OnDialogBtnClickListener mListener;

    public TwoButtonDialog(Context context, int animType, String title, String txt_1, String txt_2, String btn1, String btn2) {
        super(context);
        this.context = context;
        this.animType = animType;
        this.title = title;
        this.txt_1 = txt_1;
        this.txt_2 = txt_2;
        this.btn1 = btn1;
        this.btn2 = btn2;
        // With both flags off, neither the back key nor a touch outside closes the dialog, so it
        // closes through dismiss; within this class, only the button handlers call dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public View onCreateView() {
        widthScale(0.8f);
        // animType selects the entry animation: 0 fades, 1 bounces and 2 swings, and any other
        // value, such as 7 or -1, falls back to the fade.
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
        View inflate = View.inflate(context, R.layout.dialog_two_button, null);
        txt_dialog_title = (TextView) inflate.findViewById(R.id.txt_dialog_title);
        txt_dialog_txt_1 = (TextView) inflate.findViewById(R.id.txt_dialog_txt_1);
        txt_dialog_txt_2 = (TextView) inflate.findViewById(R.id.txt_dialog_txt_2);
        btn_dialog_1 = (Button) inflate.findViewById(R.id.btn_dialog_1);
        btn_dialog_2 = (Button) inflate.findViewById(R.id.btn_dialog_2);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // title and txt_1 are set unconditionally; unlike txt_2 and the button labels, there is no
        // null check that hides their views.
        txt_dialog_title.setText(title);
        txt_dialog_txt_1.setText(txt_1);

        if (txt_2 == null) {
            txt_dialog_txt_2.setVisibility(View.GONE);
        } else {
            txt_dialog_txt_2.setText(txt_2);
        }

        if (btn1 == null) {
            btn_dialog_1.setVisibility(View.GONE);
        } else {
            btn_dialog_1.setText(btn1);
            btn_dialog_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setOnClickListener may be called even
                    // after the dialog is shown; with no listener the click only dismisses.
                    if (null != mListener) {
                        mListener.onBtn1Click();
                    }
                    dismiss();
                }
            });
        }

        if (btn2 == null) {
            btn_dialog_2.setVisibility(View.GONE);
        } else {
            btn_dialog_2.setText(btn2);
            btn_dialog_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mListener) {
                        mListener.onBtn2Click();
                    }
                    dismiss();
                }
            });
        }
    }

    public void setOnClickListener(OnDialogBtnClickListener l) {
        this.mListener = l;
    }

    public interface OnDialogBtnClickListener {
        void onBtn1Click();

        void onBtn2Click();
    }
}
