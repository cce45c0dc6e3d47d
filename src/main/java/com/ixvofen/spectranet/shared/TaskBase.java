package com.ixvofen.spectranet.shared;

import android.content.res.Resources;
import android.os.AsyncTask;

/**
 * Background task whose progress messages and completion go to an IProgressTracker (the
 * AsyncTaskManager). The parameters given to the constructor are the ones it runs with.
 */
public abstract class TaskBase<TParams, TResult> extends AsyncTask<TParams, String, TResult>
{
	protected final Resources mResources;
	private final TParams[] mParams;
	private IProgressTracker mProgressTracker;
	/** Last progress message, shown again to a tracker that attaches later. */
	private String mProgressMessage;
	private boolean mbCompleted = false;

	public TaskBase(Resources resources)
	{
		this(resources, null);
	}

	public TaskBase(Resources resources, TParams[] params)
	{
		mResources = resources;
		mParams = params;
	}

	/**
	 * Attaches a tracker, or detaches with null. A new tracker is brought up to date at once: it
	 * gets the last message and, when the task already ended, the completion.
	 */
	public void setProgressTracker(IProgressTracker progressTracker)
	{
		mProgressTracker = progressTracker;
		if (mProgressTracker != null)
		{
			if (mProgressMessage != null)
				mProgressTracker.onProgress(mProgressMessage);
			if (mbCompleted)
				mProgressTracker.onComplete();
		}
	}

	/** Runs the task with the parameters given to the constructor. */
	void start()
	{
		execute(mParams);
	}

	@Override
	protected void onProgressUpdate(String... values)
	{
		mProgressMessage = values[0];
		if (mProgressTracker != null)
			mProgressTracker.onProgress(mProgressMessage);
	}

	@Override
	protected void onPostExecute(TResult result)
	{
		onEnded();
	}

	@Override
	protected void onCancelled()
	{
		onEnded();
	}

	private void onEnded()
	{
		mbCompleted = true;
		if (mProgressTracker != null)
			mProgressTracker.onComplete();
		mProgressTracker = null;
	}
}
