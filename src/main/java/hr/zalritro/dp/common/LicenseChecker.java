/*
 * Decides whether the app may run, caching the first definite answer. isLicensed asks the native
 * layer for the activation state until it becomes 0, and shows a license dialog for states -2 and
 * -1. Otherwise it hands the state to one lazily chosen BaseTask: MsisdnLicenseChecker for partner
 * builds, GoogleLicenseTask when the license-check permission is granted, and CodeActivationTask
 * otherwise. A FAILED dialog answer, or a task result other than NO_RESULT, is stored in
 * cachedResult, and later calls return that value directly.
 */
package hr.zalritro.dp.common;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Checks the activation state and displays appropriate messages if the application is not activated.
 */
public final class LicenseChecker {

    /** Client checker instance. */
    private BaseTask checker;

    /**
     * Null until a definite answer is known; once it is set, isLicensed returns it without asking
     * the native layer again.
     */
    private Boolean cachedResult;

    /** Last activation state reported by the native layer. */
    int activateState  = 1;

    /** Showing dialog state. */
    private DialogState dialogState = new DialogState();

    /** Current context. */
    final Context context;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    public final boolean isLicensed() {
        boolean result = true;
        if (this.cachedResult != null) {
            result = this.cachedResult;
        } else {
            // Once the state reaches 0 it is no longer refreshed; the initial value 1 makes the
            // first call query the native layer.
            if (this.activateState != 0) {
                this.activateState = Natives.activateState();
                // State -2 becomes -1 when NetworkStateReceiver reports no connection, which
                // selects the other dialog text in LicenseDialogPresenter.
                if ((this.activateState == -2) && !NetworkStateReceiver.isOnline()) {
                    this.activateState = -1;
                }
            }
            final int state = this.activateState;
            // State -3 goes on to the task below, -2 and -1 go to the dialog, and 0 goes to the
            // task only when one already exists. Any other value returns true without caching.
            switch (state) {
                case -3:
                    break;
                case -2:
                case -1: {
                    DialogStatus status;
                    if (this.activateState >= 0) {
                        status = DialogStatus.OK;
                    } else if (this.activateState < -3) {
                        status = DialogStatus.FAILED;
                    } else {
                        // The dialog cycle spans several calls. With no dialog, one is requested
                        // and the call returns true, and true is also returned while the dialog is
                        // in progress. Once the dialog is answered, the status is read and reset
                        // to NO_DIALOG, so a later call can show it again.
                        status = this.dialogState.getStatus();
                        if (status != DialogStatus.NO_DIALOG) {
                            if (status != DialogStatus.IN_PROGRESS) {
                                this.dialogState.setStatus(DialogStatus.NO_DIALOG);
                            }
                        } else {
                            this.dialogState.requestDialog(new LicenseDialogPresenter(this));
                            status = DialogStatus.IN_PROGRESS;
                        }
                    }
                    // Only a FAILED answer is cached, as false; an OK answer returns true without
                    // caching, so the next call asks the native layer again.
                    if (status == DialogStatus.FAILED) {
                        this.cachedResult = Boolean.valueOf(false);
                        result = false;
                    }
                    return result;
                }
                case 0:
                    if (this.checker == null) {
                        // A state of 0 with no task ever created caches true at once, and no task
                        // is built.
                        this.cachedResult = Boolean.valueOf(true);
                        return result;
                    }
                    break;
                default:
                    return result;
            }
            if (this.checker == null) {
                // The task is created once and reused on later calls, so the choice depends on the
                // context at the first call that reaches here.
                if (ActivationClient.isPartnerBuild(this.context)) {
                    this.checker = new MsisdnLicenseChecker(this.context);
                } else {
                    final int permission = this.context.getApplicationContext().checkCallingOrSelfPermission("com.android.vending.CHECK_LICENSE");
                    final boolean hasVending = ((permission == PackageManager.PERMISSION_GRANTED) ? true : false);
                    if (hasVending) {
                        this.checker = new GoogleLicenseTask(this, this.context);
                    } else {
                        this.checker = new CodeActivationTask(this.context);
                    }
                }
            }
            final BaseTask task = this.checker;
            // The task reads the state from its own field, so the field is set before each
            // execute.
            task.state = state;
            final TaskResult taskResult = task.execute();
            // NO_RESULT leaves the cache empty and returns true for now, so the task runs again on
            // the next call. SUCCESS caches true, and any other result caches and returns false.
            if (taskResult != TaskResult.NO_RESULT) {
                this.cachedResult = Boolean.valueOf(taskResult == TaskResult.SUCCESS);
                if (taskResult != TaskResult.SUCCESS) {
                    result = false;
                }
            }
        }
        return result;
    }
}
