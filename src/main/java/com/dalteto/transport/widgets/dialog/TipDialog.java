/*
 * Shows a flyco BaseDialog with one message and one button that dismisses it. onCreateView
 * inflates dialog_tip and stores its text view and button. setUiBeforShow then fills in the text
 * and wires the button, so it depends on those two fields being set first.
 */
package com.dalteto.transport.widgets.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalteto.transport.R;
import com.flyco.animation.FadeEnter.FadeEnter;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * 提示对话框：一条提示信息和一个确定按钮，点确定关闭
 */
public class TipDialog extends BaseDialog<TipDialog> {

    private Context context;
    private String txt;

    public TipDialog(Context context, String txt) {
        super(context);
        this.context = context;
        this.txt = txt;
    }

    private TextView txt_dialog_txt;
    private Button btn_dialog;

    @Override
    public View onCreateView() {
        // Sizes the dialog to 85% of the screen width.
        widthScale(0.85f);
        showAnim(new FadeEnter());
        View inflate = View.inflate(context, R.layout.dialog_tip, null);
        txt_dialog_txt = inflate.findViewById(R.id.txt_dialog_txt);
        btn_dialog = inflate.findViewById(R.id.btn_dialog);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        txt_dialog_txt.setText(txt);
        btn_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only close action this dialog wires itself.
                TipDialog.this.dismiss();
            }
        });
    }
}
