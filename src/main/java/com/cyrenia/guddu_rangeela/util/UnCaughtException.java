/*
 * Keeps the default handler present at construction and, after writing a crash's trace, hands the
 * same thread and throwable on to it.
 */
package com.cyrenia.guddu_rangeela.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

// Saves an uncaught exception's stack trace, then lets the app end as before
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
	public static final String FILE_NAME = "stack.trace";
	private Context mContext;
	private Thread.UncaughtExceptionHandler defaultHandler;

	public UnCaughtException(Context context) {
		mContext = context;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		try {
			// The file sits in the app's private files folder and is overwritten each time, so
			// only the latest crash's trace is kept.
			PrintStream out = new PrintStream(new FileOutputStream(new File(
					mContext.getFilesDir(), FILE_NAME)));
			throwable.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, throwable);
	}
}
