/*
 * Stores names linked to a work spec in the workname table and lists the names for one
 * work_spec_id. Inserts run through WorkNameInsertAdapter between db.c and db.l, with p reached
 * only when the insert returns normally. The query binds its id at index 1 and closes its cursor
 * and statement in a finally block.
 */
package app.work.dao;

import android.database.Cursor;

import java.util.ArrayList;

public final class WorkNameDao implements WorkNameAccess {
    public final s1.r_2 db;
    public final WorkNameInsertAdapter insertAdapter;

    public WorkNameDao(s1.r_2 database) {
        this.db = database;
        this.insertAdapter = new WorkNameInsertAdapter(database);
    }

    @Override
    public final void insert(WorkName workName) {
        s1.r_2 database = db;
        database.b();
        database.c();
        try {
            insertAdapter.f(workName);
            database.p();
        } finally {
            database.l();
        }
    }

    @Override
    public final ArrayList getNamesForWorkSpec(String workSpecId) {
        s1.t_2 statement = s1.t_2.h(1, "SELECT name FROM workname WHERE work_spec_id=?");
        if (workSpecId == null) {
            statement.M(1);
        } else {
            statement.k(1, workSpecId);
        }
        s1.r_2 database = db;
        database.b();
        Cursor query = u1.b_2.a(database, statement);
        try {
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

    public static final class WorkNameInsertAdapter extends s1.f_2 {
        public WorkNameInsertAdapter(s1.r_2 database) {
            super(database, 1);
        }

        @Override
        public final String c() {
            // OR IGNORE skips a row that would break a unique or primary key constraint instead of
            // failing, so storing the same name and id again does not throw.
            return "INSERT OR IGNORE INTO `WorkName` (`name`,`work_spec_id`) VALUES (?,?)";
        }

        @Override
        public final void e(w1.f_2 supportSQLiteStatement, Object obj) {
            // name is parameter 1 and workSpecId is parameter 2, matching the column list; a null
            // field goes to M instead of k.
            WorkName workName = (WorkName) obj;
            String name = workName.name;
            if (name == null) {
                supportSQLiteStatement.M(1);
            } else {
                supportSQLiteStatement.k(1, name);
            }
            String workSpecId = workName.workSpecId;
            if (workSpecId == null) {
                supportSQLiteStatement.M(2);
            } else {
                supportSQLiteStatement.k(2, workSpecId);
            }
        }
    }
}
