package time;

import org.joda.time.DurationFieldType;

/**
 * 기간 유형에 따라 순서가 정해진 필드 값을 읽는 읽기 전용 인터페이스
 */
public interface ReadablePartial {

    //-----------------------------------------------------------------------
    /**
     * 기간 유형을 가져옵니다.
     *
     * @return the period type
     */
    PeriodType getPeriodType();

    /**
     * 지정된 기간 유형을 검색하고 해당 색인을 반환합니다.
     * <p>
     * 이 메소드가 반환되면 반환 값을 getValue 및 getFieldType에 전달할 수 있습니다.
     *
     * @param type 찾아보기위한 유형
     * @return the index from 0 to size() - 1, or -1 if field not found
     */
    int indexOf(DurationFieldType type);

    /**
     * 지정된 색인의 값을 가져옵니다.
     *
     * @param index the zero-based field index to query
     * @return the value of the specified field
     */
    int getValue(int index);

    //-----------------------------------------------------------------------
    /**
     * 특정 색인의 필드 유형을 가져옵니다.
     *
     * @param index the index to retrieve, 0 to size() - 1
     */
    DurationFieldType getFieldType(int index);

    /**
     * 필드 수를 가져옵니다.
     *
     * @return the field count
     */
    int size();
}
