package com.pritatix.sdk.dialog;

import android.app.Activity;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The SDK's stacked dialogs (login, code entry, ...): only the top one is visible.
 */
public class DialogStack {
    private static final DialogStack INSTANCE = new DialogStack();
    private final Deque<IDialog> mStack = new ArrayDeque<>();

    public static DialogStack getInstance() {
        return INSTANCE;
    }

    /**
     * Hides the current top and shows the dialog on top of it.
     */
    public void push(IDialog dialog, Activity activity) {
        if (dialog == null || activity == null || activity.isFinishing()) {
            return;
        }
        IDialog top = mStack.peek();
        if (top != null) {
            top.hide();
        }
        mStack.push(dialog);
        dialog.show();
    }

    /**
     * Dismisses the top dialog and displays the one under it; false when the stack was empty.
     */
    public boolean pop() {
        IDialog top = mStack.poll();
        if (top == null) {
            return false;
        }
        top.dismiss();
        IDialog next = mStack.peek();
        if (next != null) {
            next.display();
        }
        return true;
    }

    public int size() {
        return mStack.size();
    }

    /**
     * Dismisses every stacked dialog.
     */
    public void clear() {
        while (!mStack.isEmpty()) {
            mStack.poll().dismiss();
        }
    }
}
