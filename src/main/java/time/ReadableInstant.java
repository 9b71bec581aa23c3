package time;

import org.joda.time.Chronology;

/**
 * 인스턴트를 읽을 수있는 형태로 정의하는 인터페이스
 */
public interface ReadableInstant extends Comparable<ReadableInstant> {

    /**
     * 인스턴트 값을 밀리 초로 가져옵니다.
     *
     * @return millisecond instant
     */
    long getMillis();

    //-----------------------------------------------------------------------
    /**
     * 이 인스턴트의 연대기를 가져옵니다.
     *
     * @return the chronology of this instant
     */
    Chronology getChronology();
}
