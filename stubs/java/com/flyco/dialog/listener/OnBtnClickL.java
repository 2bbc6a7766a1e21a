// Stand-in for FlycoDialog (not served by any registry): a dialog button click.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
