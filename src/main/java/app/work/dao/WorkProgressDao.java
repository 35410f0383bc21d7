/*
 * Writes and deletes rows in the WorkProgress table, which holds a progress blob for each
 * work_spec_id. Inserts use WorkProgressInsertAdapter. Each of the two deletes takes a statement
 * from its holder with a(), runs it with m() between db.c and db.l, and hands it back with d() in
 * the finally block.
 */
package app.work.dao;

public final class WorkProgressDao implements WorkProgressAccess {
    public final WorkProgressInsertAdapter insertAdapter;
    public final DeleteByIdStatement deleteByIdStatement;
    public final s1.r_2 db;
    public final DeleteAllStatement deleteAllStatement;

    public WorkProgressDao(s1.r_2 database) {
        this.db = database;
        this.insertAdapter = new WorkProgressInsertAdapter(database);
        this.deleteByIdStatement = new DeleteByIdStatement(database);
        this.deleteAllStatement = new DeleteAllStatement(database);
    }

    @Override
    public final void deleteByWorkSpecId(String id) {
        s1.r_2 database = db;
        database.b();
        w1.f_2 statement = deleteByIdStatement.a();
        if (id == null) {
            statement.M(1);
        } else {
            statement.k(1, id);
        }
        database.c();
        try {
            statement.m();
            database.p();
        } finally {
            database.l();
            // d runs after l in the finally, so it is reached whether or not m or p throws.
            deleteByIdStatement.d(statement);
        }
    }

    @Override
    public final void insert(WorkProgress workProgress) {
        s1.r_2 database = db;
        database.b();
        database.c();
        try {
            insertAdapter.f(workProgress);
            database.p();
        } finally {
            database.l();
        }
    }

    @Override
    public final void deleteAll() {
        s1.r_2 database = db;
        database.b();
        // No parameters are bound; the statement runs exactly as its holder provides it.
        w1.f_2 statement = deleteAllStatement.a();
        database.c();
        try {
            statement.m();
            database.p();
        } finally {
            database.l();
            deleteAllStatement.d(statement);
        }
    }

    public static final class WorkProgressInsertAdapter extends s1.f_2 {
        public WorkProgressInsertAdapter(s1.r_2 database) {
            super(database, 1);
        }

        @Override
        public final String c() {
            // OR REPLACE means a row that would break a unique or primary key constraint replaces
            // the old one, so writing progress again does not fail on the conflict.
            return "INSERT OR REPLACE INTO `WorkProgress` (`work_spec_id`,`progress`) VALUES (?,?)";
        }

        @Override
        public final void e(w1.f_2 supportSQLiteStatement, Object obj) {
            WorkProgress workProgress = (WorkProgress) obj;
            String workSpecId = workProgress.workSpecId;
            if (workSpecId == null) {
                supportSQLiteStatement.M(1);
            } else {
                supportSQLiteStatement.k(1, workSpecId);
            }
            // progress is turned into bytes by androidx.work.b_2.b; a null result takes M at index
            // 2, and a byte array goes to H.
            byte[] progressBytes = androidx.work.b_2.b(workProgress.progress);
            if (progressBytes == null) {
                supportSQLiteStatement.M(2);
            } else {
                supportSQLiteStatement.H(progressBytes, 2);
            }
        }
    }
}
