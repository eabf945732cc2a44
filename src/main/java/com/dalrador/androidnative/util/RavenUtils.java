/*
 * Sends crash and error reports to Sentry, each tagged with device, app version and member
 * details. setupRaven must run first: it fills the shared client that every report uses, and it
 * installs a handler for uncaught exceptions. Both the crash path and the report methods build the
 * event from Throwable.toString(). They then add the standard tags in addStandardBuilderParams,
 * run the client's builder helpers and send. The crash path then ends the process.
 */
package com.dalrador.androidnative.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;

import io.sentry.Sentry;
import io.sentry.SentryClient;
import io.sentry.android.AndroidSentryClientFactory;
import io.sentry.event.Event;
import io.sentry.event.EventBuilder;
import io.sentry.event.interfaces.ExceptionInterface;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RavenUtils {
    /**
     * Stays null until setupRaven runs, and both send paths dereference it, so no report can be
     * sent before setup.
     */
    private static SentryClient sentry;

    private RavenUtils () {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    /**
     * Replaces the process-wide default uncaught exception handler, so any crash on any thread
     * goes to handleUncaughtException instead of whatever handler was set before.
     */
    public static void setupRaven() {
        sentry = Sentry.init("https://SENTRY_PUBLIC_KEY@sentry.io/SENTRY_PROJECT_ID", new AndroidSentryClientFactory(Dalrador.getAppContext()));
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });
    }

    private static void handleUncaughtException(Thread thread, Throwable e) {
        e.printStackTrace();
        String ex = "";
        String message;
        try {
            // Throwable.toString() gives "qualified.ClassName: message". For
            // "java.lang.IllegalStateException: bad state", message becomes
            // "IllegalStateException" and ex becomes " bad state", with its leading space. Only
            // the text between the first and second colon is kept. With no colon, indexing [1]
            // throws, so message falls back to getMessage() and ex stays empty.
            String pkgPath[] = e.toString().split(":")[0].split("\\.");
            message = pkgPath[pkgPath.length - 1];
            ex = e.toString().split(":")[1];
        } catch(Exception exc) {
            message = e.getMessage();
        }
        EventBuilder eventBuilder = new EventBuilder()
                .withMessage(message + " in " + e.getStackTrace()[0].getMethodName() + " of " + e.getStackTrace()[0].getFileName())
                .withCulprit(ex)
                .withFingerprint(message + " in " + e.getStackTrace()[0].getMethodName() + " of " + e.getStackTrace()[0].getFileName(), ex)
                .withLevel(Event.Level.ERROR)
                .withSentryInterface(new ExceptionInterface(e));
        addStandardBuilderParams(eventBuilder);
        sentry.runBuilderHelpers(eventBuilder);
        sentry.sendEvent(eventBuilder.build());

        System.exit(1); // kill off the crashed app
    }

    public static void reportError(Exception e, @Nullable Map<String, ?> extraData) {
        report(e, Event.Level.ERROR, extraData);
    }

    public static void reportWarning(Exception e, @Nullable Map<String, ?> extraData) {
        report(e, Event.Level.WARNING, extraData);
    }

    /**
     * Shared by reportError and reportWarning, and unlike the crash handler it lets the app keep
     * running.
     */
    private static void report(Exception e, @Nullable Event.Level errorLevel, @Nullable Map<String, ?> extraData) {
        DLog.e("Reporting exception if not in DEBUG mode:");

        e.printStackTrace();

        {
            // A null level is treated as ERROR.
            if (errorLevel == null)
                errorLevel = Event.Level.ERROR;
        }
        String ex = "";
        String message;
        try {
            String pkgPath[] = e.toString().split(":")[0].split("\\.");
            message = pkgPath[pkgPath.length - 1];
            ex = e.toString().split(":")[1];
        } catch(Exception exc) {
            message = e.getMessage();
        }
        EventBuilder eventBuilder = new EventBuilder()
                .withMessage(ex)
                .withCulprit(message + " in " + e.getStackTrace()[0].getMethodName() + " of " + e.getStackTrace()[0].getFileName())
                .withFingerprint(ex, message + " in " + e.getStackTrace()[0].getMethodName() + " of " + e.getStackTrace()[0].getFileName())
                .withLevel(errorLevel)
                .withSentryInterface(new ExceptionInterface(e));

        if (extraData != null && extraData.size() > 0) {
            for (Map.Entry<String, ?> entry : extraData.entrySet()) {
                // Every key and value is sent as its toString() form.
                eventBuilder.withExtra(entry.getKey().toString(), entry.getValue().toString());
            }
        }
        addStandardBuilderParams(eventBuilder);

        sentry.runBuilderHelpers(eventBuilder);
        sentry.sendEvent(eventBuilder.build());
    }

    private static void addStandardBuilderParams(EventBuilder eventBuilder) {
        // Device, OS and package tags come from android.os.Build and the app context. The
        // application id and flavor tags are fixed strings, and the timestamp is the moment of
        // sending.
        eventBuilder.withTag("buildMfg", Build.MANUFACTURER).withTag("buildBrand", Build.BRAND).withTag("buildModel", Build.MODEL)
                .withTag("osVersionSdk", Integer.toString(Build.VERSION.SDK_INT)).withTag("osVersionRelease", Build.VERSION.RELEASE).
                withTag("packageName", Dalrador.getAppContext().getPackageName()).withTag("applicationId", "com.example.sample.app").
                withTag("flavorName", "productionSampleapp").withTimestamp(new Date()).withLogger(Dalrador.class.getName());

        PackageInfo pInfo;
        PackageManager manager = Dalrador.getAppContext().getPackageManager();
        try {
            pInfo = manager.getPackageInfo(Dalrador.getAppContext().getPackageName(), 0);
            eventBuilder.withTag("version_name", pInfo.versionName).withRelease(pInfo.versionName).withTag("version_code", Integer.toString(pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The user id and community id are attached only when a membership is present.
        if (Dalrador.getMembership() != null) {
            eventBuilder.withExtra("userId", Dalrador.getMembership().getMembershipId()).
                    withTag("communityId", Integer.toString(Dalrador.getMembership().getCommunityId()));
        }
    }
}
