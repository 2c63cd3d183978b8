/*
 * Builds and keeps track of the SDK's modal dialogs: the anti-addiction notice, the upgrade-check
 * retry, the upgrade prompt, and an exit confirmation with or without an image. Each create method
 * first dismisses the previous dialog of the same kind if it is still showing, builds a new one
 * through a private Builder helper, and keeps it in a field so that releaseDialog can close them
 * all. Buttons act by sending a message code to a Handler the caller supplies, by retrying the
 * upgrade request, or by opening a download link. Showing the returned dialog is left to the
 * caller.
 */
package com.valtavo.msdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.startobj.util.common.SOCommonUtil;
import com.valtavo.msdk.custom.dialog.XiPuDialog;
import com.valtavo.msdk.custom.dialog.XiPuWithImageDialog;
import com.valtavo.msdk.model.QuitModel;
import com.valtavo.msdk.model.UpgradeModel;

public class DialogUtil {

    private static DialogUtil instance;
    /**
     * Each field holds the latest dialog of its kind and stays null until that kind is first
     * created.
     */
    private XiPuDialog antiAddictionDialog;
    private XiPuDialog checkUpgradeDialog;
    private XiPuDialog upgradeDialog;
    private XiPuDialog exitDialog;
    private XiPuWithImageDialog exitWithImageDialog;

    /**
     * Dismisses only a non-null dialog that is showing, so it can be called before any dialog of
     * that kind exists.
     */
    private void checkDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * The notice is marked not cancelable, so its single button is the only way out. When isQuit
     * is 0 the button just dismisses the dialog. Any other value leaves the dialog open and sends
     * 4008 to the handler, which decides what happens next.
     */
    private XiPuDialog.Builder createAntiAddictionBuilder(Context context, String message, final int isQuit, final Handler handler) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(context);
        builder.setTitle(SOCommonUtil.S(context, "xp_dialog_tip"))
                .setMessage(message)
                .setCancel(SOCommonUtil.S(context, "xp_confirm"))
                .setCanceable(false);
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (isQuit == 0) {
                    dialog.dismiss();
                } else {
                    handler.sendEmptyMessage(4008);
                }
            }
        });
        return builder;
    }

    /**
     * The retry button shows the progress indicator and starts the upgrade request again with the
     * same handler before it dismisses the dialog. A further failure can therefore bring this
     * dialog back through createCheckUpgradeDialog.
     */
    private XiPuDialog.Builder createCheckUpgradeBuilder(final Activity activity, final Handler handler) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
        builder.setTitle(SOCommonUtil.S(activity, "xp_title_checkupgrade"))
                .setMessage(SOCommonUtil.S(activity, "xp_checkupgrade_failed"))
                .setCancel(SOCommonUtil.S(activity, "xp_tautology"))
                .setCanceable(false);
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                XiPuUtil.showProgress(activity, false, 1000L);
                NetworkUtil.getInstance().upgrade(activity, handler);
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Unlike the other XiPuDialogs, this one is cancelable. Yes sends 4004 to the handler without
     * dismissing the dialog, and No only dismisses it.
     */
    private XiPuDialog.Builder createExitBuilder(final Activity activity, final Handler handler) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
        builder.setMessage(SOCommonUtil.S(activity, "xp_is_exit"))
                .setConfirm(SOCommonUtil.S(activity, "xp_yes"))
                .setCancel(SOCommonUtil.S(activity, "xp_no"))
                .setCanceable(true);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                handler.sendEmptyMessage(4004);
            }
        });
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder;
    }

    /**
     * Used when no QuitModel is configured; it replaces any plain exit dialog still showing.
     */
    private XiPuDialog createExitNoImageDialog(Activity activity, Handler handler) {
        checkDialog(exitDialog);
        exitDialog = createExitBuilder(activity, handler).create();
        return exitDialog;
    }

    /**
     * The buttons behave the same as in the plain exit dialog: quitting sends 4004 and continuing
     * dismisses the dialog.
     */
    private XiPuWithImageDialog.Builder createExitWithImageBuilder(final Activity activity, final Handler handler, final QuitModel model) {
        XiPuWithImageDialog.Builder builder = new XiPuWithImageDialog.Builder(activity);
        builder.setCancel(SOCommonUtil.S(activity, "xp_continue_game"))
                .setConfirm(SOCommonUtil.S(activity, "xp_quit_game"))
                .setCanceable(true)
                .setPositiveButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(4004);
                    }
                })
                .setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return builder;
    }

    private XiPuWithImageDialog createExitWithImageDialog(Activity activity, Handler handler, QuitModel model) {
        checkDialog(exitWithImageDialog);
        // The QuitModel is passed to create so that the dialog can be built from it.
        exitWithImageDialog = createExitWithImageBuilder(activity, handler, model).create(model);
        return exitWithImageDialog;
    }

    /**
     * The dialog is not cancelable, and its button opens the download URL through an ACTION_VIEW
     * intent without dismissing the dialog, so the prompt stays in front of the game.
     */
    private XiPuDialog.Builder createUpgradeBuilder(final Activity activity, final UpgradeModel model) {
        XiPuDialog.Builder builder = new XiPuDialog.Builder(activity);
        builder.setTitle(model.getTitle())
                .setMessage(model.getDescription())
                .setCancel(SOCommonUtil.S(activity, "xp_confirm"))
                .setCanceable(false);
        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse(model.getDownloadUrl());
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });
        return builder;
    }

    public static DialogUtil getInstance() {
        if (instance == null) {
            synchronized (DialogUtil.class) {
                if (instance == null) {
                    instance = new DialogUtil();
                }
            }
        }
        return instance;
    }

    public XiPuDialog createAntiAddictionDialog(Context context, String message, int isQuit, Handler handler) {
        checkDialog(antiAddictionDialog);
        antiAddictionDialog = createAntiAddictionBuilder(context, message, isQuit, handler).create();
        return antiAddictionDialog;
    }

    public XiPuDialog createCheckUpgradeDialog(Activity activity, Handler handler) {
        checkDialog(checkUpgradeDialog);
        checkUpgradeDialog = createCheckUpgradeBuilder(activity, handler).create();
        return checkUpgradeDialog;
    }

    /**
     * Picks the image variant only when both the config model and its QuitModel are non-null, and
     * otherwise falls back to the plain dialog. Dialog is the shared return type of the two
     * variants.
     */
    public Dialog createExitDialog(Activity activity, Handler handler) {
        if (ParamUtil.getConfigModel() != null && ParamUtil.getConfigModel().getQuitModel() != null) {
            return createExitWithImageDialog(activity, handler, ParamUtil.getConfigModel().getQuitModel());
        }
        return createExitNoImageDialog(activity, handler);
    }

    public XiPuDialog createUpgradeDialog(Activity activity, UpgradeModel model) {
        checkDialog(upgradeDialog);
        upgradeDialog = createUpgradeBuilder(activity, model).create();
        return upgradeDialog;
    }

    /**
     * Dismisses every tracked dialog that is showing but keeps the references; the next create
     * call for each kind replaces its field.
     */
    public void releaseDialog() {
        checkDialog(checkUpgradeDialog);
        checkDialog(upgradeDialog);
        checkDialog(antiAddictionDialog);
        checkDialog(exitDialog);
        checkDialog(exitWithImageDialog);
    }

}
