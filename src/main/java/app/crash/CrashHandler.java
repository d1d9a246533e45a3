/*
 * Logs an uncaught exception's stack frames, and those of its direct cause, as one line under the
 * CrashHandler tag. It then waits one second and passes the exception on to defaultHandler, or
 * kills the process when none is set.
 */
package app.crash;

import app.log.AppLogger;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static CrashHandler instance;
    public Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public final void uncaughtException(Thread thread, Throwable authException) {
        StackTraceElement[] stackTrace = authException.getStackTrace();
        StringBuilder builder = new StringBuilder();
        StackTraceElement[] elements = stackTrace;
        int length = stackTrace.length;

        String trace;
        for(int i = 0; i < length; ++i) {
            builder.append(elements[i].toString());
            builder.append(";");
        }

        // Only the immediate cause is added; deeper causes in the chain are not walked.
        Throwable cause = authException.getCause();
        if (cause != null) {
            elements = cause.getStackTrace();
            length = elements.length;

            for(int i = 0; i < length; ++i) {
                builder.append(elements[i].toString());
                builder.append(":");
            }
        }

        trace = builder.toString();
        AppLogger.forTag("CrashHandler").error("uncaughtException:" + trace);
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException interrupted) {
            interrupted.printStackTrace();
        }

        // With defaultHandler null nothing else receives the exception, so the process is killed
        // directly.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, authException);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }
}
