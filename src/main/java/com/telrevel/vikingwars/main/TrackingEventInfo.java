package com.telrevel.vikingwars.main;

/** 추적 이벤트 관련 데이터 */
public class TrackingEventInfo
{
	/**
	 * Fields are public and unset until filled in by the caller.
	 */
	public String	m_sCategory;		/**< 이벤트의 카테고리를 결정하는 최상단 분류용 문자열 */
	public String	m_sAction;			/**< 이벤트 설명(e.g., "Pageview"). */
	public String	m_sLabel;			/**< 이벤트 라벨 */
	public int	m_iValue;			/**< int형 이벤트 값 */
}
