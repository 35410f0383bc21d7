/*
 * Stores and reads long values in the Preference table by key, using PreferenceInsertAdapter for
 * writes and a query on a single column for reads.
 */
package app.work.dao;

import android.database.Cursor;

import androidx.work.impl.WorkDatabase;

public final class PreferenceDao implements PreferenceAccess {
    public final s1.r_2 db;
    public final PreferenceInsertAdapter insertAdapter;

    public PreferenceDao(WorkDatabase workDatabase) {
        this.db = workDatabase;
        this.insertAdapter = new PreferenceInsertAdapter(workDatabase);
    }

    @Override
    public final void insert(Preference preference) {
        s1.r_2 database = this.db;
        database.b();
        database.c();
        // p is reached only if the insert returns normally, while l runs in the finally either
        // way.
        try {
            this.insertAdapter.f(preference);
            database.p();
        } finally {
            database.l();
        }
    }

    @Override
    public final Long getLongValue(String str) {
        s1.t_2 statement = s1.t_2.h(1, "SELECT long_value FROM Preference where `key`=?");
        statement.k(1, str);
        this.db.b();
        Long value = null;
        Cursor query = u1.b_2.a(this.db, statement);
        try {
            if (query.moveToFirst()) {
                if (!query.isNull(0)) {
                    value = Long.valueOf(query.getLong(0));
                }
            }
            return value;
        } finally {
            query.close();
            statement.l();
        }
    }
}
