package time;

import org.joda.time.DurationFieldType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 간단하게 말하자면 이 클래스는 Duration field 의 집합이기 때문에
 * 기간의 구성 요소를 정의하는 데 사용됩니다.
 */
public class PeriodType implements Serializable {

    /** 이 기간에 대한 캐시 맵 */
    private static final Map<PeriodType, Object> CACHE = new HashMap<PeriodType, Object>(32);

    /** 표준의 기간 유형 */
    private static PeriodType standardType;
    /** The time only period type */
    private static PeriodType timeType;

    /**
     * Eight slot numbers, 0 to 7, one for each entry of an indices array such as the ones built in
     * getStandard and getTime.
     */
    static int FIELD_INDEX_0 = 0;

    static int FIELD_INDEX_1 = 1;

    static int FIELD_INDEX_2 = 2;

    static int FIELD_INDEX_3 = 3;

    static int FIELD_INDEX_4 = 4;

    static int FIELD_INDEX_5 = 5;

    static int FIELD_INDEX_6 = 6;

    static int FIELD_INDEX_7 = 7;

    /** The name of this type */
    private final String name;
    /** The duration types that this period consists of */
    private final DurationFieldType[] fieldTypes;
    /** The indices of the individual duration fields */
    private final int[] indices;

    /**
     * Restricted constructor
     */
    protected PeriodType(String name, DurationFieldType[] types, int[] indices) {
        this.name = name;
        // The arrays are stored as passed, not copied, so a caller that later changes them also
        // changes this type, its equals and its hashCode.
        this.fieldTypes = types;
        this.indices = indices;
    }

    //-----------------------------------------------------------------------
    /**
     * 기본적으로 값을 반환합니다 - 즉 년, 월, 주, 일, 시간, 분, 초, 밀리 초.
     *
     * @return the default period type
     */
    public static PeriodType getStandard() {
        // Built on the first call and kept in a static field, so later calls return the same
        // instance.
        PeriodType type = standardType;
        if (type == null) {
            // For each standard slot, in order years to millis, indices gives that field's
            // position in this type; here every slot maps to itself.
            type = new PeriodType("Standard", new DurationFieldType[] {
                            DurationFieldType.years(), DurationFieldType.months(),
                            DurationFieldType.weeks(), DurationFieldType.days(),
                            DurationFieldType.hours(), DurationFieldType.minutes(),
                            DurationFieldType.seconds(), DurationFieldType.millis()},
                    new int[] {0, 1, 2, 3, 4, 5, 6, 7});
            standardType = type;
        }

        return type;
    }

    //-----------------------------------------------------------------------

    public static PeriodType getTime() {
        PeriodType type = timeType;
        if (type == null) {
            // Slots years, months, weeks and days are -1 because this type lacks them; hours, slot
            // 4, is at position 0, and millis, slot 7, is at 3.
            type = new PeriodType("Time", new DurationFieldType[] {
                            DurationFieldType.hours(),
                            DurationFieldType.minutes(), DurationFieldType.seconds(),
                            DurationFieldType.millis()},
                    new int[] {-1, -1, -1, -1, 0, 1, 2, 3});
            timeType = type;
        }

        return type;
    }

    //-----------------------------------------------------------------------
    /**
     *이 기간 형식에서 특정 색인에서 기간 타입을 가져옵니다.
     *이 PeriodType은 배열로 구성됩니다. 이 메소드는 인덱스를 취한다
     *배열에서 사용할 표시 년, 달, 날, 시, 분 또는 등
     *
     * @param index the index, from 0 to size() - 1
     * @return the field type at that index
     * @throws IndexOutOfBoundsException if the index is invalid
     */
    public DurationFieldType getFieldType(int index) {
        // An index outside 0 to size() - 1 throws ArrayIndexOutOfBoundsException, which is a
        // subclass of IndexOutOfBoundsException.
        return fieldTypes[index];
    }

    /**
     * 주어진 타입을 검색하고 그것의 위치를 반환합니다.
     * 이 메서드를 사용하여 이 기간에 특정 기간 타입을 사용할 수 있는지를 알 수 있습니다.
     *
     * @param type the type to check, null returns -1
     * @return the index from 0 to size() - 1, or -1 if field not found
     */
    public int indexOf(DurationFieldType type) {
        int len = size();
        // A match needs the same instance, so a DurationFieldType that is equal but distinct is
        // not found and the result is -1.
        for (int i = 0; i < len; i++) {
            // 주소 비교를 사용하여 필드를 비교합니다.
            if (fieldTypes[i] == type) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 입력 타입의 PeriodType 요소가 있는지 확인하고 요청하면 true 를 반환합니다.
     *
     * @param type the type to check, null returns false
     * @return true if the type is part of this period type
     */
    public boolean isSupported(DurationFieldType type) {
        return indexOf(type) >= 0;
    }

    //-----------------------------------------------------------------------
    /**
     * 구성 요소 수를 가져옵니다.
     *
     * @return the number of elements
     */
    public int size() {
        return fieldTypes.length;
    }

    //-----------------------------------------------------------------------
    /**
     * 객체의 문자열 표현을 가져옵니다.
     *
     * @return a string representation of this period type
     */
    public String toString() {
        return "PeriodType[" + getName() + "]";
    }

    /**
     * 이 기간 유형의 이름을 가져옵니다.
     *
     * @return the name of this period type
     */
    public String getName() {
        return name;
    }

    //-----------------------------------------------------------------------
    /**
     * 이 개체가 다른 개체와 동일하다면 true 를 반환합니다.
     * 기간 유형과 일정 순서입니다.
     *
     * @param periodType  the period type to check against
     * @return true if equal
     */
    public boolean equals(Object periodType) {
        if (this == periodType) {
            return true;
        }

        if (periodType instanceof PeriodType == false) {
            return false;
        }

        PeriodType other = (PeriodType) periodType;

        // Only the field types and their order count; the name is ignored, so two types with the
        // same fields but different names are equal.
        return ((Arrays.equals(fieldTypes, other.fieldTypes)));
    }

    /**
     * 이러한 객체의 해시 코드를 얻을
     *
     * @return 해시 코드
     */
    public int hashCode() {
        // A sum does not depend on order, so types that are equal under equals always get the same
        // hash; overflow just wraps.
        int total = 0;
        for (int i = 0, isize = fieldTypes.length; i < isize; i++) {
            total += fieldTypes[i].hashCode();
        }

        return total;
    }

}
