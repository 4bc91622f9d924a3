package com.minolor.gemcoincore.task;

import com.minolor.gemcoincore.data.GCResponseTopUpMethod;

import java.text.Collator;
import java.util.Comparator;

/**
 * 
 * 
 * <pre>
 * 리스트 정렬 - useYn 값 내림차순("Y,N" 순)
 * 
 * </pre>
 */
final class UseYnComparator implements Comparator {

	/**
	 * Collator.getInstance uses the default locale at the time the comparator is built.
	 */
	private final Collator collator = Collator.getInstance();

	/**
	 * useYn 값을 비교하여 Y가 N보다 앞에 오도록 비교 결과 리턴.
	 * 
	 * @param obj1	정렬 대상 object
	 * @param obj2	정렬 대상 object
	 * @return	위치결과
	 */
	private int compareUseYn(GCResponseTopUpMethod obj1, GCResponseTopUpMethod obj2) {
		return collator.compare(obj2.getUseYn(), obj1.getUseYn());
	}

	/**
	 * comparator compare override.
	 */
	@Override
	public int compare(Object arg0, Object arg1) {
		// The arguments are swapped to reverse the collation order, putting "Y" ahead of "N".
		return collator.compare(((GCResponseTopUpMethod) arg1).getUseYn(), ((GCResponseTopUpMethod) arg0).getUseYn());
	}

}
