package com.ixvofen.spectranet.shared;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Runs one TaskBase at a time behind a cancelable progress dialog and hands the ended task to the
 * listener's onTaskComplete. The task can be kept across a configuration change with retainTask
 * and handleRetainedTask.
 */
public final class AsyncTaskManager implements IProgressTracker, DialogInterface.OnCancelListener
{
	private final ITaskCompleteListener mTaskCompleteListener;
	private final ProgressDialog mProgressDialog;
	private TaskBase<?, ?> mAsyncTask;

	public AsyncTaskManager(Context context, ITaskCompleteListener taskCompleteListener)
	{
		mTaskCompleteListener = taskCompleteListener;
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(this);
	}

	public void setupTask(TaskBase<?, ?> asyncTask)
	{
		mAsyncTask = asyncTask;
		mAsyncTask.setProgressTracker(this);
		mAsyncTask.start();
	}

	@Override
	public void onProgress(String strProgress)
	{
		mProgressDialog.setMessage(strProgress);
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}

	/** Cancelling the dialog cancels the task; its end then reaches onComplete. */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (mAsyncTask != null)
			mAsyncTask.cancel(true);
	}

	@Override
	public void onComplete()
	{
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		TaskBase<?, ?> task = mAsyncTask;
		mAsyncTask = null;
		mTaskCompleteListener.onTaskComplete(task);
	}

	/** Cancels and detaches the current task, so it reports nothing. */
	public void resetTask()
	{
		if (mAsyncTask != null)
		{
			mAsyncTask.setProgressTracker(null);
			mAsyncTask.cancel(true);
			mAsyncTask = null;
		}
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	/** Detaches the current task and returns it, for onRetainNonConfigurationInstance. */
	public Object retainTask()
	{
		if (mAsyncTask != null)
			mAsyncTask.setProgressTracker(null);
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		return mAsyncTask;
	}

	/** Takes back a task returned by retainTask; anything else is ignored. */
	public void handleRetainedTask(Object instance)
	{
		if (instance instanceof TaskBase)
		{
			mAsyncTask = (TaskBase<?, ?>) instance;
			mAsyncTask.setProgressTracker(this);
		}
	}
}
