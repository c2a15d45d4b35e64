// Stand-in for greenDAO's WhereCondition as the app's code names it; part of the thin layer over
// org.greenrobot:greendao (see AbstractDao). Property hands greenDAO's conditions out as this type.
package unnamed;

import java.util.List;

public interface WhereCondition extends org.greenrobot.greendao.query.WhereCondition {

    /** A greenDAO condition seen as this type. */
    class Wrapper implements WhereCondition {
        private final org.greenrobot.greendao.query.WhereCondition condition;

        public Wrapper(org.greenrobot.greendao.query.WhereCondition condition) {
            this.condition = condition;
        }

        @Override
        public void appendTo(StringBuilder builder, String tableAlias) {
            condition.appendTo(builder, tableAlias);
        }

        @Override
        public void appendValuesTo(List<Object> values) {
            condition.appendValuesTo(values);
        }
    }
}
