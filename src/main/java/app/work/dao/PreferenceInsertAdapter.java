/*
 * Binds a Preference's key and longValue to an INSERT OR REPLACE, so writing a row that conflicts
 * on a unique or primary key replaces the old row instead of failing.
 */
package app.work.dao;

import androidx.work.impl.WorkDatabase;

public final class PreferenceInsertAdapter extends s1.f_2 {
    public PreferenceInsertAdapter(WorkDatabase workDatabase) {
        super(workDatabase, 1);
    }

    @Override
    public final String c() {
        return "INSERT OR REPLACE INTO `Preference` (`key`,`long_value`) VALUES (?,?)";
    }

    @Override
    public final void e(w1.f_2 supportSQLiteStatement, Object obj) {
        Preference preference = (Preference) obj;
        String key = preference.key;
        if (key == null) {
            supportSQLiteStatement.M(1);
        } else {
            supportSQLiteStatement.k(1, key);
        }
        Long longValue = preference.longValue;
        // A null longValue takes the M path at index 2; otherwise the boxed value goes to A.
        if (longValue == null) {
            supportSQLiteStatement.M(2);
        } else {
            supportSQLiteStatement.A(2, longValue);
        }
    }
}
