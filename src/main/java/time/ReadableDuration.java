package time;

/**
 * 기간 상태의 읽기 전용 접근자를 정의하는 읽을 수있는 형태의 주어진 길이입니다.
 */
public interface ReadableDuration extends Comparable<ReadableDuration> {

    /**
     *이 기간의 길이를 밀리 초로 가져옵니다.
     *
     * @return period in milliseconds
     */
    long getMillis();
}
