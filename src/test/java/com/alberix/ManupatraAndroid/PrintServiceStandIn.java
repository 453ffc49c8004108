// Stand-in for the platform's print service (the print spooler behind PrintManager), which
// Robolectric does not provide: without it PrintManager.print returns no job. This one takes each
// print() as a new job, keeps it, and answers with the job and the print dialog to open, as the
// spooler does; nothing is printed.
package com.alberix.ManupatraAndroid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.print.IPrintManager;
import android.print.PrintAttributes;
import android.print.PrintJobId;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * An instance sits behind a dynamic proxy of IPrintManager, so every call the app's PrintManager
 * makes on the service arrives at invoke and is dispatched by method name alone.
 */
public final class PrintServiceStandIn implements InvocationHandler {
    /** The action of the print dialog this service asks the app to open. */
    public static final String PRINT_DIALOG = "android.print.PRINT_DIALOG";

    /** The jobs received, oldest first. */
    public final List<PrintJobInfo> jobs = new ArrayList<>();
    /**
     * Needed only to build the PendingIntent that print hands back.
     */
    private final Context context;

    /**
     * Private so that instances come only from install, which always registers the proxy.
     */
    private PrintServiceStandIn(Context context) {
        this.context = context;
    }

    /** Declares the printing feature and registers the service; call before the screen starts. */
    public static PrintServiceStandIn install(Context context) {
        PrintServiceStandIn service = new PrintServiceStandIn(context);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PRINTING, true);
        // The same object handles the proxy's calls and is returned, so a test reads jobs from the
        // instance that served the calls.
        ShadowServiceManager.addBinderService(Context.PRINT_SERVICE, IPrintManager.class,
                (IPrintManager) Proxy.newProxyInstance(IPrintManager.class.getClassLoader(),
                        new Class<?>[]{IPrintManager.class}, service));
        return service;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "print":
                PrintJobInfo job = new PrintJobInfo();
                // A fresh PrintJobId on each call, so two print calls give two separately found
                // jobs.
                job.setId(new PrintJobId());
                // Label and attributes are read by position from print's arguments; the other
                // arguments are ignored.
                job.setLabel((String) args[0]);
                job.setAttributes((PrintAttributes) args[2]);
                // Nothing here ever moves a job past STATE_CREATED.
                job.setState(PrintJobInfo.STATE_CREATED);
                jobs.add(job);
                Bundle result = new Bundle();
                result.putParcelable(PrintManager.EXTRA_PRINT_JOB, job);
                // FLAG_IMMUTABLE is required for PendingIntents on recent platform versions; every
                // call builds the same intent with request code 0.
                result.putParcelable(PrintManager.EXTRA_PRINT_DIALOG_INTENT, PendingIntent.getActivity(
                        context, 0, new Intent(PRINT_DIALOG), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
                return result;
            case "getPrintJobInfo":
                for (PrintJobInfo known : jobs) {
                    // Jobs are matched by PrintJobId equality; an unknown id yields null.
                    if (known.getId().equals(args[0])) {
                        return known;
                    }
                }
                return null;
            default:
                // Nothing else is asked of it by the app; answer the type's empty value.
                return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }
    }
}
