/*
 * Reads and drives view trees in Robolectric tests. texts collects visible TextView text depth
 * first. tap clicks the first TextView whose text matches exactly, then idles the main looper so
 * the work the click posts runs. dialog idles the looper before it returns the newest dialog.
 * clearStatics nulls the named static fields by reflection, so that the next getInstance call
 * starts from null.
 */
package com.fennolor.testutil;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What a person sees and taps.
 */
public final class Views {
    private Views() {
    }

    /**
     * Every text shown under the view, depth first.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Visibility is checked only on the view itself, so a visible TextView inside a GONE
        // parent is still collected; buttons are TextViews, so their labels appear too.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * The dialog on top, once the main looper has run.
     */
    public static Dialog dialog() {
        ShadowLooper.idleMainLooper();
        // This is the last dialog Robolectric recorded, which may have been dismissed since;
        // callers check isShowing themselves.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the view showing that text in the dialog.
     */
    public static void tap(Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
        ShadowLooper.idleMainLooper();
    }

    private static boolean tap(View view, String text) {
        // performClick returns false when the view has no click listener, so a matching view
        // without one does not stop the search and later siblings are still tried.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tap(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A new process: the class's static singleton fields go back to null.
     */
    public static void clearStatics(Class<?> type, String... fields) throws Exception {
        for (String name : fields) {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // Setting null needs a static field of a reference type; a static final field makes
            // set throw IllegalAccessException even after setAccessible.
            field.set(null, null);
        }
    }
}
