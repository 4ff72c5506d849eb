package com.telvolio.webapp.db;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.telvolio.webapp.modes.DownLoadMode;

import java.io.File;
import java.util.List;

/**
 * The download records, kept through DbUtils in the database the DaoConfig names (loadfile.db in
 * the download folder). A failed database call is logged and answered with null or false.
 */
public class DownloadModeDb {
    private static DownloadModeDb instance;
    private final DbUtils dbUtils;
    /** Folder and name of the open database. */
    private final String dbPath;

    private DownloadModeDb(DbUtils.DaoConfig config) {
        dbUtils = DbUtils.create(config);
        dbPath = pathOf(config);
    }

    /**
     * One instance per database: it opens again only when the config names another file.
     */
    public static synchronized DownloadModeDb getInstance(Context context, DbUtils.DaoConfig config) {
        // A config naming another file replaces the shared instance for every caller, not only
        // this one.
        if (instance == null || !instance.dbPath.equals(pathOf(config))) {
            instance = new DownloadModeDb(config);
        }
        return instance;
    }

    private static String pathOf(DbUtils.DaoConfig config) {
        // E.g. dir downloads and name loadfile.db give downloads/loadfile.db, joined with the
        // platform separator.
        return config.getDbDir() + File.separator + config.getDbName();
    }

    /**
     * The record for this url, or null when there is none.
     */
    public DownLoadMode findDataByUrl(String url) {
        try {
            // Only the first match is returned when several records share the url.
            return dbUtils.findFirst(Selector.from(DownLoadMode.class).where("url", "=", url));
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<DownLoadMode> findAll() {
        try {
            // null stands for a failed query, so callers must check for it before use.
            return dbUtils.findAll(DownLoadMode.class);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores a new record and sets its id.
     */
    public boolean saveBindingId(DownLoadMode downLoadMode) {
        try {
            // false both when DbUtils declines the save and when the call throws.
            return dbUtils.saveBindingId(downLoadMode);
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void saveOrUpdate(DownLoadMode downLoadMode) {
        try {
            // A failure leaves no trace but the printed stack trace.
            dbUtils.saveOrUpdate(downLoadMode);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void delete(DownLoadMode downLoadMode) {
        try {
            dbUtils.delete(downLoadMode);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
