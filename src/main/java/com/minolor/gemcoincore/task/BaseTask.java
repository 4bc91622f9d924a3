package com.minolor.gemcoincore.task;

import android.content.Context;

import com.minolor.gemcoincore.data.GCResponse;

/**
 * 
 * 
 * <pre>
 * 작업의 기본이 되는 Task 클래스
 * 
 * </pre>
 */
public abstract class BaseTask {
	public Context context;													//컨텍스트
	protected int requestNo;												//작업구분번호 (한번에 여러Task 수행시 작업구분을 위해 지정함)
	protected OnGCResponseListener onGCResponseListener;	//작업응답리스너

	/**
	 * 생성자
	 * 
	 * @param context						컨텍스트
	 * @param requestNo						작업구분번호 : 작업구분을 위한 값
	 * @param OnGCResponseListener	작업 응답 리스너
	 */
	public BaseTask(Context context, int requestNo, OnGCResponseListener OnGCResponseListener) {
		this.context = context;
		this.requestNo = requestNo;
		this.onGCResponseListener = OnGCResponseListener;
	}

	/**
	 * 전체작업 시작.
	 */
	public void StartWork() {
		// Each call creates a new TaskRunner because an AsyncTask instance can be executed only
		// once. excute then runs on a background thread.
		new TaskRunner(this).execute();
	}

	/**
	 * 작업 실행.
	 */
	public abstract GCResponse excute();

}
