package com.pritatix.sdk.dialog;

/**
 * A dialog that DialogStack can stack: hidden while another is on top of it, displayed again
 * when that one goes.
 */
public interface IDialog {
    void show();

    void dismiss();

    void hide();

    void display();

    void setIDialogName(String name);

    String getIDialogName();
}
