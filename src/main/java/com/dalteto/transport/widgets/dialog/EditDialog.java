/*
 * A BaseDialog with a title and one text field: onCreateView chooses the entry animation from
 * animType (0 fade, 1 bounce, 2 swing, anything else fade) and inflates the layout, and
 * setUiBeforShow sets the title and makes the OK button pass the trimmed text to the listener
 * before closing.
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

public class EditDialog extends BaseDialog<EditDialog> {


    private Context context;
    private int animType;
    private String title;
    private TextView txt_dialog_title;
    private Button btn_ok;
    private EditText et_content;
    public EditDialog(Context context, int animType, String title) {
        super(context);
        this.context = context;
        this.animType = animType;
        this.title = title;
    }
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
        View inflate = View.inflate(context, R.layout.dialog_theme_edit, null);
        txt_dialog_title = inflate.findViewById(R.id.txt_dialog_title);
        et_content = inflate.findViewById(R.id.et_content);
        btn_ok = inflate.findViewById(R.id.btn_ok);
        return inflate;
    }

    @Override
    public void setUiBeforShow() {
        // Works on views found in onCreateView, so the base class must call onCreateView first.
        txt_dialog_title.setText(title);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // Trimming means "  abc " arrives as "abc", and text made only of spaces is
                    // never passed on; dismiss runs in every case, including when no listener is
                    // set.
                    String content = et_content.getText().toString().trim();
                    if (!TextUtils.isEmpty(content))
                        mListener.onBtnClick(content);
                }
                dismiss();
            }
        });
    }

    private EditDialog.OnDialogBtnClickListener mListener;
    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void setOnClickListener(EditDialog.OnDialogBtnClickListener mListener){
        this.mListener = mListener;
    }

    public interface OnDialogBtnClickListener {
        void onBtnClick(String text);
    }
}
