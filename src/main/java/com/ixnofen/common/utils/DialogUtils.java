/*
 * Builds and shows Android dialogs. Static factories return AlertDialog and ProgressDialog
 * instances that are created but not yet shown, and separate helpers show or dismiss them behind
 * null checks. The getAlertDialog overloads combine a title, a message or custom view, or an item
 * list with zero, one or two buttons. Each click is forwarded to one of the small listener
 * interfaces at the end of the class. Nothing built here appears on screen until it is passed to a
 * show helper or shown directly.
 */
package com.ixnofen.common.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

public class DialogUtils {

    /**
     * 显示AlertDialog
     *
     * @param alertDialog AlertDialog
     */
    public static void showAlertDialog(Dialog alertDialog) {
        // A null dialog is ignored, and one already on screen is left alone, so the call can be
        // repeated.
        if (alertDialog != null) {
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * 显示一个进度条Dialog
     *
     * @param progressDialog ProgressDialog
     */
    public static void showProgressDialog(ProgressDialog progressDialog) {
        // Same guards as showAlertDialog, applied to progress dialogs.
        if (progressDialog != null) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * 取消AlertDialog对话框
     *
     * @param alertDialog AlertDialog
     */
    public static void DismissAlertDialog(Dialog alertDialog) {
        // Unlike the show helpers, there is no isShowing check here; only null is filtered out.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * 取消进度条对话框
     *
     * @param progressDialog ProgressDialog
     */
    public static void DismissProgressDialog(ProgressDialog progressDialog) {
        // Null is ignored; otherwise dismiss is called whatever the dialog's state.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 只有简单对话框内容
     *
     * @param context
     * @param message
     * @return
     */
    public static Dialog getAlertDialog(Context context, String message) {
        // No buttons are set, so closing the dialog is left to cancelling or to the caller. This
        // overload and the custom-view one both take a single object after the context, so a
        // literal null there will not compile as ambiguous; casting it to String or View picks
        // one.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * @param context
     * @param title
     * @param message
     * @return
     */
    public static Dialog getAlertDialog(Context context, String title, String message) {
        // Title and message only, again with no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * @param context
     * @param iconResId
     * @param title
     * @param message
     * @return
     */
    public static Dialog getAlertDialog(Context context, int iconResId,
                                        String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The icon is a drawable resource id, shown beside the title.
        builder.setIcon(iconResId);
        builder.setTitle(title);
        builder.setMessage(message);
        return builder.create();
    }

    /**
     * @param context
     * @param message
     * @param positiveButtonText
     * @return
     */
    public static Dialog getAlertDialog(Context context, String message,
                                        String positiveButtonText,
                                        final OnPositiveDialogButtonClickListener onPositiveDialogButtonClickListener) {
        // Builder buttons dismiss the dialog once the listener has been called, and which arrives
        // as DialogInterface.BUTTON_POSITIVE (-1). The listener is only dereferenced on click, so
        // a null one fails only when the button is tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);

                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param title
     * @param message
     * @param positiveButtonText
     * @param onPositiveDialogButtonClickListener
     * @return
     */
    public static Dialog getAlertDialog(
            Context context,
            String title,
            String message,
            String positiveButtonText,
            final OnPositiveDialogButtonClickListener onPositiveDialogButtonClickListener) {
        // This has the same shape as the message, negative and positive overload below: three
        // Strings and a listener. The listener type alone decides whether the strings mean title,
        // message and positive text, or message, negative text and positive text.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);

                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param message
     * @param negativeButtonText
     * @param positiveButtonText
     * @param onNegativeAndPositiveDialogButtonClickListener
     * @return
     */
    public static Dialog getAlertDialog(
            Context context,
            String message,
            String negativeButtonText,
            String positiveButtonText,
            final OnNegativeAndPositiveDialogButtonClickListener onNegativeAndPositiveDialogButtonClickListener) {
        // Both buttons report to the same listener object. which is BUTTON_NEGATIVE (-2) for the
        // negative button and BUTTON_POSITIVE (-1) for the positive one, and either click
        // dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setNegativeButton(negativeButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener.OnNegativeButtonClick(dialog, which);
                    }
                });
        builder.setPositiveButton(positiveButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);
                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param title
     * @param message
     * @param negativeButtonText
     * @param positiveButtonText
     * @param onNegativeAndPositiveDialogButtonClickListener
     * @return
     */
    public static Dialog getAlertDialog(
            Context context,
            String title,
            String message,
            String negativeButtonText,
            String positiveButtonText,
            final OnNegativeAndPositiveDialogButtonClickListener onNegativeAndPositiveDialogButtonClickListener) {
        // Adds a title to the two-button message dialog; the button wiring is the same.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener
                                .OnNegativeButtonClick(dialog, which);
                    }
                });
        builder.setPositiveButton(positiveButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);
                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param customView
     * @return
     */
    public static Dialog getAlertDialog(Context context, View customView) {
        // The custom view takes the place of a message. A View can have only one parent, so the
        // same instance cannot sit in two dialogs shown at once.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customView);
        return builder.create();
    }

    /**
     * @param context
     * @param customView
     * @param positiveButtonText
     * @param onPositiveDialogButtonClickListener
     * @return
     */
    public static Dialog getAlertDialog(
            Context context,
            View customView,
            String positiveButtonText,
            final OnPositiveDialogButtonClickListener onPositiveDialogButtonClickListener) {
        // Custom view with one button; the click calls the listener and then the dialog closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customView);
        builder.setPositiveButton(positiveButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);
                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param title
     * @param customView
     * @param positiveButtonText
     * @param onPositiveDialogButtonClickListener
     * @return
     */
    public static Dialog getAlertDialog(
            Context context,
            String title,
            View customView,
            String positiveButtonText,
            final OnPositiveDialogButtonClickListener onPositiveDialogButtonClickListener) {
        // A null third argument makes this call ambiguous with the title, message and button
        // overload; a cast picks one. The order of setView and setTitle does not matter, since
        // they fill separate parts of the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customView);
        builder.setTitle(title);
        builder.setPositiveButton(positiveButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);
                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param customView
     * @param negativeButtonText
     * @param positiveButtonText
     * @param onNegativeAndPositiveDialogButtonClickListener
     * @return
     */
    public static Dialog getAlertDialog(
            Context context,
            View customView,
            String negativeButtonText,
            String positiveButtonText,
            final OnNegativeAndPositiveDialogButtonClickListener onNegativeAndPositiveDialogButtonClickListener) {
        // Two-button variant around a custom view; the same listener gets both clicks, told apart
        // by which.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(customView);
        builder.setNegativeButton(negativeButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener
                                .OnNegativeButtonClick(dialog, which);
                    }
                });
        builder.setPositiveButton(positiveButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);
                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param title
     * @param customView
     * @param negativeButtonText
     * @param positiveButtonText
     * @param onNegativeAndPositiveDialogButtonClickListener
     * @return
     */
    public static Dialog getAlertDialog(
            Context context,
            String title,
            View customView,
            String negativeButtonText,
            String positiveButtonText,
            final OnNegativeAndPositiveDialogButtonClickListener onNegativeAndPositiveDialogButtonClickListener) {
        // Title, custom view and both buttons together, wired the same way as the other two-button
        // overloads.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(customView);
        builder.setNegativeButton(negativeButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener
                                .OnNegativeButtonClick(dialog, which);
                    }
                });
        builder.setPositiveButton(positiveButtonText,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeAndPositiveDialogButtonClickListener
                                .OnPositiveButtonClick(dialog, which);
                    }
                });
        return builder.create();
    }

    /**
     * @param context
     * @param items
     * @param onDialogItemClickListener
     * @return
     */
    public static Dialog getAlertDialog(Context context, String[] items,
                                        final OnDialogItemClickListener onDialogItemClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Tapping an item calls the listener with which set to that item's index and then closes
        // the dialog. For items {"A", "B", "C"}, tapping B gives 1.
        builder.setItems(items, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogItemClickListener.OnDialogItemClick(dialog, which);
            }
        });
        return builder.create();
    }

    public static ProgressDialog getProgressDialog(Context context) {
        // Default spinner style with no message; the caller sets anything else before showing it.
        return new ProgressDialog(context);
    }

    public static ProgressDialog getProgressDialog(Context context,
                                                   String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * @param context
     * @param message
     * @return
     */
    public static ProgressDialog getHorizontalProgressDialog(Context context,
                                                             String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        // The style must be set before the dialog is first shown, because its layout is chosen
        // when it is created. Progress starts at 0 and is advanced through setProgress. A touch
        // outside does not cancel the dialog, but the back key still can.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        return progressDialog;
    }

    /**
     * Neutral clicks on an AlertDialog arrive with which set to BUTTON_NEUTRAL (-3).
     */
    public static interface OnDialogButtonClickListener {


        public void OnPositiveButtonClick(DialogInterface dialog, int which);

        public void OnNeutralButtonClick(DialogInterface dialog, int which);

        public void OnNegativeButtonClick(DialogInterface dialog, int which);
    }

    /**
     * Taken by the one-button overloads. It has a single method, so it can be written as a lambda
     * where the source level allows.
     */
    public static interface OnPositiveDialogButtonClickListener {

        public void OnPositiveButtonClick(DialogInterface dialog, int which);
    }

    public static interface OnNegativeDialogButtonClickListener {

        public void OnNegativeButtonClick(DialogInterface dialog, int which);
    }

    public static interface OnNeutralDialogButtonClickListener {

        public void OnNeutralButtonClick(DialogInterface dialog, int which);
    }

    /**
     * Taken by the two-button overloads. Both callbacks must be implemented, even if one of them
     * does nothing.
     */
    public static interface OnNegativeAndPositiveDialogButtonClickListener {
        public void OnPositiveButtonClick(DialogInterface dialog, int which);

        public void OnNegativeButtonClick(DialogInterface dialog, int which);
    }

    public static interface OnDialogItemClickListener {
        public void OnDialogItemClick(DialogInterface dialog, int which);
    }

}
