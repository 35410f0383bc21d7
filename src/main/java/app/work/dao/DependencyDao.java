/*
 * Reads and writes rows of the dependency table, which pairs a work_spec_id with a
 * prerequisite_id. Each query builds a statement with one parameter, sends a null id to M and any
 * other id to k at index 1, runs the statement on db through u1.b_2.a, and closes the cursor and
 * calls l on the statement in a finally block. Inserts go through DependencyInsertAdapter between
 * db.c and db.l.
 */
package app.work.dao;

import android.database.Cursor;

import java.util.ArrayList;

public final class DependencyDao implements DependencyAccess {
    public final s1.r_2 db;
    /**
     * Made once per DAO from the same database and reused for every insert.
     */
    public final DependencyInsertAdapter insertAdapter;

    public DependencyDao(s1.r_2 database) {
        this.db = database;
        this.insertAdapter = new DependencyInsertAdapter(database);
    }

    @Override
    public ArrayList getDependentWorkSpecIds(String prerequisiteid) {
        s1.t_2 statement = s1.t_2.h(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?");
        if (prerequisiteid == null) {
            statement.M(1);
        } else {
            statement.k(1, prerequisiteid);
        }
        s1.r_2 database = db;
        database.b();
        Cursor query = u1.b_2.a(database, statement);
        try {
            // Sized to the cursor's row count, so the list does not have to grow while it fills.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                arrayList.add(query.isNull(0) ? null : query.getString(0));
            }
            return arrayList;
        } finally {
            query.close();
            statement.l();
        }
    }

    public static final class DependencyInsertAdapter extends s1.f_2 {
        public DependencyInsertAdapter(s1.r_2 database) {
            super(database, 1);
        }

        @Override
        public final String c() {
            // OR IGNORE makes SQLite skip a row that would break a unique or primary key
            // constraint instead of failing, so inserting the same pair twice does not throw.
            return "INSERT OR IGNORE INTO `Dependency` (`work_spec_id`,`prerequisite_id`) VALUES (?,?)";
        }

        @Override
        public final void e(w1.f_2 supportSQLiteStatement, Object obj) {
            // Parameter 1 takes workSpecId and parameter 2 takes prerequisiteId, in the column
            // order of the SQL above; a null field goes to M instead of k.
            Dependency dependency = (Dependency) obj;
            String workSpecId = dependency.workSpecId;
            if (workSpecId == null) {
                supportSQLiteStatement.M(1);
            } else {
                supportSQLiteStatement.k(1, workSpecId);
            }
            String prerequisiteId = dependency.prerequisiteId;
            if (prerequisiteId == null) {
                supportSQLiteStatement.M(2);
            } else {
                supportSQLiteStatement.k(2, prerequisiteId);
            }
        }
    }

    @Override
    public final void insert(Dependency dependency) {
        s1.r_2 database = db;
        database.b();
        // c runs before the try and l runs in the finally, while p is reached only when the insert
        // returns without throwing.
        database.c();
        try {
            insertAdapter.f(dependency);
            database.p();
        } finally {
            database.l();
        }
    }

    @Override
    public final boolean areAllPrerequisitesSucceeded(String workSpecId) {
        boolean value = true;
        s1.t_2 statement = s1.t_2.h(1, "SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)");
        if (workSpecId == null) {
            statement.M(1);
        } else {
            statement.k(1, workSpecId);
        }
        s1.r_2 database = db;
        database.b();
        boolean result = false;
        Cursor query = u1.b_2.a(database, statement);
        try {
            // If the cursor has no row, result stays false.
            if (query.moveToFirst()) {
                if (query.getInt(0) == 0) {
                    value = false;
                }
                result = value;
            }
            return result;
        } finally {
            query.close();
            statement.l();
        }
    }

    @Override
    public final boolean hasDependents(String prerequisiteId) {
        boolean value = true;
        s1.t_2 statement = s1.t_2.h(1, "SELECT COUNT(*)>0 FROM dependency WHERE prerequisite_id=?");
        if (prerequisiteId == null) {
            statement.M(1);
        } else {
            statement.k(1, prerequisiteId);
        }
        s1.r_2 database = db;
        database.b();
        boolean result = false;
        Cursor query = u1.b_2.a(database, statement);
        try {
            if (query.moveToFirst()) {
                if (query.getInt(0) == 0) {
                    value = false;
                }
                result = value;
            }
            return result;
        } finally {
            query.close();
            statement.l();
        }
    }
}
