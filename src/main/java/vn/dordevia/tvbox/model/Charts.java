/*
 * Pairs a list of items with an int title resource id, and defines three chart types, each tied to
 * a fixed raw integer that raw() returns.
 */
package vn.dordevia.tvbox.model;

import java.util.List;

public class Charts<T> {

    private List<T> items;

    private int titleRes;

    public Charts(int titleRes, List<T> items) {
        this.titleRes = titleRes;
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public int getTitle() {
        return titleRes;
    }

    public enum ChartType {
        VN(1), US(2), KR(3);

        private final int rawValue;

        ChartType(int rawValue) {
            this.rawValue = rawValue;
        }

        /**
         * Returns the integer given in the constant's declaration, so VN gives 1, US gives 2 and
         * KR gives 3.
         */
        public int raw() {
            return rawValue;
        }
    }

}
