package com.minolor.gemcoincore.task;

import android.os.AsyncTask;

import com.minolor.gemcoincore.data.GCResponse;

/**
 * 
 * 
 * <pre>
 * Task실행자
 * </pre>
 */
public final class TaskRunner extends AsyncTask<Object, Object, GCResponse> {
	private BaseTask task;
	
	/**
	 * 생성자
	 * 
	 * @param task	실행할 작업
	 */
	public TaskRunner(BaseTask task) {
		this.task = task;
	}

	/**
	 * Task 작업 수행.
	 * @return 작업결과
	 */
	private GCResponse excuteTask() {
		return task.excute();
	}

	/**
	 * 작업결과 전달.
	 * @param result	작업결과
	 */
	private void deliverResult(GCResponse result) {

		super.onPostExecute(result);
		// Runs on the main thread with the value excute returned.
		task.onGCResponseListener.onFinishTask(task.requestNo, result);
		
	}

	/**
	 *  백그라운드 작업.
	 */
	@Override
	protected final GCResponse doInBackground(Object... arg0) {
		return excuteTask();
	}

	/**
	 * 작업결과 전달.
	 */
	@Override
	protected final void onPostExecute(GCResponse result) {
		deliverResult(result);

	}

	/**
	 *  작업 시작 수행.
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		// Called on the main thread before excute starts, so onStartTask comes before onFinishTask
		// for one requestNo.
		task.onGCResponseListener.onStartTask(task.requestNo);
	}

}
